package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * 所有模块（渠道、广告、广告对象）的公共基类
 */
public abstract class ULModuleBase {
    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonRpcCall(String strJsonData);

    public abstract String onJsonAPI(String strJsonData);

    public abstract JsonObject onResultChannelInfo(JsonObject jsonClientChannelInfo);
}
