package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.statistics.ULStatisticsManager;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架入口：创建模块与广告对象，转发游戏事件，回调游戏
 */
public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static List<ULModuleBase> modules = new ArrayList<>();
    private static Activity gameActivity;
    private static String channelUserId = "";

    public static void init(Application application) {
        modules = new ArrayList<>();
        JsonObject config = ULTool.getMergeJsonObjectByCopAndConfig();
        JsonObject statisticsConfig = ULTool.GetJsonValObject(config, "o_sdk_statistics", null);
        if (statisticsConfig != null) {
            ULStatisticsManager.init(application, statisticsConfig);
        }
        final String gameActivityName = ULTool.GetJsonVal(config, "s_game_activity", "");
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity.getClass().getName().equals(gameActivityName)) {
                    gameActivity = activity;
                }
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                if (activity == gameActivity) {
                    for (ULModuleBase module : ULAdvManager.getAdvObjects()) {
                        module.onDisposeModule();
                    }
                    for (ULModuleBase module : modules) {
                        module.onDisposeModule();
                    }
                    gameActivity = null;
                }
            }
        });

        ULAdvManager.init();
        boolean moduleCheck = ULTool.getMergeJsonConfigInt("i_sdk_module_check", 0) == 1;
        JsonValue names = config.get("a_sdk_modules");
        for (JsonValue name : names == null ? new JsonArray() : names.asArray()) {
            addModule("cn.norrovia.module.sdk." + name.asString());
            if (moduleCheck) {
                addModule("cn.norrovia.module.modulecheck.MC" + name.asString());
            }
        }
        addListener();
        for (ULModuleBase module : modules) {
            module.onInitModule();
        }
    }

    private static void addModule(String className) {
        try {
            modules.add((ULModuleBase) Class.forName(className).newInstance());
        } catch (ClassNotFoundException e) {
            ULLog.i(TAG, "no module class:" + className);
        } catch (Exception e) {
            ULLog.e(TAG, "create module failed:" + className + ":" + e);
        }
    }

    private static void addListener() {
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                JsonObject channelInfo = new JsonObject();
                for (ULModuleBase module : modules) {
                    JsonObject result = module.onResultChannelInfo(channelInfo);
                    if (result != null) {
                        ULTool.mergeJson(channelInfo, result, true);
                    }
                }
                JsonRpcCall("/c/channelInfo", channelInfo);
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventExitGame", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULModuleBaseSdk exitModule = null;
                for (ULModuleBase module : modules) {
                    if (module instanceof ULModuleBaseSdk && (exitModule == null
                            || ((ULModuleBaseSdk) module).ulPriority.getExitPriority() > exitModule.ulPriority.getExitPriority())) {
                        exitModule = (ULModuleBaseSdk) module;
                    }
                }
                if (exitModule != null) {
                    exitModule.onExitGame((JsonValue) event.data);
                }
            }
        });
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", 0, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                ULStatisticsManager.getInstance().postData((String[]) event.data);
            }
        });
    }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static void setChannelUserId(String userId) {
        channelUserId = userId;
        JsonRpcCall("/c/channelUserId", new JsonObject().add("userId", userId));
    }

    public static String getChannelUserId() {
        return channelUserId;
    }

    /**
     * 回调游戏：以路径为事件名派发
     */
    public static void JsonRpcCall(String path, JsonObject data) {
        ULLog.i(TAG, "JsonRpcCall:" + path + ":" + data);
        ULEventDispatcher.getInstance().dispatchEventWith(path, data);
    }
}
