/*
 * Shows a single banner ad from the ByteDance open ad SDK in a container pinned to the bottom of
 * the game activity, and reports each step to ULAdvManager and ULAdvRecord. Once the init state is
 * true, initialization builds the ad slot, the native loader and the container, then starts a
 * preload, and loadAdv requests a banner with this object as listener. A loaded ad gets
 * interaction and dislike listeners, plus a download listener for download ads, before render(). A
 * successful render puts the view into the container and sets preload state 1. showAdv only makes
 * that container visible, closeAdv or a dislike hides or clears it, and failures store
 * onLoadFailMsg, set state 3 and call reLoadAdv.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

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
 * The class is itself the banner-load listener, so the results of loadBannerExpressAd arrive in
 * onError and onNativeExpressAdLoad below.
 */
public class ULAdvXToutiaoBanner extends ULAdvObjectBase implements TTAdNative.NativeExpressAdListener {
    private static final String TAG = ULAdvXToutiaoBanner.class.getSimpleName();
    /**
     * 30 * 1000 gives 30000, which becomes the slide interval unless the merged config key
     * s_sdk_adv_toutiao_banner_refresh_time supplies another value.
     */
    private static final int BANNER_DEFAULT_REFRESH_TIME = 30 * 1000;//Banner默认刷新时间

    private AdSlot adSlot; // 广告位信息
    private TTAdNative adNative;
    private RelativeLayout mBannerContainer; //广告位控件容器
    private TTNativeExpressAd nativeExpressAd;
    /**
     * Reset on every accepted showAdv call, so the click lifecycle event goes out at most once per
     * show.
     */
    private boolean isAdvClicked = false;//本次展示是否已点击
    //用来标记当前的广告是否展示了下载条；
    private boolean mHasShowBannerDownloadActive = false;

    public ULAdvXToutiaoBanner(String adid_) {
        // The third argument joins the class name and the id with an underscore, so id "123" gives
        // "ULAdvXToutiaoBanner_123".
        super(adid_, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvXToutiaoBanner.class.getSimpleName(), "_", adid_));
        setStatisticsAdvertiser("ULXToutiaoAdv");//设置广告商为X-穿山甲
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        // These three guards make repeated calls return early: no activity, init state not yet
        // true, or already initialized.
        if (activity == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before any SDK work, so a later call from receiveSetVersion or receiveInitState
        // stops at the check above.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        int screenWidth = ULTool.getScreenWidth(activity);
        // Converts pixels to dp, so a screen 1080 pixels wide at density 3.0 gives 360.
        float expressViewWidth = screenWidth / activity.getResources().getDisplayMetrics().density;
        float expressViewHeight = expressViewWidth;
        // In landscape the height is recomputed from the screen height, so 1080 pixels at density
        // 3.0 gives 360 dp. In portrait it stays equal to the width.
        if (ULTool.isLandscape(NorroViaManager.getGameActivity())) {
            int screenHeight = ULTool.getScreenHeight(activity);
            expressViewHeight = screenHeight / activity.getResources().getDisplayMetrics().density;
        }
        // Requests one ad for the code id returned by getArg(), with deep links allowed.
        adSlot = new AdSlot.Builder()
                .setCodeId(getArg())
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(expressViewHeight, 60)
                .setImageAcceptedSize(600, 90)
                .build();
        adNative = TTAdSdk.getAdManager().createAdNative(activity);

        // The container is full width and wraps its height, sits at the bottom of the activity
        // content, and is added once here. It is then reused for every rendered banner view.
        mBannerContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        activity.addContentView(mBannerContainer, layoutParams);

        // The first preload starts only after the slot, loader and container exist.
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // Hidden while a new ad loads so an older banner is not shown. initAdv must have created
        // the container, slot and loader first, because all three are used here without null
        // checks.
        mBannerContainer.setVisibility(View.GONE);
        adNative.loadBannerExpressAd(adSlot, this);
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // Only triggers initialization. The guards in initAdv let it proceed only when the init
        // state is already true and no init has happened yet.
        initAdv();
    }


    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // Drops the ad reference and detaches the container from its parent on the UI thread.
        removeBanner();
    }

    @Override
    public String getMainClassName() {
        return ULAdvXToutiao.class.getSimpleName();
    }

    @Override
    public String onJsonRpcCall(String jsonRpc) {
        return null;
    }

    @Override
    public String onJsonAPI(String json) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void showAdv(JsonObject msgPack) {
        // Each rejection below dispatches a failure to eventShowToutiaoAdvCallBack and calls
        // advSkip with the same reason.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(msgPack, "广告对象还未创建，初始化还未完成,无法展示广告");
            return;
        }
        // 2: 加载中
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告加载中,跳过展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", "广告加载中,跳过展示");
            advSkip(msgPack, "广告加载中,跳过展示");
            return;
        }

        // 3: 加载失败
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", onLoadFailMsg);
            advSkip(msgPack, onLoadFailMsg);
            return;
        }
        // Stored first because showBanner reports lifecycle events with getShowData().
        setShowData(msgPack);
        isAdvClicked = false;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        showBanner();
    }

    @Override
    public void receiveInitState(boolean initState_) {
        // Stored before initAdv is called, because initAdv returns early while initState is false.
        initState = initState_;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue adRuleJsonValue) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        // hideBanner only acts while the banner is marked opened, so it has to run before
        // setOpened(false).
        hideBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        // Answers the close request with result code 1.
        ULAdvManager.responseCloseAdvResult(adRuleJsonValue, 1, "关闭广告");
    }

    /**
     * Leaves the container untouched when the banner is not marked opened, for example on a load
     * failure before any show.
     */
    private void hideBanner() {
        if (mBannerContainer != null) {
            if (isOpened()) {
                mBannerContainer.setVisibility(View.GONE);
            }
        }
    }

    private void removeBanner() {
        // Runs on the UI thread. When done, both nativeExpressAd and mBannerContainer are null and
        // the container is no longer in the layout.
        NorroViaManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeExpressAd != null) {
                    nativeExpressAd = null;
                }
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                    mBannerContainer.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) mBannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(mBannerContainer);
                    }
                    mBannerContainer = null;
                }

            }
        });
    }

    private void showBanner() {
        // Raised above the other content views before being made visible. It shows whichever
        // rendered view was last added.
        mBannerContainer.bringToFront();
        mBannerContainer.setVisibility(View.VISIBLE);
        setOpened(true);
        // Show is reported before success, and the success call closes the show sequence.
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        //广告对象展示的最后一步调用
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
    }

    @Override
    public void onError(int code, String message) {
        // For example, code 5 with message "x" gives "errCode=5;errMsg=x".
        String errorMsg = "errCode=" + code + ";errMsg=" + message;
        ULLog.e(TAG, "onError:" + errorMsg);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdFailed", getArg(), errorMsg));
        // Kept so that a later showAdv in state 3 can report this reason.
        onLoadFailMsg = errorMsg;
        ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), errorMsg);
        // State 3 makes showAdv skip until a render succeeds and sets state 1.
        setPreLoadState(3);
        hideBanner();
        reLoadAdv();
    }

    @Override
    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
        // A null or empty list is handled like a load error, with the message "no ad".
        if (ads == null || ads.size() == 0) {
            String msg = "no ad";
            ULLog.e(TAG, "onNativeExpressAdLoad:" + msg);
            ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onNativeExpressAdLoad", getArg(), msg));
            onLoadFailMsg = msg;
            ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
            setPreLoadState(3);
            hideBanner();
            reLoadAdv();
            return;
        }
        ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onNativeExpressAdLoad", getArg()));
        // Only the first ad is used, which matches the ad count of 1 set in the slot.
        nativeExpressAd = ads.get(0);
        int bannerTime = ULTool.getMergeJsonConfigInt("s_sdk_adv_toutiao_banner_refresh_time", BANNER_DEFAULT_REFRESH_TIME);
        nativeExpressAd.setSlideIntervalTime(bannerTime);

        nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdClick", getArg()));
                // Only the first click after each showAdv reaches the lifecycle. Later clicks are
                // only logged and recorded.
                if (!isAdvClicked) {
                    isAdvClicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                ULLog.i(TAG, "onAdShow");
                // Only logged and recorded, because the show lifecycle events come from showBanner
                // instead.
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onAdShow", getArg()));

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                String errorMsg = "code=" + code + ";msg:" + msg;
                ULLog.i(TAG, "onRenderFail:" + errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onRenderFail", getArg(), errorMsg));
                // Unlike load failures, this path does not hide the container. It also adds to the
                // fail count instead of making a request-failed lifecycle call.
                onLoadFailMsg = errorMsg;
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                reLoadAdv();
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                ULLog.i(TAG, "onRenderSuccess");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onRenderSuccess", getArg()));
                // State 1 marks the banner ready. The view goes into the container but stays
                // hidden if loadAdv hid it, until showAdv makes it visible.
                setPreLoadState(1);
                // Old views are removed first, so the container holds exactly one banner view.
                mBannerContainer.removeAllViews();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mBannerContainer.addView(view, layoutParams);
            }
        });
        //dislike设置
        nativeExpressAd.setDislikeCallback(NorroViaManager.getGameActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
                ULLog.i(TAG, "onShow");
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                ULLog.i(TAG, "onSelected:" + position + "; " + value);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "onSelected", getArg()));
                // After a dislike, the banner view is removed, the object is marked closed, a new
                // preload starts and the close is reported.
                if (mBannerContainer != null) {
                    mBannerContainer.removeAllViews();
                }
                setOpened(false);
                preLoadAdv();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onCancel() {
                ULLog.i(TAG, "onCancel");
            }
        });

        //设置下载监听（交互类型4为下载类广告）
        if (nativeExpressAd.getInteractionType() == 4) {
            // This listener is attached only for interaction type 4, so other ads get no download
            // callbacks.
            nativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    ULLog.i(TAG, "onIdle");
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadActive");
                    // Records that download progress was seen, and a pause clears the flag again.
                    if (!mHasShowBannerDownloadActive) {
                        mHasShowBannerDownloadActive = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadPaused");
                    // Paused and failed downloads show a toast to the player, while the other
                    // download states are only logged.
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载暂停，点击图片继续");
                    mHasShowBannerDownloadActive = false;
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadFailed");
                    ULTool.showToast(NorroViaManager.getGameActivity(), "下载失败，点击图片重新下载");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    ULLog.i(TAG, "onInstalled");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    ULLog.i(TAG, "onDownloadFinished");
                }
            });
        }
        // The render result is delivered to onRenderSuccess or onRenderFail in the listener set
        // above.
        nativeExpressAd.render();
    }
}
