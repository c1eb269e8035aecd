/*
 * Wraps one reward-video ad unit of the mediation SDK, identified by the constructor argument, in
 * the common ad-object lifecycle. initAdv runs only after the game activity exists and
 * receiveInitState(true) has arrived; it builds the SDK loader, the config and both listeners
 * once, then starts a preload. The load listener caches a ready ad and sets preLoadState, which
 * showAdv checks before it attaches the interaction listener and plays the cached ad. The
 * interaction callbacks share the clicked, completed and closed flags to report click, success or
 * failure and close once per show, then drop the spent ad and preload the next.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

/**
 * Subclass of the shared ad-object base; preLoadState, initState, isInit and onLoadFailMsg are
 * inherited fields driven by this class.
 */
public class ULAdvXiaomiVideo extends ULAdvObjectBase {
    private static final String TAG = ULAdvXiaomiVideo.class.getSimpleName();
    /**
     * SDK loader built once in initAdv; loadAdv needs it set up first.
     */
    private MMAdRewardVideo mmAdRewardVideo;
    /**
     * The loaded ad ready to show, or null when none is cached. It is set by the load callback and
     * cleared after a close or playback error, so the next loadAdv fetches a fresh ad.
     */
    private MMRewardVideoAd mmRewardVideoAd;
    private MMAdConfig adConfig;
    private MMAdRewardVideo.RewardVideoAdListener adListener;
    private MMRewardVideoAd.RewardVideoAdInteractionListener interactionListener;
    /**
     * Reset by showAdv on every show, so each show reports at most one click and one close.
     */
    private boolean clicked = false;
    private boolean completed = false;
    private boolean closed = false;

    public ULAdvXiaomiVideo(final String arg) {
        // The third argument is built from the class name and the unit id, so arg "123" gives
        // "ULAdvXiaomiVideo_123".
        super(arg, ULAdvManager.typeExp.video.name(), String.format("%s%s%s",
                ULAdvXiaomiVideo.class.getSimpleName(), "_",
                arg));
        setStatisticsAdvertiser("ULXiaomiAdv");
    }

    @Override
    public String getMainClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    protected void loadAdv() {
        // A cached ad is reused rather than replaced, and the state is forced back to ready (1) so
        // showAdv will play it.
        if (mmRewardVideoAd != null) {
            ULLog.i(TAG, "已有可用视频缓存，暂不需要加载:" + mmRewardVideoAd.isExpired());
            preLoadState = 1;
            return;
        }
        // Results arrive asynchronously through adListener, which sets preLoadState to 1 or 3.
        mmAdRewardVideo.load(adConfig, adListener);
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            return;
        }
        // initState turns true only through receiveInitState, so setup waits for that signal even
        // if receiveSetVersion arrives first.
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before any SDK object is built, so later calls from receiveSetVersion or
        // receiveInitState return at the previous check and cannot make a second loader or
        // listener pair.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        mmAdRewardVideo = new MMAdRewardVideo(activity, getArg());
        mmAdRewardVideo.onCreate();
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.rewardCount = 1;
        adConfig.rewardName = "钻石";
        // Config values are fixed here and shared by every load of this unit.
        adConfig.userId = "test1234";
        adConfig.setRewardVideoActivity(activity);
        adListener = new MMAdRewardVideo.RewardVideoAdListener() {
            // 加载广告成功回调
            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                ULLog.i(TAG, "onRewardVideoAdLoaded");
                // The outer field is named explicitly because the callback parameter has the same
                // name.
                ULAdvXiaomiVideo.this.mmRewardVideoAd = mmRewardVideoAd;
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv",
                                "onRewardVideoAdLoaded", getArg()));
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError error) {
                String err = error.toString();
                ULLog.e(TAG, "onRewardVideoAdLoadError:" + err);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv",
                                "onRewardVideoAdLoadError", getArg(), err));
                onLoadFailMsg = err;
                // State 3 makes the next showAdv fail fast with onLoadFailMsg instead of waiting.
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), err);
                // A failed load is counted with the manager and then retried here, without waiting
                // for a show request.
                reLoadAdv();
            }
        };

        interactionListener = new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            // 广告视频开始播放
            @Override
            public void onAdShown(MMRewardVideoAd rewardVideoAd) {
                ULLog.i(TAG, "onAdShown");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv", "onAdShown",
                                getArg()));
                // Sound is paused while the video plays and resumed in onAdClosed.
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功",
                        getShowData());
                statisticVideoPlayStart();
            }

            // 广告点击
            @Override
            public void onAdClicked(MMRewardVideoAd rewardVideoAd) {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv", "onAdClicked",
                                getArg()));
                // The SDK may report several clicks in one show; only the first reaches the
                // manager.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null,
                            getShowData());
                }
            }

            // 广告视频播放过程中错误回调
            @Override
            public void onAdError(MMRewardVideoAd rewardVideoAd, MMAdError error) {
                String err = error.toString();
                ULLog.e(TAG, "onAdError:" + error.toString());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv", "onAdError",
                                getArg(), err));
                onLoadFailMsg = err;
                // A failed playback drops the cached ad, so the reload below fetches a new one
                // instead of reusing it.
                mmRewardVideoAd = null;
                setOpened(false);
                dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", err);
                advSkip(getShowData(), err);
                setPreLoadState(3);
                reLoadAdv();
            }

            // 视频广告播放完成的回调
            @Override
            public void onAdVideoComplete(MMRewardVideoAd rewardVideoAd) {
                ULLog.i(TAG, "onAdVideoComplete");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv",
                                "onAdVideoComplete", getArg()));
                // Either this callback or onAdReward is enough for onAdClosed to report success.
                completed = true;
            }

            // 视频广告关闭回调
            @Override
            public void onAdClosed(MMRewardVideoAd rewardVideoAd) {
                ULLog.i(TAG, "onAdClosed");
                // Cleared before anything else, so the spent ad is never shown again and the
                // preload at the end of this callback fetches a new one.
                mmRewardVideoAd = null;
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv", "onAdClosed",
                                getArg()));
                // Guards against a repeated close callback reporting the result, resuming sound
                // and preloading twice.
                if (!closed) {
                    closed = true;
                    // Closing before completion or reward counts as a failed play, for example
                    // when the user leaves early.
                    if (completed) {
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功",
                                null, getShowData());
                        statisticVideoPlayComplete();
                    } else {
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(),
                                ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                    }
                    setOpened(false);
                    ULAdvManager.resumeSound();
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                    preLoadAdv();
                }
            }

            // 获得奖励回调
            @Override
            public void onAdReward(MMRewardVideoAd rewardVideoAd, MMAdReward mmAdReward) {
                ULLog.i(TAG, "onAdReward");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv", "onAdReward",
                                getArg()));
                completed = true;
            }

            // 视频跳过回调
            @Override
            public void onAdVideoSkipped(MMRewardVideoAd rewardVideoAd) {
                ULLog.i(TAG, "onAdVideoSkipped");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                        .getRecordFormat(TAG, "initAdv",
                                "onAdVideoSkipped", getArg()));
            }
        };
        preLoadAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // Shares initAdv with receiveInitState; its guards make the order of the two signals
        // irrelevant, and setup happens on whichever call comes second.
        initAdv();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonAPI(String name) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String str) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue arg) {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void showAdv(final JsonObject arg) {
        // Before initAdv has run, the show request is answered at once with a failure and a skip,
        // so the caller is not left waiting.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            String logStr = "广告对象还未创建，初始化还未完成,无法展示广告";
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", logStr);
            advSkip(arg, logStr);
            return;
        }
        // State 2 is never set in this class and is treated as a load in progress; unlike state 3,
        // no new preload is started here.
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告加载中,跳过展示");
            String logStr = "广告加载中,跳过展示";
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", logStr);
            advSkip(arg, logStr);
            return;
        } else if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
            advSkip(arg, onLoadFailMsg);
            preLoadAdv();
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance()
                .getRecordFormat(TAG, "showAdv", getArg()));
        setOpened(true);
        // Stored before showing, because every interaction callback reports getShowData() for this
        // request.
        setShowData(arg);
        // Flags reset per show; otherwise a click, completion or close from the previous ad would
        // suppress or skew this show's reports.
        clicked = false;
        completed = false;
        closed = false;
        if (mmRewardVideoAd != null) {
            // The same listener instance is attached to every ad, so all shows share the flag
            // fields above.
            mmRewardVideoAd.setInteractionListener(interactionListener);
            mmRewardVideoAd.showAd(NorroViaManager.getGameActivity());
        } else {
            // Reached when the state allows a show but no ad is cached; the opened flag set above
            // is undone and the failure is reported like a state-3 skip.
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
            advSkip(arg, onLoadFailMsg);
            preLoadAdv();
        }
    }

    @Override
    public void receiveInitState(boolean state) {
        // Setting false only stops a later initAdv; an object that is already set up is left as it
        // is.
        initState = state;
        if (initState) {
            initAdv();
        }
    }
}
