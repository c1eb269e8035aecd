package cn.norrovia.utils;

import android.content.Context;

import java.util.UUID;

/**
 * 用户 id：第一次生成后保存，之后一直使用
 */
public class ULGetDeviceId {
    private static final String SHARED_NAME = "ul_device_id";

    public static String getUserId(Context context) {
        String userId = ULSharedInfo.getInstance().getString(context, SHARED_NAME, "userId", "");
        if ("".equals(userId)) {
            userId = UUID.randomUUID().toString().replace("-", "");
            ULSharedInfo.getInstance().putString(context, SHARED_NAME, "userId", userId);
        }
        return userId;
    }
}
