/*
 * Shows a full-screen splash ad from the bytedance open ad SDK on the launch splash activity and
 * reports each stage to ULAdvManager. receiveInitState stores the SDK init result and, on success,
 * runs initAdv to pick the ad orientation. showAdv needs both a live splash activity and that init
 * flag. It attaches an empty full-screen container, requests the ad, and on load puts the SDK's
 * splash view into that container. Error, timeout and null-ad results remove the container and
 * report a request failure and then a skip; skip and countdown end report a close and let the
 * splash activity move on.
 */
package cn.norrovia.module.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ULTool;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvXToutiaoSplash extends ULAdvObjectBase {
    private static final String TAG = ULAdvXToutiaoSplash.class.getSimpleName();
    /**
     * Limits click reporting to once per showAdv; it is reset to false just before each ad
     * request.
     */
    private boolean isAdvClicked = false;
    /**
     * Passed as the timeout argument of loadSplashAd when the splash ad is requested.
     */
    private final static int SPLASH_FETCH_TIME = 3000;
    /**
     * Set to 1 for portrait and 2 otherwise by initAdv, then passed to AdSlot.setOrientation.
     */
    private int adOrientation;

    /**
     * A new container is made on each showAdv; removeSplashView detaches it from its parent and
     * sets it to null.
     */
    private FrameLayout mSplashContainer;
    /**
     * Becomes true on the first onDownloadActive callback and goes back to false on onIdle or
     * onDownloadPaused.
     */
    private boolean mHasShowSplashDownloadActive = false;

    @Override
    public String getMainClassName() {
        return ULAdvXToutiao.class.getSimpleName();
    }

    public ULAdvXToutiaoSplash(String arg) {
        // The ad key joins the class name, an underscore and arg, so arg "123" gives
        // "ULAdvXToutiaoSplash_123".
        super(arg, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvXToutiaoSplash.class.getSimpleName(), "_", arg));
        setStatisticsAdvertiser("ULXToutiaoAdv");
    }

    @Override
    protected void initAdv() {
        preLoadState = 1;
        // Only the exact value "portrait" selects 1; a missing key (default "") or any other value
        // selects 2.
        if (ULTool.getMergeJsonConfigString("screen_orientation", "").equals("portrait")) {
            // 竖屏
            adOrientation = 1;
        } else {
            // 横屏
            adOrientation = 2;
        }
    }


    /**
     * Left empty because the ad is requested inside showAdv, not loaded ahead of time.
     */
    @Override
    protected void loadAdv() {
    }

    @Override
    public void showAdv(JsonObject showData) {
        // This check comes before the init check, and it returns without any lifecycle callback,
        // so ULAdvManager hears nothing in this case.
        if (ULSplashActivity.splashActivity == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }

        // Reporting a skip here still gives the manager a result when the SDK is not ready.
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }

        // Stored before the request so that every SDK callback can hand the same data back through
        // getShowData.
        setShowData(showData);
        setOpened(true);

        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());

        // Screen size in pixels is used for the image size, and its dp conversion is used for the
        // express view size.
        int widthPixels = ULTool.getScreenWidth(ULSplashActivity.splashActivity);
        int heightPixels = ULTool.getScreenHeight(ULSplashActivity.splashActivity);
        float expressViewWidth = ULTool.pxToDp(ULSplashActivity.splashActivity, widthPixels);
        float expressViewHeight = ULTool.pxToDp(ULSplashActivity.splashActivity, heightPixels);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(getArg())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(widthPixels, heightPixels)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setOrientation(adOrientation)
                .build();

        // The container is added to the activity before the request. This lets removeSplashView
        // cast and use its parent on every failure path.
        mSplashContainer = new FrameLayout(ULSplashActivity.splashActivity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        ULSplashActivity.splashActivity.addContentView(mSplashContainer, layoutParams);

        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(ULSplashActivity.splashActivity);

        isAdvClicked = false;

        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                // The SDK code is folded into the message, so code 40001 with "x" becomes
                // "code:40001;message:x".
                message = "code:" + code + ";message:" + message;
                ULLog.e(TAG, "onError: " + message);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onError", message, getArg()));
                // Each failure path runs the same steps in the same order: record, remove the
                // container, report request failed, then report skip.
                removeSplashView();
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), message);
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), message, getShowData());
            }

            @Override
            public void onTimeout() {
                ULLog.e(TAG, "onTimeout: 加载超时");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onTimeout", "timeout", getArg()));
                removeSplashView();
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), "timeout");
                ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "timeout", getShowData());
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // A null ad is handled like an error, with "ad is null" as the reason.
                if (ad == null) {
                    ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onSplashAdLoad", "ad is null", getArg()));
                    removeSplashView();
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), "ad is null");
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "ad is null", getShowData());
                    return;
                }
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());

                View view = ad.getSplashView();
                // Clears any earlier child so the container holds only this ad's view.
                mSplashContainer.removeAllViews();
                // 把SplashView添加到ViewGroup中
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                mSplashContainer.addView(view, layoutParams);

                int interactionType = ad.getInteractionType();

                ULLog.e(TAG, "onSplashAdLoad: interactionType:" + interactionType);

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        ULLog.i(TAG, "onAdClicked: ");
                        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdClicked", getArg()));
                        // The SDK may call this more than once, but only the first click per show
                        // reaches ULAdvManager; later clicks are only logged and recorded.
                        if (!isAdvClicked) {
                            isAdvClicked = true;
                            ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        ULLog.i(TAG, "onAdShow: ");
                        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdShow", getArg()));
                        // Marks the splash as shown and then reports both show and success to the
                        // manager with the same message.
                        ULSplashActivity.setSplashShown(true);
                        setOpened(true);
                        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                    }

                    @Override
                    public void onAdSkip() {
                        ULLog.i(TAG, "onAdSkip: ");
                        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdSkip", getArg()));
                        // A skip reports close and always lets the splash activity move on.
                        setOpened(false);
                        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                        ULSplashActivity.calcCanJump(true);
                    }

                    @Override
                    public void onAdTimeOver() {
                        ULLog.i(TAG, "onAdTimeOver: ");
                        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onAdTimeOver", getArg()));
                        setOpened(false);
                        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                        // When the countdown ends, the move-on step runs only if the splash
                        // activity is not paused.
                        if (!ULSplashActivity.isPaused())
                            ULSplashActivity.calcCanJump(true);
                    }
                });

                // 4: 下载类广告
                if (ad.getInteractionType() == 4) {
                    // The listener only logs and toggles mHasShowSplashDownloadActive; it reports
                    // nothing to ULAdvManager.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            ULLog.i(TAG, "onIdle:点击开始下载");
                            mHasShowSplashDownloadActive = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            ULLog.i(TAG, "onDownloadActive:下载中");
                            if (!mHasShowSplashDownloadActive) {
                                mHasShowSplashDownloadActive = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            ULLog.i(TAG, "onDownloadPaused:下载暂停");
                            mHasShowSplashDownloadActive = false;
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            ULLog.i(TAG, "onDownloadFailed:下载失败");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            ULLog.i(TAG, "onDownloadFinished:下载完成");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            ULLog.i(TAG, "onInstalled:安装完成");
                        }
                    });
                }
            }
        }, SPLASH_FETCH_TIME);
    }

    /**
     * Posts the removal to the main looper, so it runs on the UI thread whichever thread the SDK
     * callback used. Because the field is read inside run, and set to null after removal, a second
     * call does nothing.
     */
    private void removeSplashView() {
        /*转换到主线程执行*/
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mSplashContainer != null) {
                    ((ViewGroup) mSplashContainer.getParent()).removeView(mSplashContainer);
                    mSplashContainer = null;
                }
            }
        });
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    public void receiveInitState(boolean initState) {
        // initAdv runs only on success, so adOrientation is set only once the SDK is ready.
        // showAdv refuses to run while initState is false.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue extraResult) {

    }

    @Override
    public void onInitModule() {

    }

    /**
     * This splash object answers no JSON API, RPC or channel-info calls; all three return null.
     */
    @Override
    public String onJsonAPI(String arg) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String arg) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject arg) {
        return null;
    }

    @Override
    public void onDisposeModule() {

    }
}
