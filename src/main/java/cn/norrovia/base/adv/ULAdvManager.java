package cn.norrovia.base.adv;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULLog;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 广告对象管理：按 cop 配置创建广告对象，转发游戏的广告事件，回调广告结果
 */
public class ULAdvManager {
    private static final String TAG = "ULAdvManager";
    public static final String ADV_VIDEO_PLAY_FAIL_MSG = "视频未播放完成";

    public enum typeExp {banner, inter, interVideo, video, splash, nativeInter, nativeBanner, nativeEmbed}

    public enum oldTypeExp {interstitial, fullscreen}

    public static HashMap<String, ArrayList<ULAdvObjectBase>> mainName_2_advObjectList = new HashMap<>();
    private static LinkedHashMap<String, ULAdvObjectBase> advKey_2_advObject = new LinkedHashMap<>();
    private static HashMap<String, Integer> advKey_2_failCount = new HashMap<>();

    public static void init() {
        mainName_2_advObjectList = new HashMap<>();
        advKey_2_advObject = new LinkedHashMap<>();
        advKey_2_failCount = new HashMap<>();
        JsonValue advObjects = ULTool.getMergeJsonObjectByCopAndConfig().get("a_sdk_adv_objects");
        if (advObjects != null) {
            for (JsonValue value : advObjects.asArray()) {
                JsonObject item = value.asObject();
                createAdvObject(ULTool.GetJsonVal(item, "advertiser", ""), ULTool.GetJsonVal(item, "type", ""),
                        ULTool.GetJsonVal(item, "param", ""));
            }
        }
        for (ULAdvObjectBase advObject : getAdvObjects()) {
            advObject.onInitModule();
        }
        addListener();
    }

    private static void createAdvObject(String advertiser, String type, String param) {
        String key = advertiser + type + "_" + param;
        ULAdvObjectBase advObject;
        try {
            advObject = (ULAdvObjectBase) Class.forName("cn.norrovia.module.sdk." + advertiser + type)
                    .getConstructor(String.class).newInstance(param);
        } catch (ClassNotFoundException e) {
            if (!type.startsWith("Native")) {
                ULLog.e(TAG, "no adv class:" + advertiser + type);
                return;
            }
            String nativeType = "native" + type.substring("Native".length());
            try {
                advObject = (ULAdvObjectBase) Class.forName("cn.norrovia.module.sdk." + advertiser + "NativeBase")
                        .getConstructor(String.class, String.class, String.class).newInstance(param, nativeType, key);
            } catch (Exception e1) {
                ULLog.e(TAG, "create native adv object failed:" + key + ":" + e1);
                return;
            }
        } catch (Exception e) {
            ULLog.e(TAG, "create adv object failed:" + key + ":" + e);
            return;
        }
        advKey_2_advObject.put(advObject.getAdvKey(), advObject);
        ArrayList<ULAdvObjectBase> list = mainName_2_advObjectList.get(advObject.getMainClassName());
        if (list == null) {
            list = new ArrayList<>();
            mainName_2_advObjectList.put(advObject.getMainClassName(), list);
        }
        list.add(advObject);
    }

    private static void addListener() {
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                for (ULAdvObjectBase advObject : getAdvObjects()) {
                    advObject.receiveSetVersion();
                }
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventCloseAdv", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                JsonObject data = (JsonObject) event.data;
                ULAdvObjectBase advObject = getAdvObjectByAdvKey(ULTool.GetJsonVal(data, "advKey", ""));
                if (advObject == null) {
                    responseCloseAdvResult(data, 0, "无对应的广告对象");
                    return;
                }
                advObject.closeAdv(data);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventClickNativeAdv", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULAdvObjectBase advObject = getAdvObjectByAdvKey(ULTool.GetJsonVal((JsonObject) event.data, "advKey", ""));
                if (advObject instanceof ULAdvNativeObjectBase) {
                    ((ULAdvNativeObjectBase) advObject).clickNativeAdv((JsonValue) event.data);
                }
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventCloseNativeAdv", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULAdvObjectBase advObject = getAdvObjectByAdvKey(ULTool.GetJsonVal((JsonObject) event.data, "advKey", ""));
                if (advObject instanceof ULAdvNativeObjectBase) {
                    ((ULAdvNativeObjectBase) advObject).closeNativeAdv((JsonValue) event.data);
                }
            }
        });
    }

    public static ULAdvObjectBase getAdvObjectByAdvKey(String advKey) {
        return advKey_2_advObject.get(advKey);
    }

    public static List<ULAdvObjectBase> getAdvObjects() {
        return new ArrayList<>(advKey_2_advObject.values());
    }

    public static ULAdvObjectBase getFirstAdvObjectByType(String advType) {
        for (ULAdvObjectBase advObject : advKey_2_advObject.values()) {
            if (advObject.getAdvType().equals(advType)) {
                return advObject;
            }
        }
        return null;
    }

    public static void addAdvFailCount(String advKey) {
        advKey_2_failCount.put(advKey, getAdvFailCount(advKey) + 1);
    }

    static int getAdvFailCount(String advKey) {
        Integer count = advKey_2_failCount.get(advKey);
        return count == null ? 0 : count;
    }

    //============= 生命周期：仅记录 =============
    public static void onAdvObjectLifeCycleRequest(String advKey) {
        record(advKey, "request");
    }

    public static void onAdvObjectLifeCycleRequestSuccess(String advKey) {
        record(advKey, "requestSuccess");
    }

    public static void onAdvObjectLifeCycleRequestFailed(String advKey, String msg) {
        record(advKey, "requestFailed", msg);
    }

    public static void onAdvObjectLifeCycleShow(String advKey, String msg, JsonObject showData) {
        record(advKey, "show", msg);
    }

    public static void onAdvObjectLifeCycleClick(String advKey, String msg, JsonObject moreData, JsonObject showData) {
        record(advKey, "click", msg);
    }

    //============= 生命周期：回调游戏 =============
    public static void onAdvObjectLifeCycleSuccess(String advKey, String msg, JsonObject moreData, JsonObject showData) {
        record(advKey, "success", msg);
        responseShowAdvResult(advKey, 1, msg, moreData, showData);
    }

    public static void onAdvObjectLifeCycleFail(String advKey, String msg, JsonObject showData) {
        record(advKey, "fail", msg);
        responseShowAdvResult(advKey, 0, msg, null, showData);
    }

    public static void onAdvObjectLifeCycleSkip(String advKey, String msg, JsonObject showData) {
        record(advKey, "skip", msg);
        responseShowAdvResult(advKey, 2, msg, null, showData);
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        if (advObject != null && typeExp.splash.name().equals(advObject.getAdvType())) {
            ULSplashActivity.calcCanJump(true);
        }
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject showData) {
        onAdvObjectLifeCycleClose(advKey, null, showData);
    }

    public static void onAdvObjectLifeCycleClose(String advKey, JsonObject moreData, JsonObject showData) {
        record(advKey, "close");
        NorroViaManager.JsonRpcCall("/c/advClose", gameResult(advKey, showData, moreData));
    }

    public static void responseOpenNativeAdvResult(JsonObject showData, String advType, int code, String msg, JsonObject moreData) {
        JsonObject result = ULTool.mergeJson(new JsonObject(), showData, true);
        result.set("code", code).set("msg", msg).set("advType", advType);
        NorroViaManager.JsonRpcCall("/c/openNativeAdvResult", ULTool.mergeJson(result, moreData, true));
    }

    public static void responseClickNativeAdvResult(JsonObject showData, int code, String msg) {
        JsonObject result = ULTool.mergeJson(new JsonObject(), showData, true);
        NorroViaManager.JsonRpcCall("/c/clickNativeAdvResult", result.set("code", code).set("msg", msg));
    }

    public static void responseCloseAdvResult(JsonValue data, int code, String msg) {
        JsonObject result = ULTool.mergeJson(new JsonObject(), data == null ? null : data.asObject(), true);
        NorroViaManager.JsonRpcCall("/c/closeAdvResult", result.set("code", code).set("msg", msg));
    }

    public static void pauseSound() {
        NorroViaManager.JsonRpcCall("/c/pauseSound", new JsonObject());
    }

    public static void resumeSound() {
        NorroViaManager.JsonRpcCall("/c/resumeSound", new JsonObject());
    }

    private static void responseShowAdvResult(String advKey, int code, String msg, JsonObject moreData, JsonObject showData) {
        JsonObject result = gameResult(advKey, showData, moreData);
        NorroViaManager.JsonRpcCall("/c/showAdvResult", result.set("code", code).set("msg", msg == null ? "" : msg));
    }

    private static JsonObject gameResult(String advKey, JsonObject showData, JsonObject moreData) {
        ULAdvObjectBase advObject = getAdvObjectByAdvKey(advKey);
        JsonObject result = new JsonObject();
        result.set("advKey", advKey);
        result.set("advType", advObject == null ? "" : advObject.getAdvType());
        result.set("userData", ULTool.GetJsonVal(showData, "userData", ""));
        return ULTool.mergeJson(result, moreData, true);
    }

    private static void record(String... parts) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }
}
