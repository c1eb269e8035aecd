/*
 * Hooks the Xiaomi game-center SDK into the privacy-policy flow. On create, a listener is added to
 * the shared agreement singleton, and when the user agrees the SDK is told so, along with the
 * current activity. Refusal and every other lifecycle hook do nothing.
 */
package cn.norrovia.module.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import cn.norrovia.base.ULAgreement;
import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.myinterface.ULIApplication;
import cn.norrovia.base.myinterface.ULIPrivacyPolicyListener;

import com.xiaomi.gamecenter.sdk.MiCommplatform;

public class ApplicationULXiaomi extends Application implements ULIApplication {
    private static final String TAG="ApplicationULXiaomi";

    @Override
    public void onFakeConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onFakeLowMemory() {

    }

    @Override
    public void onFakeTerminate() {

    }
    @Override
    public void onFakeTrimMemory(int level) {

    }

    @Override
    public void onFakeAttachBaseContext(Context base) {

    }

    @Override
    public void onFakeCreate() {
        ULAgreement.getInstance().addListener(new ULIPrivacyPolicyListener() {
            @Override
            public void agree() {
                ULLog.i(TAG,"小米收到同意隐私政策");
                // The current activity is read at the moment of agreement, not when the listener
                // is registered.
                MiCommplatform.getInstance().onUserAgreed(ULApplication.getCurrentActivity());
            }

            @Override
            public void refuse() {
            }
        });
    }
}
