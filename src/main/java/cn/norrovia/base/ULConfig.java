package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

import java.io.InputStreamReader;
import java.io.Reader;

public class ULConfig {
    private static final String TAG = "ULConfig";
    private static final String SDK_VERSION = "1.0.0";
    private static JsonObject configJsonObject;

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * assets/ul_config.json
     */
    public static synchronized JsonObject getConfigJsonObject() {
        if (configJsonObject == null) {
            configJsonObject = readAssetJson("ul_config.json");
        }
        return configJsonObject;
    }

    public static JsonObject readAssetJson(String fileName) {
        try (Reader reader = new InputStreamReader(ULApplication.getMApplication().getAssets().open(fileName), "UTF-8")) {
            return JsonObject.readFrom(reader);
        } catch (Exception e) {
            ULLog.e(TAG, "readAssetJson:" + fileName + ":" + e);
            return new JsonObject();
        }
    }
}
