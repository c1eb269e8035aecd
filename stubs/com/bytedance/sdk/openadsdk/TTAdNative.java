// Stand-in for ByteDance's Pangle ad SDK, written from this project's callers (not the vendor's code).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Every load delivers one ad on the main looper, or TTAdSdk.testLoadError when that is set. */
public class TTAdNative {
    private static final int TEST_ERROR_CODE = -1;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(listener);
    }

    public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
        loadExpressAd(listener);
    }

    private void loadExpressAd(final NativeExpressAdListener listener) {
        final String error = TTAdSdk.testLoadError;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(TEST_ERROR_CODE, error);
                    return;
                }
                List<TTNativeExpressAd> ads = new ArrayList<>();
                ads.add(new TTNativeExpressAd(context));
                listener.onNativeExpressAdLoad(ads);
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        final String error = TTAdSdk.testLoadError;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(TEST_ERROR_CODE, error);
                    return;
                }
                TTFullScreenVideoAd ad = new TTFullScreenVideoAd();
                listener.onFullScreenVideoAdLoad(ad);
                listener.onFullScreenVideoCached(ad);
            }
        });
    }

    public void loadRewardVideoAd(AdSlot adSlot, final RewardVideoAdListener listener) {
        final String error = TTAdSdk.testLoadError;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(TEST_ERROR_CODE, error);
                    return;
                }
                TTRewardVideoAd ad = new TTRewardVideoAd();
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached(ad);
            }
        });
    }

    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        final String error = TTAdSdk.testLoadError;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(TEST_ERROR_CODE, error);
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }

    public void loadFeedAd(AdSlot adSlot, final FeedAdListener listener) {
        final String error = TTAdSdk.testLoadError;
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(TEST_ERROR_CODE, error);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<>();
                ads.add(new TTFeedAd());
                listener.onFeedAdLoad(ads);
            }
        });
    }
}
