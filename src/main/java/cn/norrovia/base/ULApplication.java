package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.norrovia.base.myinterface.ULIApplication;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ULApplication extends Application {
    private static final String TAG = "ULApplication";
    private static Application mApplication;
    private static Activity currentActivity;
    private final List<ULIApplication> moduleApplications = new ArrayList<>();

    public static Application getMApplication() {
        return mApplication;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mApplication = this;
        JsonValue modules = ULConfig.getConfigJsonObject().get("a_sdk_modules");
        for (JsonValue module : modules == null ? new JsonArray() : modules.asArray()) {
            try {
                Class<?> cls = Class.forName("cn.norrovia.module.application.Application" + module.asString());
                moduleApplications.add((ULIApplication) cls.newInstance());
            } catch (ClassNotFoundException e) {
                // 该模块没有Application
            } catch (Exception e) {
                ULLog.e(TAG, "create module application failed:" + module + ":" + e);
            }
        }
        for (ULIApplication application : moduleApplications) {
            application.onFakeAttachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                currentActivity = activity;
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
                currentActivity = activity;
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
        for (ULIApplication application : moduleApplications) {
            application.onFakeCreate();
        }
        NorroViaManager.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ULIApplication application : moduleApplications) {
            application.onFakeConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (ULIApplication application : moduleApplications) {
            application.onFakeLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ULIApplication application : moduleApplications) {
            application.onFakeTerminate();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (ULIApplication application : moduleApplications) {
            application.onFakeTrimMemory(level);
        }
    }
}
