/*
 * Wraps one reward-video ad slot from the openadsdk library as a framework ad object of the video
 * type. When the main class reports a successful init, or on receiveSetVersion, initAdv builds the
 * AdSlot and TTAdNative once and starts a preload. The load result comes back to this object's
 * listener methods. onRewardVideoAdLoad stores the ad and attaches the play and download
 * listeners, onRewardVideoCached marks it ready, and load errors mark it failed and reload.
 * showAdv gates on isInit and preLoadState, resets the per-show flags and plays the ad; the close
 * callback then reports success or failure from those flags and preloads the next ad.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Bundle;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULGetDeviceId;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvXToutiaoVideo extends ULAdvObjectBase implements TTAdNative.RewardVideoAdListener {
    private static final String TAG = ULAdvXToutiaoVideo.class.getSimpleName();
    private static final long VIDEO_FETCH_TIME = 1000*3;

    private TTAdNative adNative;
    private TTRewardVideoAd rewardVideoAd;

    private AdSlot adSlot;//激励视频请求参数

    /**
     * Per-show flags, reset in showAdv: clicked limits the click report to one per show, completed
     * picks success or failure when the ad closes, and closed ignores any close callback after the
     * first.
     */
    private boolean clicked = false;
    private boolean completed = false;
    private boolean closed = false;

    public ULAdvXToutiaoVideo(String arg) {
        // The ad key joins the class name and arg, so arg "123" gives "ULAdvXToutiaoVideo_123";
        // the manager callbacks below are all keyed by it.
        super(arg,ULAdvManager.typeExp.video.name(), String.format("%s%s%s", ULAdvXToutiaoVideo.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser("ULXToutiaoAdv");
    }

    @Override
    protected void initAdv() {
        Activity mActivity = NorroViaManager.getGameActivity();
        if (mActivity == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // isInit is set before the slot is built, so later calls from receiveInitState or
        // receiveSetVersion return early. The orientation above is 1 only when the config says
        // exactly "portrait"; a missing key gives "" and so 2.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"initAdv",getArg()));
        //横竖屏：1竖屏，2横屏

        int screenOrientation = ULTool.getMergeJsonConfigString("screen_orientation","").equals("portrait")?1:2;

        //穿山甲视频是否使用模板  默认1：模板
        String toutiao_express_video = ULTool.getMergeJsonConfigString("s_sdk_adv_toutiao_express_video","1");
        // Only the exact string "1" takes the template branch; any other value builds the slot
        // without setExpressViewAcceptedSize.
        if ("1".equals(toutiao_express_video)){
            adSlot = new AdSlot.Builder()
                    .setCodeId(getArg())
                    .setSupportDeepLink(true)
                    .setExpressViewAcceptedSize(500, 500)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(ULGetDeviceId.getUserId(mActivity))
                    .setOrientation(screenOrientation)
                    .build();
        }else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(getArg())
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setUserID(ULGetDeviceId.getUserId(mActivity))
                    .setOrientation(screenOrientation)
                    .build();
        }
        // loadAdv dereferences adNative and adSlot, so both must exist before the preload below is
        // started.
        adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // The result arrives asynchronously on this object: onError or onRewardVideoAdLoad first,
        // then onRewardVideoCached.
        adNative.loadRewardVideoAd(adSlot, this);
    }

    @Override
    protected void receiveSetVersion(){
        initAdv();
    }


    @Override
    public String getMainClassName() {
        // Links this object to the ULAdvXToutiao main class.
        return ULAdvXToutiao.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject data) {
        // Checks run in order: not initialised, still loading (2), failed (3). Each one reports
        // failure on eventShowToutiaoAdvCallBack and skips; the failed case reports the stored
        // load error rather than its local message.
        if (!isInit){
            String msg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", msg);
            advSkip(data,msg);
            return;
        }
        //2：加载中
        if (preLoadState == 2){
            String msg = "广告加载中,跳过展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", msg);
            advSkip(data,msg);
            return;
        }
        //3：加载失败
        if (preLoadState == 3){
            String msg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            return;
        }
        //记录广告状态
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"showAdv",getArg()));

        // Flags are cleared just before playing, so callbacks from an earlier show cannot decide
        // this show's result.
        setOpened(true);
        setShowData(data);
        clicked = false;
        completed = false;
        closed = false;
        rewardVideoAd.showRewardVideoAd(NorroViaManager.getGameActivity());
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject object) {
        return null;
    }

    @Override
    public void onInitModule() {

    }

    @Override
    protected void receiveMainActivityCreate(){

    }

    @Override
    public void receiveInitState(boolean initState) {
        // The flag is stored before initAdv because initAdv returns early while it is false; a
        // false state only records it.
        this.initState = initState;
        if(initState) {
            initAdv();
        }
    }

    @Override
    public String onJsonRpcCall(String call) {
        return null;
    }

    @Override
    public void onDisposeModule() {
        // Drops the SDK references; isInit is left as it is.
        if(adNative!=null){
            adNative = null;
        }
        if(rewardVideoAd!=null) {
            rewardVideoAd = null;
        }
    }

    @Override
    public void onError(int code, String message) {
        // For code 5 and message "x", the stored text is "code:5;msg:x", which later becomes the
        // failure message for showAdv in state 3.
        String msg = "code:"+code+";msg:"+message;
        ULLog.e(TAG,"onError: "+msg);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onError",getArg(),msg));
        onLoadFailMsg = msg;
        setPreLoadState(3);
        ULAdvManager.addAdvFailCount(getAdvKey());
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(),onLoadFailMsg);

        //加载失败时再重新加载
        reLoadAdv();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        ULLog.i(TAG,"onRewardVideoAdLoad");
        // A null ad is handled like a load error, with the message "no ad".
        if(ad==null){
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onError",getArg(),"no ad"));
            onLoadFailMsg = "no ad";
            setPreLoadState(3);
            ULAdvManager.addAdvFailCount(getAdvKey());
            ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(),onLoadFailMsg);
            //加载失败时再重新加载
            reLoadAdv();
            return;
        }
        // preLoadState is not changed here; it becomes 1 only when the cached callback fires.
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onRewardVideoAdLoad",getArg()));
        rewardVideoAd = ad;
        rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                ULLog.i(TAG,"onAdShow: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onAdShow",getArg()));
                // Game sound is paused on show and resumed either on close or on a video error.
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功",getShowData());
                statisticVideoPlayStart();
            }

            @Override
            public void onAdVideoBarClick() {
                ULLog.i(TAG,"onAdVideoBarClick: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onAdClick",getArg()));
                // Repeated bar clicks during one show produce a single click report.
                if(!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null,getShowData());
                }
            }

            @Override
            public void onAdClose() {
                ULLog.i(TAG,"onAdClose: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onAdClose",getArg()));
                // The first close reports success only if completed is true, resumes sound, clears
                // the opened state, sends the close event and starts the next preload.
                if(!closed) {
                    closed = true;
                    if(!completed) {
                        ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                    }else{
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null,getShowData());
                        statisticVideoPlayComplete();//上报视频播放完成
                    }
                    ULAdvManager.resumeSound();
                    setOpened(false);
                    ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());

                    //播放完毕后再重新加载一次
                    preLoadAdv();
                }
            }

            @Override
            public void onVideoComplete() {
                ULLog.i(TAG,"onVideoComplete: ");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onVideoComplete",getArg()));
                // onRewardVerify and onRewardArrived overwrite this flag with their verdict, so
                // the last of these callbacks wins; for example a completed video followed by
                // onRewardArrived(false) is reported as a failure on close.
                completed = true;
            }

            @Override
            public void onVideoError() {
                ULLog.e(TAG,"onVideoError");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onVideoError",getArg()));
                // A play error ends the show without the close event: it reports failure, sets
                // state 3 and reloads.
                ULAdvManager.resumeSound();
                setOpened(false);

                dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "play error");
                advSkip(getShowData(),"play error");
                setPreLoadState(3);
                //播放失败时再重新加载一次
                reLoadAdv();
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {

                ULLog.i(TAG,"onRewardVerify: ");
                // A false verdict here clears completed even if the video finished.
                completed = rewardVerify;
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {

                ULLog.i(TAG,"onRewardArrived: isRewardValid:"+isRewardValid+";rewardType:"+rewardType+";extraInfo:"+extraInfo.toString());
                // Same rule as onRewardVerify: completed follows the reward validity.
                completed = isRewardValid;
            }

            @Override
            public void onSkippedVideo() {
                ULLog.i(TAG,"onSkippedVideo");
            }
        });
        //4：下载类广告
        if (rewardVideoAd.getInteractionType() == 4) {
            // Only download-type ads get this listener; it logs progress and shows toasts when a
            // download pauses or fails.
            rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    ULLog.i(TAG, "onIdle: 点击下载");
                    mHasShowVideoDownloadActive = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadActive: 下载中，点击下载区域暂停");
                    if (!mHasShowVideoDownloadActive) {
                        mHasShowVideoDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadPaused: 下载暂停，点击下载区域继续");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击下载区域继续");
                    mHasShowVideoDownloadActive = false;
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.e(TAG, "onDownloadFailed: 下载失败，点击下载区域重新下载");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击下载区域重新下载");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadFinished: 下载完成");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    ULLog.i(TAG, "onInstalled: 安装完成，点击下载区域打开");
                }
            });
        }
    }

    /**
     * Tracks whether a download is active: onDownloadActive sets it, and onIdle or
     * onDownloadPaused clear it.
     */
    private boolean mHasShowVideoDownloadActive;

    @Override
    public void onRewardVideoCached() {
        ULLog.i(TAG,"onRewardVideoCached");
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onRewardVideoCached",getArg()));
    }

    /**
     * This overload is the only place in the class that sets preLoadState to 1, the ready state.
     */
    @Override
    public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
        ULLog.i(TAG,"onRewardVideoCached:"+ttRewardVideoAd.getRewardVideoAdType());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG,"onRewardVideoCached",getArg()));

        //1：加载成功
        setPreLoadState(1);
    }

    @Override
    public String onJsonAPI(String api) {
        return null;
    }

    @Override
    public void closeAdv(JsonValue type) {

    }
}
