// Stand-in for the Xiaomi MiMo ad SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.List;

public class MMFeedAd {
    public interface FeedAdInteractionListener {
        void onAdShown(MMFeedAd ad);

        void onAdClicked(MMFeedAd ad);

        void onAdError(MMFeedAd ad, MMAdError error);
    }

    private final String title;
    private final String description;
    private final MMAdImage icon;
    private final List<MMAdImage> imageList;
    private FeedAdInteractionListener interactionListener;

    MMFeedAd(String title, String description, MMAdImage icon, List<MMAdImage> imageList) {
        this.title = title;
        this.description = description;
        this.icon = icon;
        this.imageList = imageList;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public MMAdImage getIcon() {
        return icon;
    }

    public List<MMAdImage> getImageList() {
        return imageList;
    }

    public int getAdType() {
        return 0;
    }

    /** The project passes null as the last argument; it is not used here. */
    public void registerView(Context context, ViewGroup container, View adView, List<View> clickViews,
                             List<View> closeViews, FrameLayout.LayoutParams layoutParams,
                             FeedAdInteractionListener listener, Object videoListener) {
        this.interactionListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdShown(MMFeedAd.this);
                }
            }
        });
    }
}
