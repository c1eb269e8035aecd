// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    /** Test control: when non-null every load calls its load-error callback with this message. */
    public static volatile String testLoadError = null;
    /** Test control: when false a reward video's show calls onAdShown then onAdClosed only. */
    public static volatile boolean testVideoCompletes = true;
    /** Test control: when true a feed ad comes without icon and images. */
    public static volatile boolean testFeedWithoutImages = false;

    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            final IMediationConfigInitListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
