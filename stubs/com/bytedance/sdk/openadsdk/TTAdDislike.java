// Stand-in for ByteDance's Pangle ad SDK, written from this project's callers (not the vendor's code).
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }
}
