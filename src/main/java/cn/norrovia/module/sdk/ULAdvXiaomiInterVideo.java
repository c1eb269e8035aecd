/*
 * Wraps the Xiaomi mediation full-screen interstitial video ad as an ad object for the framework's
 * ad manager. Setup starts from receiveInitState or receiveSetVersion; initAdv builds the SDK
 * loader, a request config and the load and interaction listeners, then starts a preload. The load
 * listener keeps the most recently loaded ad in mmFullScreenInterstitialAd and in historyAd.
 * showAdv checks preLoadState and the stored ad before attaching the interaction listener and
 * showing it. Closing or a render failure clears the stored ad and requests another, and
 * onDisposeModule destroys every ad kept in historyAd.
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

/**
 * 插屏视频广告
 */
public class ULAdvXiaomiInterVideo extends ULAdvObjectBase {
    /**
     * Used as the log tag and as the first field of every ad record written by this class.
     */
    private static final String TAG = ULAdvXiaomiInterVideo.class.getSimpleName();
    private MMAdFullScreenInterstitial mmAdFullScreenInterstitial;
    private MMAdConfig adConfig;
    private MMAdFullScreenInterstitial.FullScreenInterstitialAdListener adListener;
    private MMFullScreenInterstitialAd mmFullScreenInterstitialAd;
    private MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener interactionListener;
    /**
     * Holds every ad object delivered by the load callback, so onDisposeModule can destroy ads
     * even after mmFullScreenInterstitialAd was replaced or set to null.
     */
    private List<MMFullScreenInterstitialAd> historyAd = new ArrayList<>();
    /**
     * Reset at each showAdv, so the click is reported to the manager at most once per show even if
     * the SDK fires onAdClicked repeatedly.
     */
    private boolean clicked = false;

    public ULAdvXiaomiInterVideo(String arg) {
        // The third argument joins the class name and arg with an underscore; for example arg
        // "abc" gives "ULAdvXiaomiInterVideo_abc". The same arg is later passed to the SDK as the
        // slot id through getArg.
        super(arg, ULAdvManager.typeExp.interVideo.name(), String.format("%s%s%s", ULAdvXiaomiInterVideo.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser("ULXiaomiAdv");
        setStatisticsType(ULAdvManager.oldTypeExp.fullscreen.name());
    }
    @Override
    public String getMainClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void receiveInitState(boolean isSuccess) {
        // Only a successful init continues to initAdv; with false, isInit stays unset and showAdv
        // reports failure.
        initState = isSuccess;
        if (initState){
            initAdv();
        }
    }

    @Override
    public void onDisposeModule() {
        // After the destroy loop the list is cleared, so a second dispose does not call onDestroy
        // again on the same objects.
        for (MMFullScreenInterstitialAd interstitialAd : historyAd){
            interstitialAd.onDestroy();
        }
        historyAd.clear();
    }

    @Override
    protected void initAdv() {
        // These checks return before isInit is set, so an early return leaves the object retryable
        // by a later receiveInitState or receiveSetVersion call.
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null){
            return;
        }
        if (!this.initState){
            // 核心模块初始化未完成
            return;
        }
        if (isInit){
            return;
        }
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv",getArg()));
        //1.初始化
        mmAdFullScreenInterstitial = new MMAdFullScreenInterstitial(activity, getArg());
        mmAdFullScreenInterstitial.onCreate();
        //2.明确请求参数
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        // The sizes are fixed at 1080x1920 whatever the screen; only interstitialOrientation
        // follows the current landscape check.
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.interstitialOrientation = ULTool.isLandscape(NorroViaManager.getGameActivity()) ? MMAdConfig.Orientation.ORIENTATION_HORIZONTAL : MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setInsertActivity(activity);
        //3.明确广告加载回调
        adListener = new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                ULLog.i(TAG,"onFullScreenInterstitialAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onFullScreenInterstitialAdLoaded",getArg()));
                // The contains check keeps historyAd free of duplicates, so onDestroy is not
                // called twice on one object.
                if (!historyAd.contains(mmFullScreenInterstitialAd)){
                    historyAd.add(mmFullScreenInterstitialAd);
                }
                // A newer load replaces any unshown ad here; the older one stays in historyAd
                // until disposal.
                ULAdvXiaomiInterVideo.this.mmFullScreenInterstitialAd = mmFullScreenInterstitialAd;
                // 1: 加载成功
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                String errorMessage  = mmAdError.toString();
                ULLog.e(TAG,"onFullScreenInterstitialAdLoadError:"+errorMessage);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onFullScreenInterstitialAdLoadError",getArg(),errorMessage));
                onLoadFailMsg = errorMessage;
                // After this failure is counted and reported, preLoadState 3 makes the next
                // showAdv skip at once and start a new preload.
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(),errorMessage);
                dispatchFailMsgToMc("eventShowXiaomiAdvCallBack",errorMessage);
                // 3: 加载失败
                setPreLoadState(3);
            }
        };
        //4.明确广告互动回调
        interactionListener = new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
            /**
             * 广告展示回调
             * @param ad 插屏广告
             */
            @Override
            public void onAdShown(MMFullScreenInterstitialAd ad) {
                ULLog.i(TAG,"onAdShown:");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onAdShown",getArg()));
                // A successful display is reported both as a show and as a success with the same
                // show data.
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功",null, getShowData());
                setOpened(true);
                // Sound paused here is resumed in onAdClosed.
                ULAdvManager.pauseSound();
            }

            /**
             * 广告被点击回调
             * @param ad 插屏广告
             */
            @Override
            public void onAdClicked(MMFullScreenInterstitialAd ad) {
                ULLog.i(TAG,"onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onAdClicked",getArg()));
                if (!clicked){
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(),"点击广告",null, getShowData());
                }
            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                ULLog.i(TAG,"onAdVideoComplete");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onAdVideoComplete",getArg()));
            }

            /**
             * 广告被关闭回调
             * @param ad 插屏广告
             */
            @Override
            public void onAdClosed(MMFullScreenInterstitialAd ad) {
                ULLog.i(TAG,"onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onAdClosed",getArg()));
                setOpened(false);
                ULAdvManager.resumeSound();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),getShowData());
                // Clearing the ad stops showAdv from showing the same object again; preLoadAdv
                // then requests the next one.
                mmFullScreenInterstitialAd = null;
                preLoadAdv();
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                ULLog.i(TAG,"onAdVideoSkipped");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onAdVideoSkipped",getArg()));
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String msg) {
                // For code 5 and msg "x" this builds "渲染失败:code=5;msg=x". A render failure is
                // handled as a skipped show: the game gets the fail message and a skip, the ad is
                // dropped and a reload starts.
                String message = "渲染失败:" + "code="+code+";msg="+msg;
                ULLog.e(TAG,"onAdRenderFail:"+message);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv","onVideoAdFailed",getArg(), message));
                onLoadFailMsg = message;
                setOpened(false);
                dispatchFailMsgToMc("eventShowXiaomiAdvCallBack",message);
                advSkip(getShowData(), message);
                mmFullScreenInterstitialAd = null;
                reLoadAdv();
            }

        };
        // Preload runs last because loadAdv uses adConfig and adListener, which must already be
        // assigned.
        preLoadAdv();
    }
    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // A second entry into setup; the isInit guard in initAdv turns repeated calls into no-ops.
        initAdv();
    }

    @Override
    protected void loadAdv() {
        //5.执行广告加载
        mmAdFullScreenInterstitial.load(adConfig, adListener);
    }
    @Override
    public void showAdv(JsonObject jsonObject) {
        // Checks run in order: setup not done, still loading, load failed, then whether a loaded
        // ad is actually held.
        if (!isInit){
            ULLog.e(TAG,"广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack","广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(jsonObject,"广告对象还未创建，初始化还未完成,无法展示广告");
            return;
        }
        // 2: 加载中
        if (preLoadState == 2){
            ULLog.e(TAG,"广告加载中,跳过展示");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack","广告加载中,跳过展示");
            advSkip(jsonObject,"广告加载中,跳过展示");
            return;
        }
        // 3: 加载失败
        if (preLoadState == 3){
            ULLog.e(TAG,"广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack",onLoadFailMsg);
            advSkip(jsonObject,onLoadFailMsg);
            // A failed state triggers a fresh preload, so a later show can succeed.
            preLoadAdv();
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv",getArg()));
        // Show data is stored before showAd because the interaction callbacks read it through
        // getShowData.
        clicked = false;
        setShowData(jsonObject);
        // Marked open before the SDK call; the else branch, onAdClosed and onAdRenderFail set it
        // back to false.
        setOpened(true);
        // The ad can be null when a close or render failure has cleared it and no new load has
        // completed yet.
        if (mmFullScreenInterstitialAd != null){
            //6.设置广告互动回调
            mmFullScreenInterstitialAd.setInteractionListener(interactionListener);
            //7.执行插屏展示
            mmFullScreenInterstitialAd.showAd(NorroViaManager.getGameActivity());
        }else {
            ULLog.e(TAG,"广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            // The skip message is whatever onLoadFailMsg last held from a load or render failure.
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack",onLoadFailMsg);
            advSkip(jsonObject,onLoadFailMsg);
            preLoadAdv();
        }

    }

    @Override
    public void closeAdv(JsonValue jsonObject) {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        // No channel info is produced here, and the JSON hooks below likewise return null.
        return null;
    }

    @Override
    public String onJsonAPI(String jsonObject) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }
}
