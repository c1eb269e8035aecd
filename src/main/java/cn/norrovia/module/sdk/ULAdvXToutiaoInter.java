/*
 * Wraps the ad SDK's interstitial express ad as a framework ad object, so that each showAdv call
 * loads, renders and shows one ad and reports each stage to ULAdvManager. showAdv builds an AdSlot
 * from the screen size and the configured orientation, then asks the SDK to load it. The SDK
 * answers through onError or onNativeExpressAdLoad on this object, and the loaded ad is shown only
 * from onRenderSuccess. The show data given to showAdv is stored with setShowData and read back by
 * the later callbacks. showAdv requests nothing until receiveInitState has set initState to true.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.List;

/**
 * Implements the SDK's NativeExpressAdListener itself, so showAdv can pass this object as the load
 * listener.
 */
public class ULAdvXToutiaoInter extends ULAdvObjectBase implements TTAdNative.NativeExpressAdListener {
    private static final String TAG = ULAdvXToutiaoInter.class.getSimpleName();

    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Holds the last loaded ad; a new load destroys the previous one before replacing it, and
     * onDisposeModule destroys and clears it.
     */
    private TTNativeExpressAd nativeExpressAd;

    public ULAdvXToutiaoInter(String advId) {
        // The advert key is the simple class name, an underscore and advId, so advId "123" gives
        // "ULAdvXToutiaoInter_123"; statistics use the older interstitial type name rather than
        // typeExp.inter.
        super(advId, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvXToutiaoInter.class.getSimpleName(), "_", advId));
        setStatisticsAdvertiser("ULXToutiaoAdv");
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    /**
     * Only sets the preload state to 1; no ad is requested here, because loading happens in
     * showAdv.
     */
    @Override
    protected void initAdv() {
        // 广告初始化操作 广告初始化成功调用
        setPreLoadState(1);
    }

    /**
     * 接收sdk发送的参数等信息 开发需要重写方法 对初始化信息等进行接收
     */
    @Override
    protected void receiveSetVersion() {
        // Runs initAdv without checking initState, so the preload state can be set before the SDK
        // reports its init result.
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public void onInitModule() {

    }

    /**
     * 前往主模块调用执行具体功能的代码
     *
     * @return 主模块类名
     */
    @Override
    public String getMainClassName() {
        return ULAdvXToutiao.class.getSimpleName();
    }

    /**
     * Reset to false at each showAdv so onAdClicked sends at most one click lifecycle event per
     * shown ad, however many clicks the SDK reports.
     */
    private boolean clicked = false; // 一次展示点击次数不能超过1次

    /**
     * 展示广告, 需要重写
     */
    @Override
    public void showAdv(JsonObject showData) {
        Activity curActivity = NorroViaManager.getGameActivity();
        // Without the game activity the slot cannot be built and the ad cannot be shown, so the
        // call is only recorded and logged; unlike the init failure below, no lifecycle event is
        // sent.
        if (curActivity == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "主activity未创建，无法展示插屏广告", getArg()));
            ULLog.e(TAG, "主activity未创建，无法展示插屏广告");
            return;
        }

        // When initState is false, the config is marked as skipped with the show data and no
        // request is counted.
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            // 更新配置状态 不参与配置生命周期
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }

        // The request event is sent before any SDK call, so each later failure or success callback
        // pairs with this request.
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());

        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // Show state is set up before the load because the SDK callbacks read getShowData and
        // clicked later, asynchronously.
        clicked = false;
        //全局存储
        setShowData(showData);
        setOpened(true);
        // 1: 竖屏, 2: 横屏
        int mOrientation = 2;
        // Only the exact value "portrait" gives orientation 1; any other value, including the
        // default passed here, gives 2.
        String orientation = ULTool.getMergeJsonConfigString("screen_orientation", "");
        if (orientation.equals("portrait")) {
            mOrientation = 1;
        } else {
            mOrientation = 2;
        }

        //插屏头条广告尺寸
        float mInterWidth = 0.0F;
        float mInterHeight = 0.0F;
        // Width in dp is the screen width in pixels divided by density, so 1080 px at density 3.0
        // gives 360. In landscape this is replaced by a fixed 300 by 250; otherwise the height
        // stays 0. The size follows the activity's current orientation, while mOrientation follows
        // the config value.
        float density = NorroViaManager.getGameActivity().getResources().getDisplayMetrics().density;
        // 将屏幕宽度转化成dp
        mInterWidth = ULTool.getScreenWidth(NorroViaManager.getGameActivity()) / density;
        if (ULTool.isLandscape(NorroViaManager.getGameActivity())) {
            mInterWidth = 300.0F;
            mInterHeight = 250.0F;
        }

        // Asks for a single ad keyed by getArg() as the code id.
        adSlot = new AdSlot.Builder()
                .setCodeId(getArg())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(mInterWidth, mInterHeight) //期望view的宽高
                .setImageAcceptedSize(640, 320)
                .setOrientation(mOrientation)
                .build();
        // A new AdNative is created for each show from the current activity, and the load result
        // comes back through this object's listener methods.
        adNative = TTAdSdk.getAdManager().createAdNative(curActivity);

        adNative.loadInteractionExpressAd(adSlot, this);
    }

    /**
     * @param result 是否初始化成功
     */
    @Override
    public void receiveInitState(boolean result) {
        // The only place in this class that sets initState; a false result leaves the preload
        // state untouched.
        this.initState = result;
        if (result) {
            // sdk初始化成功接收到了 广告模块进行初始化操作
            initAdv();
        }
    }

    @Override
    protected void loadAdv() {

    }

    @Override
    public void closeAdv(JsonValue advArg) {
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String jsonRpcStr) {
        return null;
    }

    @Override
    public String onJsonAPI(String apiName) {
        return null;
    }

    @Override
    public void onDisposeModule() {
        // Destroys the held ad before dropping the reference; the AdNative gets no destroy call
        // and is only cleared.
        if (null != nativeExpressAd) {
            nativeExpressAd.destroy();
            nativeExpressAd = null;
        }

        if (null != adNative) {
            adNative = null;
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // For example, code 20 with message "timeout" gives "errCode=20;errMsg=timeout".
        String failMsg = "errCode=" + errCode + ";errMsg=" + errMsg;
        ULLog.e(TAG, "onError:" + failMsg);
        // The failure path runs in this order: mark the ad closed, count a failure, send the
        // game-side fail callback, report the failed request, then skip with the stored show data.
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onError", getArg(), failMsg));
        //更新失败原因
        onLoadFailMsg = failMsg;

        setOpened(false);
        ULAdvManager.addAdvFailCount(getAdvKey());
        // 调用mc侧回调方法
        dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), failMsg);
        // 执行跳过逻辑
        advSkip(getShowData(), failMsg);
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        ULLog.i(TAG, "onNativeExpressAdLoad");
        // A null or empty list takes the same path as onError, with the message "no ad".
        if (ads == null || ads.size() == 0) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onError", getArg(), "no ad"));
            //更新失败原因
            onLoadFailMsg = "no ad";
            setOpened(false);
            ULAdvManager.addAdvFailCount(getAdvKey());
            // 调用mc侧回调方法
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
            // 执行跳过逻辑
            advSkip(getShowData(), onLoadFailMsg);


            return;
        }

        // Request success is reported as soon as the ad loads, before rendering; the show is
        // reported later, in onAdShow.
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());

        // Only the first ad is used, matching the slot's count of one.
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
        nativeExpressAd = ads.get(0);
        nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onAdDismiss() {
                ULLog.i(TAG, "onAdDismiss:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClose", getArg()));
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onAdClicked(View view, int type) {
                ULLog.i(TAG, "onAdClicked:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", getArg()));
                //打点 添加onClicked回调判断  防止重复点击
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }

            }

            @Override
            public void onAdShow(View view, int type) {
                ULLog.i(TAG, "onAdShow:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShow", getArg()));
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                // Show and success are both reported at display time, so success does not wait for
                // a click or close.
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onRenderFail(View view, String name, int code) {
                // Render failure counts a failure, sends the callback and skips, but sends no
                // request-failed event, because onNativeExpressAdLoad already reported this
                // request as successful.
                String failMsg = "code=" + code + ";msg:" + name;
                ULLog.e(TAG, "onRenderFail:" + failMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onRenderFail", getArg(), failMsg));
                //更新失败原因
                onLoadFailMsg = failMsg;

                setOpened(false);
                ULAdvManager.addAdvFailCount(getAdvKey());
                // 调用mc侧回调方法
                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
                // 执行跳过逻辑
                advSkip(getShowData(), failMsg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                ULLog.i(TAG, "showNormalInterAdv----onRenderSuccess:");

                // The ad is shown only after rendering succeeds, on the game activity fetched at
                // that moment rather than the one used to load.
                nativeExpressAd.showInteractionExpressAd(NorroViaManager.getGameActivity());
            }
        });

        // The dislike callbacks only log, so choosing an option neither closes nor reports
        // anything here.
        nativeExpressAd.setDislikeCallback(NorroViaManager.getGameActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                ULLog.i(TAG, "onShow");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                ULLog.i(TAG, "onSelected:" + position + "; " + value);
            }

            @Override
            public void onCancel() {
                ULLog.i(TAG, "onCancel");
            }
        });

        // Other interaction types get no download listener, so the download toasts appear only for
        // type 4.
        int interactionType = nativeExpressAd.getInteractionType();
        // 4: 下载类广告
        if (interactionType == 4) {
            nativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    ULLog.i(TAG, "showNormalInterAdv----onIdle:点击开始下载");
                    // Idle and pause clear the flag and the first active callback sets it, while
                    // failure, finish and install leave it unchanged.
                    mHasShowInterDownloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showNormalInterAdv----onDownloadActive:下载中");
                    if (!mHasShowInterDownloadActive) {
                        mHasShowInterDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showNormalInterAdv----onDownloadPaused:下载暂停");
                    mHasShowInterDownloadActive = false;
                    // Only pause and failure show a toast; finish and install only log.
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showNormalInterAdv----onDownloadFailed:下载失败");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showNormalInterAdv----onDownloadFinished:下载完成");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    ULLog.i(TAG, "showNormalInterAdv----onInstalled:安装完成");
                }
            });
        }

        // render is called last, after every listener is attached, so the render and show
        // callbacks find them in place.
        nativeExpressAd.render();// 调用render开始渲染广告
    }

    /**
     * Tracks whether a download is running; it is written only by the download listener callbacks
     * above.
     */
    private boolean mHasShowInterDownloadActive = false;
}
