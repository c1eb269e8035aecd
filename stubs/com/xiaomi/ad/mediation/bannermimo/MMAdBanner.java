// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.bannermimo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.List;

public class MMAdBanner {
    public interface BannerAdListener {
        void onBannerAdLoaded(List<MMBannerAd> adList);

        void onBannerAdLoadError(MMAdError adError);
    }

    public MMAdBanner(Activity activity, String adUnitId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final BannerAdListener listener) {
        final String error = MiMoNewSdk.testLoadError;
        final ViewGroup container = config.getBannerContainer();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onBannerAdLoadError(new MMAdError(-1, error));
                    return;
                }
                List<MMBannerAd> adList = new ArrayList<>();
                adList.add(new MMBannerAd(container));
                listener.onBannerAdLoaded(adList);
            }
        });
    }
}
