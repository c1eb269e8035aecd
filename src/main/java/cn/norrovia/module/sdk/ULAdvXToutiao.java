/*
 * Wires a Toutiao ad SDK into the ad manager framework. onInitModule registers show-event
 * listeners for seven ad types, creates a shared native-ad manager, then starts SDK init with the
 * app id and name from config. Show events go to ad objects looked up by class name, ad type and a
 * "param" value. The init result is pushed to each registered ad object, and then a main-thread
 * step dispatches a follow-up event.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;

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

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.eclipsesource.json.JsonObject;

import java.util.ArrayList;

public class ULAdvXToutiao extends ULAdvBase {
	private static final String TAG = "ULAdvXToutiao";

	public static final String NORMAL_ADVERTISER="ULXToutiaoAdv";
	public static final String NATIVE_ADVERTISER="ULXToutiaoNativeAdv";

	@Override
	public void addListener() {
		// Each type name builds both the event listened for, e.g. "eventShowXToutiaoVideoAdv", and
		// the prefix of the ad-object key below.
		String[] arrs = {"Inter", "Video", "Banner", "InterVideo","NativeInter","NativeBanner","NativeEmbed"};
		for (final String sdkName : arrs) {
			ULEventDispatcher.getInstance().addEventListener("eventShowXToutiao" + sdkName + "Adv",
					-1, new ULEvent.EventCallBack() {
						@Override
						public void callEvent(ULEvent e) {
							// Stops other listeners of this event from also handling it.
							e.stopImmediatePropagation();
							JsonObject jsonObject = (JsonObject) e.data;
							String keyValue=ULTool.GetJsonVal(jsonObject,"param","");
							// The key joins class name, type and param, so type "Video" with param
							// "a" gives "ULAdvXToutiaoVideo_a", and a missing param falls back to
							// "", giving "ULAdvXToutiaoVideo_".
							ULAdvObjectBase advObjectBase= ULAdvManager.getAdvObjectByAdvKey(ULAdvXToutiao.class.getSimpleName() + sdkName +"_"+keyValue);
							// With no matching object, a toast is shown and no ad is displayed.
							if (advObjectBase==null){
								ULTool.showToast(NorroViaManager.getGameActivity(),"该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用");
								return;
							}
							advObjectBase.showAdv(jsonObject);
						}
					});
		}
	}

	@Override
	public String onJsonAPI(String apikey) {
		return null;
	}

	@Override
	public void notifyInitState(boolean isSuccess) {
		// Ad objects are grouped under this class's simple name, and with none registered there is
		// nobody to notify.
		ArrayList<ULAdvObjectBase> advObjList = ULAdvManager.mainName_2_advObjectList.get(ULAdvXToutiao.class.getSimpleName());
		if (advObjList==null)
		{
			return;
		}
		for(ULAdvObjectBase obj:advObjList) {
			obj.receiveMainClassInitState(isSuccess);
		}
	}

	@Override
	public String onJsonRpcCall(String json) {
		return null;
	}

	@Override
	public JsonObject onResultChannelInfo(JsonObject jsonObject) {
		return null;
	}

	@Override
	public void onInitModule() {
		ULLog.i(TAG,"onInitModule!");
		addListener();
		// Listeners and the native manager are set up before the SDK init call, so they exist
		// whether or not init succeeds.
		bindNativeManager();
		initSdk();
	}

	/**
	 * Static and shared, so getNativeManager returns null until onInitModule has run.
	 */
	private static ULAdvNativeManager nativeManager;

	private void bindNativeManager(){
		nativeManager=new ULAdvNativeManager();
	}

	public static ULAdvNativeManager getNativeManager(){
		return nativeManager;
	}

	private void initSdk() {
		ULLog.i(TAG,"initSdk");
		String appId= ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),"s_sdk_adv_toutiao_appid","");
		String appName=ULTool.GetJsonVal(ULConfig.getConfigJsonObject(),"app_name","");
		TTCustomController controller=null;
		// Defaults to 1 when the key is absent; only 1 installs a controller that denies phone
		// state, Wi-Fi state, location and alist, and any other value passes null.
		int limitUserInfo=ULTool.getMergeJsonConfigInt("i_sdk_adv_xtoutiao_forbid_user_info",1);
		if (limitUserInfo==1){
			controller = new TTCustomController() {

				@Override
				public boolean isCanUsePhoneState() {
					return false;
				}

				@Override
				public boolean isCanUseWifiState() {
					return false;
				}

				@Override
				public boolean isCanUseLocation() {
					return false;
				}

				@Override
				public boolean alist() {
					return false;
				}
			};
		}
		// Success and fail both notify the ad objects and then run onInitFinished, so the
		// follow-up event fires whatever the outcome.
		TTAdSdk.init(ULApplication.getMApplication(),
				new TTAdConfig.Builder()
						.appId(appId)
						.useTextureView(false)
						.appName(appName)
						.titleBarTheme(1)
						.allowShowNotify(true)
						.debug(false)
						.directDownloadNetworkType(4,5)
						.customController(controller)
						.supportMultiProcess(false)
						.build(), new TTAdSdk.InitCallback() {
					@Override
					public void success() {
						ULLog.i(TAG, "initSdk:success");
						notifyInitState(true);
						onInitFinished();
					}

					@Override
					public void fail(int code, String msg) {
						ULLog.i(TAG, "initSdk:fail:code=" + code + ";msg=" + msg);
						notifyInitState(false);
						onInitFinished();
					}
				});
		// Runs right after init is requested, without waiting for its callback.
		ULLog.i(TAG, "onInitModule----当前sdk版本号为：" + TTAdSdk.getAdManager().getSDKVersion());
		ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat("ULAdvXToutiao","onInitModule",
				"当前sdk版本号为："+TTAdSdk.getAdManager().getSDKVersion(),
		appId));
	}

	@Override
	public void onDisposeModule() {

	}

	/**
	 * Posting to the main looper runs the follow-up on the main thread, whichever thread delivers
	 * the init callback.
	 */
	private void onInitFinished(){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run() {
				ULEventDispatcher.getInstance().addEventListener("eventULAdvXToutiaoInitiated", -1,
						new ULEvent.EventCallBack() {
							@Override
							public void callEvent(ULEvent e) {
								e.stopImmediatePropagation();
							}
						});
				// Dispatched with null data once init has finished, whether it succeeded or
				// failed.
				ULEventDispatcher.getInstance().dispatchEventWith("eventInitULAdvXiaomi", null);
			}
		});
	}
}
