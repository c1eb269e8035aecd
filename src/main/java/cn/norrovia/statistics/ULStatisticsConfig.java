package cn.norrovia.statistics;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 统计配置，来自配置中的 o_sdk_statistics
 * {appId, secret, debug, oaid, extra{address, megaDataVersion, isThird, fastUpload, timerLoopTime}}
 */
public class ULStatisticsConfig {
    private String appId;
    private String secret;
    private boolean debug;
    private String oaid;
    private JsonObject extra;

    public ULStatisticsConfig(JsonObject config) {
        if (config == null) {
            config = new JsonObject();
        }
        appId = getString(config, "appId");
        secret = getString(config, "secret");
        debug = ULStatisticsTool.GetJsonValBoolean(config, "debug", false);
        oaid = getString(config, "oaid");
        JsonValue extraValue = config.get("extra");
        if (extraValue != null && extraValue.isObject()) {
            extra = extraValue.asObject();
        } else {
            extra = new JsonObject();
        }
    }

    private static String getString(JsonObject root, String key) {
        JsonValue value = root.get(key);
        if (value == null || value.isNull()) {
            return "";
        }
        if (value.isString()) {
            return value.asString();
        }
        return value.toString();
    }

    public String getAppId() {
        return appId;
    }

    public String getSecret() {
        return secret;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getOaid() {
        return oaid;
    }

    public JsonObject getExtra() {
        return extra;
    }
}
