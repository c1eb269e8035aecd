// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.feedad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.List;

public class MMAdFeed {
    public interface FeedAdListener {
        void onFeedAdLoaded(List<MMFeedAd> list);

        void onFeedAdLoadError(MMAdError error);
    }

    public MMAdFeed(Activity activity, String adUnitId) {
    }

    public void onCreate() {
    }

    public void load(MMAdConfig config, final FeedAdListener listener) {
        final String error = MiMoNewSdk.testLoadError;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onFeedAdLoadError(new MMAdError(-1, error));
                    return;
                }
                boolean withImages = !MiMoNewSdk.testFeedWithoutImages;
                List<MMAdImage> images = new ArrayList<>();
                if (withImages) {
                    images.add(new MMAdImage("file:///android_asset/stub_ad/mimo_feed_image.png"));
                }
                List<MMFeedAd> list = new ArrayList<>();
                list.add(new MMFeedAd("MiMo feed ad", "A feed ad from the MiMo stand-in",
                        withImages ? new MMAdImage("file:///android_asset/stub_ad/mimo_feed_icon.png") : null, images));
                listener.onFeedAdLoaded(list);
            }
        });
    }
}
