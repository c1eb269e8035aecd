package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 原生广告对象基类
 */
public abstract class ULAdvNativeObjectBase extends ULAdvObjectBase {
    private boolean nativeShowState = false;
    private JsonObject nativeData;

    public ULAdvNativeObjectBase(String arg, String advType, String advKey) {
        super(arg, advType, advKey);
    }

    protected abstract void closeNativeAdv(JsonValue data);

    protected abstract void clickNativeAdv(JsonValue data);

    public void setNativeShowState(boolean state) {
        nativeShowState = state;
    }

    public boolean getNativeShowState() {
        return nativeShowState;
    }

    public void setNativeData(JsonObject data) {
        nativeData = data;
    }

    public JsonObject getNativeData() {
        return nativeData;
    }
}
