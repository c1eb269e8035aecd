/*
 * Wraps one full-screen interstitial placement of the ad mediation SDK behind the shared
 * ULAdvObjectBase lifecycle. initAdv runs once, only after an activity exists and receiveInitState
 * has passed true. It builds the loader, a display config and two listeners, then starts a
 * preload. The load listener stores the delivered ad and marks it ready; showAdv checks the
 * preload state and that stored ad before displaying. The interaction listener reports show, click
 * and close to ULAdvManager, and loads a new ad after a close or a render failure. onDisposeModule
 * destroys every ad collected in historyAd.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class ULAdvXiaomiInter extends ULAdvObjectBase {
    private static final String TAG = "ULAdvXiaomiInter";

    /**
     * Loader created in initAdv; loadAdv dereferences it without a check, so loading must not
     * start before initAdv has passed its guards.
     */
    private MMAdFullScreenInterstitial mmAdFullScreenInterstitial;
    /**
     * Most recently loaded ad, set by the load callback and cleared on close or render failure;
     * showAdv treats null as nothing ready to show.
     */
    private MMFullScreenInterstitialAd mmFullScreenInterstitialAd;
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener adListener;
    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener;
    /**
     * Each distinct ad object delivered by the loader, deduplicated with contains, kept until
     * onDisposeModule so each one can be destroyed; it grows by one per new load.
     */
    private List<MMFullScreenInterstitialAd> historyAd = new ArrayList<>();
    private MMAdConfig adConfig;
    /**
     * Reset at the start of every show so only the first click of each display is reported.
     */
    private boolean clicked = false;

    public ULAdvXiaomiInter(String arg) {
        // The third argument joins the class name and arg, e.g. arg "123" gives
        // "ULAdvXiaomiInter_123".
        super(arg, ULAdvManager.typeExp.inter.name(), String.format("%s%s%s", ULAdvXiaomiInter.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser("ULXiaomiAdv");
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void initAdv() {
        Activity gameActivity = NorroViaManager.getGameActivity();
        if (gameActivity == null) {
            return;
        }
        // initState is stored by receiveInitState; both it and a game activity are required before
        // anything is built.
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before the build so later calls from receiveSetVersion or receiveInitState do not
        // create a second loader.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        mmAdFullScreenInterstitial = new MMAdFullScreenInterstitial(gameActivity, getArg());
        mmAdFullScreenInterstitial.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // Orientation is read once here from the activity's current layout, so it follows the
        // orientation at init time.
        adConfig.interstitialOrientation = ULTool.isLandscape(NorroViaManager.getGameActivity()) ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(gameActivity);
        adListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG, "onFullScreenInterstitialAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullScreenInterstitialAdLoaded", getArg()));
                // A replaced ad stays in this list even after the field below points to a newer
                // one, so dispose still reaches it.
                if (!historyAd.contains(mmFullScreenInterstitialAd)) {
                    historyAd.add(mmFullScreenInterstitialAd);
                }
                ULAdvXiaomiInter.this.mmFullScreenInterstitialAd = mmFullScreenInterstitialAd;
                // State 1 marks the ad ready; showAdv blocks only on states 2 and 3 and otherwise
                // relies on the stored reference.
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                String msg = mmAdError.toString();
                ULLog.e(TAG, "onFullScreenInterstitialAdLoadError:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onFullScreenInterstitialAdLoadError", getArg(), msg));
                onLoadFailMsg = msg;
                // Failure is counted and reported before state 3 is set; a show in state 3 is
                // skipped and triggers a fresh preload.
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", msg);
                setPreLoadState(3);
            }
        };
        interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG, "onAdShown:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdShown", getArg()));
                // A successful display is reported both as a show and as a success, with the data
                // saved by showAdv.
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                setOpened(true);
                // Sound paused here is resumed in onAdClosed.
                ULAdvManager.pauseSound();
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClicked", getArg()));
                // Repeated clicks during one display report a single click event.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG, "onAdVideoComplete");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdVideoComplete", getArg()));
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG, "onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClosed", getArg()));
                setOpened(false);
                ULAdvManager.resumeSound();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                // The used ad is dropped before preloading, so the next show cannot reuse a closed
                // ad.
                ULAdvXiaomiInter.this.mmFullScreenInterstitialAd = null;
                preLoadAdv();
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG, "onAdVideoSkipped");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdVideoSkipped", getArg()));
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int code, String error) {
                String msg = "渲染失败:code=" + code + ";msg=" + error;
                ULLog.e(TAG, "onAdRenderFail:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onVideoAdFailed", getArg(), msg));
                onLoadFailMsg = msg;
                setOpened(false);
                dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", msg);
                // The pending show is skipped with the render message, then reLoadAdv is used
                // instead of preLoadAdv to fetch a replacement.
                advSkip(getShowData(), msg);
                ULAdvXiaomiInter.this.mmFullScreenInterstitialAd = null;
                reLoadAdv();
            }
        };
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // Results arrive only through adListener: a loaded ad is stored as ready, an error sets
        // state 3.
        mmAdFullScreenInterstitial.load(adConfig, adListener);
    }

    @Override
    protected void receiveSetVersion() {
        // Gives initAdv another chance to run; its guards make repeated calls harmless.
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject data) {
        // isInit is true only after initAdv passed its guards, so loader and listeners exist past
        // this point.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(data, "广告对象还未创建，初始化还未完成,无法展示广告");
            return;
        }
        // 2: loading
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告加载中,跳过展示");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", "广告加载中,跳过展示");
            advSkip(data, "广告加载中,跳过展示");
            return;
        }
        // 3: load failed
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            // This show is still skipped, but a new load starts so a later call may succeed.
            preLoadAdv();
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        clicked = false;
        setShowData(data);
        // Marked open before showing; the else branch resets it, and onAdShown sets it again when
        // display succeeds.
        setOpened(true);
        if (mmFullScreenInterstitialAd != null) {
            // Each loaded ad is a new object, so the interaction listener is attached on every
            // show.
            mmFullScreenInterstitialAd.setInteractionListener(interactionListener);
            mmFullScreenInterstitialAd.showAd(NorroViaManager.getGameActivity());
        } else {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
            // onLoadFailMsg may hold a message from an earlier failure, or nothing if no load has
            // failed.
            advSkip(data, onLoadFailMsg);
            preLoadAdv();
        }
    }

    @Override
    public void receiveInitState(boolean initState) {
        // Passing false stores the flag but does not undo an init that already ran.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue data) {

    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Destroys every ad in history, including the currently stored one, then empties the list.
        for (MMFullScreenInterstitialAd item : historyAd) {
            item.onDestroy();
        }
        historyAd.clear();
    }

    @Override
    public String onJsonAPI(String api) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String rpcParam) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }
}
