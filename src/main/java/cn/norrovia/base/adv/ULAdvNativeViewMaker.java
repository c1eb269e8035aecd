package cn.norrovia.base.adv;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public class ULAdvNativeViewMaker {
    public static ViewGroup getViewGroup(Activity activity, Class<? extends ViewGroup> cls) {
        try {
            return cls.getConstructor(Context.class).newInstance(activity);
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create " + cls.getName(), e);
        }
    }

    public static ViewGroup.LayoutParams getViewGroupLayoutParams(int width, int height) {
        return new ViewGroup.LayoutParams(width, height);
    }
}
