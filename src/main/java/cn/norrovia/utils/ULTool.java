package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULTool {
    private static JsonObject copJsonObject;

    public static String GetJsonVal(JsonObject root, String key, String def) {
        JsonValue value = root == null ? null : root.get(key);
        if (value == null || value.isNull()) {
            return def;
        }
        return value.isString() ? value.asString() : value.toString();
    }

    public static boolean GetJsonValBoolean(JsonObject root, String key, boolean def) {
        String value = GetJsonVal(root, key, null);
        return value == null ? def : "true".equals(value) || "1".equals(value);
    }

    public static JsonObject GetJsonValObject(JsonObject root, String key, JsonObject def) {
        JsonValue value = root == null ? null : root.get(key);
        return value != null && value.isObject() ? value.asObject() : def;
    }

    public static String[] getStrArray(String... items) {
        return items;
    }

    public static boolean isInteger(String str) {
        return str != null && str.matches("-?\\d+");
    }

    /**
     * 把 source 的字段合入 target，cover 为 true 时覆盖 target 已有的字段
     */
    public static JsonObject mergeJson(JsonObject target, JsonObject source, boolean cover) {
        if (target == null || source == null) {
            return target;
        }
        for (JsonObject.Member member : source) {
            if (cover || target.get(member.getName()) == null) {
                target.set(member.getName(), member.getValue());
            }
        }
        return target;
    }

    /**
     * config 叠加 cop（运营参数）后的配置
     */
    public static synchronized JsonObject getMergeJsonObjectByCopAndConfig() {
        if (copJsonObject == null) {
            copJsonObject = ULConfig.readAssetJson("ul_cop.json");
        }
        return mergeJson(mergeJson(new JsonObject(), ULConfig.getConfigJsonObject(), true), copJsonObject, true);
    }

    public static String getMergeJsonConfigString(String key, String def) {
        return GetJsonVal(getMergeJsonObjectByCopAndConfig(), key, def);
    }

    public static int getMergeJsonConfigInt(String key, int def) {
        try {
            return Integer.parseInt(getMergeJsonConfigString(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void showToast(final Activity activity, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context context = activity != null ? activity : ULApplication.getMApplication();
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float pxToDp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
