package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;

public interface ULAdvINativeObjectItem {
    void load(JsonObject showData);

    void onDispose();
}
