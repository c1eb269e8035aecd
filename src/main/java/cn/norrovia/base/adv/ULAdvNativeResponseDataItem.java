package cn.norrovia.base.adv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * 一条已加载的原生广告数据及其承载的 view
 */
public class ULAdvNativeResponseDataItem {
    private final Activity activity;
    private final Object response;
    private final View clickView;
    private final ViewGroup container;

    public ULAdvNativeResponseDataItem(Activity activity, Object response, View clickView, ViewGroup container) {
        this.activity = activity;
        this.response = response;
        this.clickView = clickView;
        this.container = container;
    }

    public Object getResponse() {
        return response;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public void onClick() {
        clickView.performClick();
    }
}
