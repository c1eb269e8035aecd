// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.bannermimo;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

public class MMBannerAd {
    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String msg);
    }

    private final ViewGroup container;

    MMBannerAd(ViewGroup container) {
        this.container = container;
    }

    public void show(final AdBannerActionListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    TextView view = new TextView(container.getContext());
                    view.setText("MiMo banner ad");
                    view.setTextColor(0xFFFFFFFF);
                    view.setBackgroundColor(0xFFBF360C);
                    view.setPadding(48, 24, 48, 24);
                    container.addView(view);
                }
                listener.onAdShow();
            }
        });
    }

    public void destroy() {
    }
}
