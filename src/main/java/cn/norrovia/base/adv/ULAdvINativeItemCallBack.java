package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

public interface ULAdvINativeItemCallBack {
    void onGetItemSuccessed(JsonObject showData, ULAdvNativeResponseDataItem dataItem, String param);

    void onGetItemFailed(JsonObject showData, String param, String msg);
}
