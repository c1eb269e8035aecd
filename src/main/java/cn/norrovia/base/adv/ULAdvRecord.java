package cn.norrovia.base.adv;

import cn.norrovia.base.ULLog;

/**
 * 广告行为记录
 */
public class ULAdvRecord {
    private static final String TAG = "ULAdvRecord";
    private static ULAdvRecord instance;

    public static synchronized ULAdvRecord getInstance() {
        if (instance == null) {
            instance = new ULAdvRecord();
        }
        return instance;
    }

    public String getRecordFormat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (builder.length() > 0) {
                builder.append('|');
            }
            builder.append(part);
        }
        return builder.toString();
    }

    public void upDateAdvRecord(String record) {
        ULLog.i(TAG, record);
    }
}
