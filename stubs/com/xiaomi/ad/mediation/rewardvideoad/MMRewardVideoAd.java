// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

public class MMRewardVideoAd {
    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);

        void onAdVideoSkipped(MMRewardVideoAd ad);
    }

    private RewardVideoAdInteractionListener interactionListener;

    MMRewardVideoAd() {
    }

    public boolean isExpired() {
        return false;
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void showAd(Activity activity) {
        final RewardVideoAdInteractionListener listener = interactionListener;
        if (listener == null) {
            return;
        }
        final boolean completes = MiMoNewSdk.testVideoCompletes;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShown(MMRewardVideoAd.this);
                if (completes) {
                    listener.onAdVideoComplete(MMRewardVideoAd.this);
                    listener.onAdReward(MMRewardVideoAd.this, new MMAdReward());
                }
                listener.onAdClosed(MMRewardVideoAd.this);
            }
        });
    }
}
