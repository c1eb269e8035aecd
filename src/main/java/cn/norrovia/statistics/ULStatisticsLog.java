package cn.norrovia.statistics;

import android.util.Log;

/**
 * 统计模块日志
 */
public class ULStatisticsLog {

    public static void logi(String tag, String msg) {
        Log.i(tag, msg);
    }
}
