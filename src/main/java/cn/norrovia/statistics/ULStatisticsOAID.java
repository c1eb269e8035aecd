package cn.norrovia.statistics;

/**
 * OAID 获取；这里没有设备标识服务，所以总是返回 null，
 * ULStatisticsTool 会改用保存的用户 id
 */
public class ULStatisticsOAID {

    public static String getOaid() {
        return null;
    }
}
