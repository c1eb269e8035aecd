package cn.norrovia.base.adv;

import android.app.Activity;

public interface ULAdvINativeItemProvider {
    ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack);
}
