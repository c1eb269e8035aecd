package cn.norrovia.base.adv;

import android.app.Activity;
import android.view.ViewGroup;

import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 原生广告管理：每个参数一个数据提供者与加载对象，加载到的数据按 advId 绑定
 */
public class ULAdvNativeManager {
    private final HashMap<String, ULAdvINativeItemProvider> param_2_provider = new HashMap<>();
    private final HashMap<String, ULAdvINativeObjectItem> param_2_item = new HashMap<>();
    private final IdentityHashMap<JsonObject, ULAdvINativeCallBack> request_2_callBack = new IdentityHashMap<>();
    private final HashMap<String, ULAdvNativeResponseDataItem> advId_2_bindResponse = new HashMap<>();
    private final HashMap<String, ULAdvNativeResponseDataItem> advId_2_usingItem = new HashMap<>();

    public interface ULAdvINativeCallBack {
        void onLoadSuccess(JsonObject showData, String param, ULAdvNativeResponseDataItem dataItem);

        void onLoadFailed(JsonObject showData, String param, String errMsg);
    }

    public void bindNativeObjectItem(String param, ULAdvINativeItemProvider provider) {
        param_2_provider.put(param, provider);
    }

    public ULAdvINativeItemProvider getProviderByParam(String param) {
        return param_2_provider.get(param);
    }

    public ULAdvINativeObjectItem getObjectItemByParam(String param) {
        return param_2_item.get(param);
    }

    public void getAdvItem(Activity activity, String param, JsonObject showData, ULAdvINativeCallBack callBack) {
        ULAdvINativeObjectItem item = param_2_item.get(param);
        if (item == null) {
            ULAdvINativeItemProvider provider = param_2_provider.get(param);
            if (provider == null) {
                callBack.onLoadFailed(showData, param, "no provider for param:" + param);
                return;
            }
            item = provider.getItem(activity, param, new ULAdvINativeItemCallBack() {
                @Override
                public void onGetItemSuccessed(JsonObject showData, ULAdvNativeResponseDataItem dataItem, String param) {
                    String advId = ULTool.GetJsonVal(showData, "advId", "");
                    advId_2_bindResponse.put(advId, dataItem);
                    advId_2_usingItem.put(advId, dataItem);
                    ULAdvINativeCallBack requestCallBack = request_2_callBack.remove(showData);
                    if (requestCallBack != null) {
                        requestCallBack.onLoadSuccess(showData, param, dataItem);
                    }
                }

                @Override
                public void onGetItemFailed(JsonObject showData, String param, String msg) {
                    ULAdvINativeCallBack requestCallBack = request_2_callBack.remove(showData);
                    if (requestCallBack != null) {
                        requestCallBack.onLoadFailed(showData, param, msg);
                    }
                }
            });
            param_2_item.put(param, item);
        }
        request_2_callBack.put(showData, callBack);
        item.load(showData);
    }

    public ULAdvNativeResponseDataItem pollBindResponse(String advId) {
        return advId_2_bindResponse.get(advId);
    }

    public void unBindResponseAll(ULAdvNativeResponseDataItem dataItem) {
        Iterator<Map.Entry<String, ULAdvNativeResponseDataItem>> iterator = advId_2_bindResponse.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == dataItem) {
                iterator.remove();
            }
        }
    }

    public void pollUsingItem(String advId) {
        ULAdvNativeResponseDataItem dataItem = advId_2_usingItem.remove(advId);
        if (dataItem != null && dataItem.getContainer().getParent() != null) {
            ((ViewGroup) dataItem.getContainer().getParent()).removeView(dataItem.getContainer());
        }
    }

    public static void reportNativeLoadRequest(String advertiser, String param) {
        report(advertiser, param, "request");
    }

    public static void reportNativeLoadRequestSuccess(String advertiser, String param) {
        report(advertiser, param, "requestSuccess");
    }

    public static void reportNativeLoadRequestFailed(String advertiser, String param, String msg) {
        report(advertiser, param, "requestFailed", msg);
    }

    private static void report(String... parts) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(parts));
    }
}
