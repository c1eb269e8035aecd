/*
 * Wraps one full-screen video ad placement from the TTAdSdk ad library and plugs it into the
 * shared ad object base. receiveInitState or receiveSetVersion calls initAdv, which builds the
 * AdSlot and TTAdNative once and then calls preLoadAdv. loadAdv requests an ad with this object as
 * listener. A loaded ad is stored and given its listeners, and the cached callback marks it ready;
 * errors mark it failed and call reLoadAdv. showAdv checks isInit and preLoadState before showing,
 * and onAdClose clears the opened flag and preloads the next ad.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * The object is both the ad wrapper and the SDK's own load listener, so the load callbacks below
 * arrive on this instance.
 */
public class ULAdvXToutiaoInterVideo extends ULAdvObjectBase implements TTAdNative.FullScreenVideoAdListener {

    private static final String TAG = "ULAdvXToutiaoInterVideo";

    /**
     * Reset in showAdv, so a click is reported at most once per showing however many bar clicks
     * arrive.
     */
    private boolean isAdvClicked = false;

    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTAdNative adNative;
    /**
     * Set and cleared only by the download listener callbacks; it is true while a download is
     * running and false after idle or pause.
     */
    private boolean mHasShowFullVideoDownloadActive;
    private AdSlot adSlot;

    public ULAdvXToutiaoInterVideo(String arg) {
        // The key joins the class name and the code id, e.g. arg "123" gives
        // "ULAdvXToutiaoInterVideo_123".
        super(arg, ULAdvManager.typeExp.interVideo.name(), String.format("%s_%s", ULAdvXToutiaoInterVideo.class.getSimpleName(), arg));
        setStatisticsAdvertiser("ULXToutiaoAdv");
        setStatisticsType(ULAdvManager.oldTypeExp.fullscreen.name());
    }

    @Override
    public void onInitModule() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        // A missing activity returns before isInit is set, so a later call can still build the
        // slot.
        if (activity == null) return;
        if (!initState) return;
        if (isInit) return;
        // Set before building, so the calls from both receiveInitState and receiveSetVersion
        // create the slot and native loader only once.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        // 1 = vertical, 2 = horizontal
        int orientation = 2;
        String screen_orientation = ULTool.getMergeJsonConfigString("screen_orientation", "");
        // Only the exact value "portrait" switches to vertical; an empty or any other config value
        // keeps horizontal.
        if (screen_orientation.equals("portrait")) {
            orientation = 1;
        }
        String isTemplateRendering = ULTool.getMergeJsonConfigString("s_sdk_adv_toutiao_express_intervideo", "1");
        // The config defaults to "1", which builds a template slot with an accepted view size; any
        // other value builds the slot without it.
        if ("1".equals(isTemplateRendering)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(getArg())
                    // 期望模板广告view的size,单位dp
                    .setExpressViewAcceptedSize(500.0F, 500.0F)
                    // 用户是否支持 DeepLink 优化
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    // 设置是否横版视频
                    .setOrientation(orientation)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(getArg())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(orientation)
                    .build();
        }
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // adNative and adSlot are assigned only in initAdv, so this needs initAdv to have got past
        // its guards first.
        adNative.loadFullScreenVideoAd(adSlot, this);
    }

    @Override
    public void receiveInitState(boolean initState) {
        // The state is stored before calling initAdv because initAdv returns early unless
        // initState is true.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    public void onDisposeModule() {
        // isInit is not reset here, so a later initAdv call returns early and does not rebuild
        // these references.
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
        if (adNative != null) {
            adNative = null;
        }
    }

    @Override
    public String getMainClassName() {
        return ULAdvXToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject data) {
        // Each refusal path logs, reports the failure to the game, calls advSkip with the show
        // data and returns without showing.
        if (!isInit) {
            String msg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", msg);
            advSkip(data, msg);
            return;
        }
        // 2 = loading
        if (preLoadState == 2) {
            String msg = "广告加载中,跳过展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", msg);
            advSkip(data, msg);
            return;
        }
        // 3 = load failed
        if (preLoadState == 3) {
            String msg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, msg);
            // This branch passes the last load error kept in onLoadFailMsg, e.g.
            // "errCode=...;errMsg=...", while the local msg is only logged.
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        // The click flag, the show data and the opened flag are set before the show call because
        // the interaction callbacks read getShowData.
        isAdvClicked = false;
        setShowData(data);
        setOpened(true);
        // Any preLoadState other than 2 or 3 reaches this call; fullScreenVideoAd is assigned only
        // in onFullScreenVideoAdLoad.
        fullScreenVideoAd.showFullScreenVideoAd(NorroViaManager.getGameActivity());
    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void onError(int code, String message) {
        // For example, code 40018 with message "bad slot" gives "errCode=40018;errMsg=bad slot".
        String errInfo = "errCode=" + code + ";errMsg=" + message;
        ULLog.e(TAG, "onError:" + errInfo);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onError", getArg(), errInfo));
        // The message is kept for showAdv's load-failed branch, the state becomes failed, the
        // failure is counted and reported, and another load is started.
        onLoadFailMsg = errInfo;
        setPreLoadState(3);
        ULAdvManager.addAdvFailCount(getAdvKey());
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errInfo);
        reLoadAdv();
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        ULLog.i(TAG, "onFullScreenVideoAdLoad:");
        String errInfo = "no ad";
        // A null ad is treated like onError, with "no ad" as the stored message.
        if (ad == null) {
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onError", getArg(), errInfo));
            onLoadFailMsg = errInfo;
            setPreLoadState(3);
            ULAdvManager.addAdvFailCount(getAdvKey());
            ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
            reLoadAdv();
            return;
        }
        // Success is reported here, but preLoadState becomes ready only in
        // onFullScreenVideoCached(ad).
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onFullScreenVideoAdLoad", getArg()));
        fullScreenVideoAd = ad;

        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShow", getArg()));
                // Sound is paused on show and resumed in onAdClose, so the pair brackets the ad's
                // playback.
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                // A successful show is reported both as a show event and as a success event, with
                // the same show data.
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
            }

            @Override
            public void onAdVideoBarClick() {
                ULLog.i(TAG, "onAdVideoBarClick: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", getArg()));
                // Only the first bar click after showAdv reaches the lifecycle click event.
                if (!isAdvClicked) {
                    isAdvClicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG, "onAdClose: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClose", getArg()));
                ULAdvManager.resumeSound();
                // The opened flag is cleared and the next preload starts before the close event is
                // sent to the manager.
                setOpened(false);
                preLoadAdv();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onVideoComplete() {
                ULLog.i(TAG, "onVideoComplete: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onVideoComplete", getArg()));
            }

            @Override
            public void onSkippedVideo() {
                ULLog.i(TAG, "onSkippedVideo: ");
            }

        });
        // 4 = download-type ad
        if (fullScreenVideoAd.getInteractionType() == 4) {
            fullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    ULLog.i(TAG, "showFullVideoAdv----onIdle: 点击下载");
                    mHasShowFullVideoDownloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onDownloadActive: 下载中，点击下载区域暂停");
                    if (!mHasShowFullVideoDownloadActive) {
                        mHasShowFullVideoDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onDownloadPaused: 下载暂停，点击下载区域继续");
                    // A paused or failed download shows a toast on the game activity telling the
                    // player to tap the download area.
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                    mHasShowFullVideoDownloadActive = false;
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.e(TAG, "showFullVideoAdv----onDownloadFailed: 下载失败，点击下载区域重新下载");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击下载区域重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onDownloadFinished: 下载完成");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    ULLog.i(TAG, "showFullVideoAdv----onInstalled: 安装完成，点击下载区域打开");
                }
            });
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        ULLog.i(TAG, "onFullScreenVideoCached");
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onFullScreenVideoCached", getArg()));
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String param) {
        return null;
    }

    @Override
    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
        // The log includes the ad's full-video type, read from the cached ad itself.
        ULLog.i(TAG, "onFullScreenVideoCached:" + ad.getFullVideoAdType());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onFullScreenVideoCached", getArg()));
        // 1 = loaded
        setPreLoadState(1);
    }

}
