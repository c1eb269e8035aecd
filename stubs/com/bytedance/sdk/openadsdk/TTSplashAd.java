// Stand-in for ByteDance's Pangle ad SDK, written from this project's callers (not the vendor's code).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** Splash: once the listener is set and the view is attached, onAdShow, then onAdTimeOver a second later. */
public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View splashView;
    private AdInteractionListener listener;

    TTSplashAd(Context context) {
        splashView = TTAdSdk.adView(context, "Pangle splash ad", 0xFF1B5E20);
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return 2;
    }

    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (splashView.isAttachedToWindow()) {
            play();
            return;
        }
        splashView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                play();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    private void play() {
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(splashView, getInteractionType());
            }
        });
        TTAdSdk.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAdTimeOver();
            }
        }, 1000);
    }
}
