// Stand-in for ByteDance's Pangle ad SDK, written from this project's callers (not the vendor's code).
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Feed/native ad data; registerViewForInteraction turns a click on a registered view into onAdClicked. */
public class TTNativeAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    private final boolean withImages = !TTAdSdk.testFeedWithoutImages;
    private final TTImage icon = withImages ? new TTImage("file:///android_asset/stub_ad/pangle_icon.png") : null;

    TTNativeAd() {
    }

    public String getTitle() {
        return "Pangle stand-in ad";
    }

    public String getDescription() {
        return "An ad from the Pangle stand-in";
    }

    public String getSource() {
        return "Pangle stand-in";
    }

    public int getInteractionType() {
        return 2;
    }

    public TTImage getIcon() {
        return icon;
    }

    public List<TTImage> getImageList() {
        List<TTImage> imageList = new ArrayList<>();
        if (withImages) {
            imageList.add(new TTImage("file:///android_asset/stub_ad/pangle_image.png"));
        }
        return imageList;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(v, TTNativeAd.this);
            }
        };
        for (View view : clickViews) {
            view.setOnClickListener(onClickListener);
        }
        for (View view : creativeViews) {
            view.setOnClickListener(onClickListener);
        }
        TTAdSdk.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }
}
