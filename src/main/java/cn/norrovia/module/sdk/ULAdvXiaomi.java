/*
 * Sets up the ad SDK behind the ULAdvXiaomi main class and routes show requests to its registered
 * ad objects. onInitModule registers one show listener per ad type plus an init listener, then
 * creates the native manager. If ULAdvXToutiao objects are registered, the SDK starts only after
 * eventULAdvXToutiaoInitiated returns true or eventInitULAdvXiaomi arrives; otherwise it starts at
 * once. The SDK init result is passed through notifyInitState to every ad object registered under
 * this class name.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvBase;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;

public class ULAdvXiaomi extends ULAdvBase {
    private static final String TAG = ULAdvXiaomi.class.getSimpleName();
    public static final String NORMAL_ADVERTISER = "ULXiaomiAdv";
    public static final String NATIVE_ADVERTISER = "ULXiaomiNativeAdv";

    /**
     * Static and replaced on each onInitModule; getNativeManager returns null before that.
     */
    private static ULAdvNativeManager nativeManager;

    @Override
    public void addListener() {

        // Each type yields an event name and a lookup key; type "Video" with param "42" listens on
        // "eventShowXiaomiVideoAdv" and looks up "ULAdvXiaomiVideo_42".
        final String[] types = {"Inter", "InterVideo", "Video", "Banner", "NativeInter", "NativeBanner", "NativeEmbed"};
        for(final String type : types) {
            ULEventDispatcher.getInstance().addEventListener("eventShowXiaomi" + type + "Adv", -1, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    // Stops other listeners of the same event from handling the request.
                    event.stopImmediatePropagation();
                    JsonObject requestData = (JsonObject) event.data;
                    String param = ULTool.GetJsonVal(requestData, "param", "");

                    String key = ULAdvXiaomi.class.getSimpleName() + type + "_" + param;
                    ULAdvObjectBase advObjectBase = ULAdvManager.getAdvObjectByAdvKey(key);

                    // An unknown key only shows a toast; no failure callback is sent to the
                    // caller.
                    if (advObjectBase == null) {
                        ULTool.showToast(NorroViaManager.getGameActivity(), "该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用");
                        return;
                    }

                    advObjectBase.showAdv(requestData);
                }
            });
        }
        //收到通知后再初始化小米广告
        ULEventDispatcher.getInstance().addEventListener("eventInitULAdvXiaomi", -1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                ULLog.i(TAG,TAG + "被通知初始化");
                initSdk();
            }
        });
    }

    @Override
    public void notifyInitState(boolean initState) {

        ArrayList<ULAdvObjectBase> list = ULAdvManager.mainName_2_advObjectList.get(ULAdvXiaomi.class.getSimpleName());
        // No registered objects means there is nobody to notify.
        if (list == null) {
            return;
        }

        for(ULAdvObjectBase advObject : list) {
            advObject.receiveMainClassInitState(initState);
        }
    }

    @Override
    public void onInitModule() {
        ULLog.i(TAG,"onInitModule!");
        addListener();

        bindNativeManager();

        // The order check depends on the ULAdvXToutiao objects already being registered in
        // mainName_2_advObjectList when this module initialises.
        if(!ULAdvManager.mainName_2_advObjectList.keySet().contains("ULAdvXToutiao")) {
            //没有穿山甲广告对象，直接初始化小米
            ULLog.i(TAG, TAG+"先初始化");
            initSdk();
        } else {
            boolean result = ULEventDispatcher.getInstance().dispatchEventWith("eventULAdvXToutiaoInitiated", null);
            if (result) {
                ULLog.i(TAG, TAG+"后初始化");
                initSdk();
            }
        }

    }

    private void initSdk() {

        // A missing config gives app id "0" and an empty app name, which are passed to the SDK
        // unchanged.
        String xiaomiId = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),"s_sdk_adv_xiaomi_appid","0");
        String xiaomiAppName = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),"app_name","");
        MiMoNewSdk.init(  ULApplication.getMApplication(),
                xiaomiId,
                xiaomiAppName,
                new MIMOAdSdkConfig.Builder()
                        .setDebug(false)
                        .setStaging(false).build(),
                new IMediationConfigInitListener() {

                    @Override
                    public void onSuccess() {
                        ULLog.i(TAG,"onSuccess:sdk init success");
                        // Objects are notified before the success is recorded, so their initAdv
                        // calls run first.
                        notifyInitState(true);
                        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onInitModule", "onSucceed:sdk init success"));
                    }

                    @Override
                    public void onFailed(int code) {
                        ULLog.e(TAG,"onFailed:code="+code);
                        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onInitModule", "onFailed:sdk init failed because: code=" + code));

                        notifyInitState(false);
                    }
                });
    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonRpcCall(String call) {
        return null;
    }

    @Override
    public String onJsonAPI(String parameter) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    //============= Utils =============
    private void bindNativeManager() {
        nativeManager = new ULAdvNativeManager();
    }

    public static ULAdvNativeManager getNativeManager() {
        return nativeManager;
    }

    /**
     * Gives a readable message for a possibly null SDK error; null yields a fixed placeholder.
     */
    public static String getAdError(MMAdError error) {

        if (error != null) {
            return error.toString();
        }

        return "未知错误";
    }
}
