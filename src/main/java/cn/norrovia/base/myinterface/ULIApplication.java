package cn.norrovia.base.myinterface;

import android.content.Context;
import android.content.res.Configuration;

public interface ULIApplication {
    void onFakeAttachBaseContext(Context base);

    void onFakeCreate();

    void onFakeConfigurationChanged(Configuration newConfig);

    void onFakeLowMemory();

    void onFakeTerminate();

    void onFakeTrimMemory(int level);
}
