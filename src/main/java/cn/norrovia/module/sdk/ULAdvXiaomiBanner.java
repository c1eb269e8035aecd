/*
 * Wraps a Xiaomi mediation banner as an ad object driven by the base ad framework. initAdv creates
 * one static full-screen RelativeLayout overlay on the game activity. It then adds a
 * bottom-centred FrameLayout container, builds the MMAdBanner and both listeners, and requests a
 * preload. The load listener keeps the first loaded ad and sets preLoadState to 1 on success or 3
 * on failure. showAdv either calls show on a fresh ad or unhides the already rendered container.
 * Dismissal, render failure and load error clear the container, drop the ad and request another
 * load.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

/**
 * Xiaomi 横幅广告
 */
public class ULAdvXiaomiBanner extends ULAdvObjectBase {
    private final static String TAG = ULAdvXiaomiBanner.class.getSimpleName();
    private FrameLayout bannerContainer;
    private MMBannerAd mmBannerAd;
    /**
     * Static, so every banner instance shares one overlay, and it is added to the activity only
     * the first time initAdv runs in any instance.
     */
    private static RelativeLayout bannerRoot;
    private MMAdBanner mmAdBanner;
    private MMAdConfig adConfig;
    private MMAdBanner.BannerAdListener adListener;
    private MMBannerAd.AdBannerActionListener actionListener;
    /**
     * Reset to false on each successful show, so onAdClicked reports at most one click per
     * showing.
     */
    private boolean clicked = false;
    /**
     * True from a successful load until the next show; it decides whether showAdv calls show on
     * the SDK ad or only unhides a container that is already rendered.
     */
    private boolean isNewBanner = false;

    public ULAdvXiaomiBanner(final String adId) {
        // The third argument joins the class name and id, so adId "123" gives
        // "ULAdvXiaomiBanner_123".
        super(adId, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvXiaomiBanner.class.getSimpleName(), "_", adId));
        setStatisticsAdvertiser("ULXiaomiAdv");
    }

    @Override
    public String getMainClassName() {
        return ULAdvXiaomi.class.getSimpleName();
    }

    @Override
    public void onInitModule() {
    }

    @Override
    protected void initAdv() {
        final Activity mainActivity = NorroViaManager.getGameActivity();
        if (mainActivity == null) {
            return;
        }

        if (!initState) {
            return;
        }

        // isInit is set before any view or SDK object is built, so later calls, such as those from
        // receiveSetVersion and receiveInitState, return early.
        if (isInit) {
            return;
        }
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));

        if (bannerRoot == null) {
            bannerRoot = new RelativeLayout(mainActivity);
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mainActivity.addContentView(bannerRoot, rlp);
        }

        mmAdBanner = new MMAdBanner(mainActivity, getArg());
        mmAdBanner.onCreate();
        adListener = new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> adList) {
                ULLog.i(TAG, "onBannerAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onBannerAdLoaded", getArg()));
                // Only the first ad in the list is used; a null or empty list is handled like a
                // failure, with preLoadState 3 and a failed-request event.
                if (adList != null && adList.size() > 0) {
                    mmBannerAd = adList.get(0);
                    // State 1 lets showAdv get past its loading (2) and failed (3) checks.
                    setPreLoadState(1);
                    ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                    isNewBanner = true;
                } else {
                    onLoadFailMsg = "ad list is empty";
                    dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
                    setPreLoadState(3);
                    ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), onLoadFailMsg);
                }

            }

            @Override
            public void onBannerAdLoadError(MMAdError adError) {
                String error = adError.toString();
                ULLog.e(TAG, "onBannerAdLoadError:" + error);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onBannerAdLoadError", getArg(), error));
                onLoadFailMsg = error;
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), error);
                setPreLoadState(3);

                // Clears any rendered views and the ad reference before asking the base class to
                // load again.
                removeBanner();
                reLoadAdv();
            }
        };

        actionListener = new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                ULLog.i(TAG, "onAdShow");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdShow", getArg()));

            }

            @Override
            public void onAdClicked() {
                ULLog.i(TAG, "onAdClicked");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClicked", getArg()));
                // The SDK may report several clicks per showing; only the first is forwarded until
                // showAdv resets the flag.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }

            }

            @Override
            public void onAdDismissed() {
                ULLog.i(TAG, "onAdDismissed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdDismissed", getArg()));
                // After dismissal the views and ad are dropped and a new preload starts, so the
                // next showAdv finds a fresh ad rather than the closed one.
                removeBanner();
                setOpened(false);
                preLoadAdv();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }

            @Override
            public void onAdRenderFail(int code, String msg) {
                String failMsg = String.format("onAdRenderFail:code=%s;msg=%s", code, msg);
                ULLog.e(TAG, failMsg);
                dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", failMsg);
                // Reports the skip against the data of the current showing, stored by showAdv
                // through setShowData.
                advSkip(getShowData(), failMsg);

                removeBanner();
                setOpened(false);
                preLoadAdv();
            }
        };


        addContainerToRoot(mainActivity);
        preLoadAdv();
    }

    /**
     * add view to root view
     */
    private void addContainerToRoot(Activity activity) {
        bannerContainer = new FrameLayout(activity);

        RelativeLayout.LayoutParams params;

        if (ULTool.isLandscape(activity)) {//横屏
            params = new RelativeLayout.LayoutParams(ULTool.getScreenWidth(activity) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerContainer.setVisibility(View.VISIBLE);
        bannerRoot.addView(bannerContainer, params);
    }

    /**
     * 关闭广告
     */
    private void hideBanner() {
        // Only hides the container; the rendered view and mmBannerAd are kept, so a later showAdv
        // can unhide them through showBanner without a new load.
        if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 展示广告
     */
    private void showBanner() {
        // Serves a re-show of an ad already rendered in the container, so it reports the show and
        // success events itself and makes no SDK show call.
        bannerRoot.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        setOpened(true);
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
    }

    /**
     * 清除多余view并释放banner引用
     */
    private void removeBanner() {
        // The activity must be non-null here. Both clearing steps run on the UI thread because
        // they touch views, so mmBannerAd is nulled only when the posted runnable executes.
        final Activity mainActivity = NorroViaManager.getGameActivity();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }

                if (mmBannerAd != null) {
                    mmBannerAd = null;
                }
            }
        });
    }

    @Override
    protected void loadAdv() {
        // A new config is built on each load and points the SDK at bannerContainer, so
        // addContainerToRoot must have run first; results arrive in adListener. The image is
        // 640x320 and the view 360x54.
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.setBannerContainer(bannerContainer);
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        adConfig.viewWidth = 360;
        adConfig.viewHeight = 54;
        adConfig.setBannerActivity(NorroViaManager.getGameActivity());
        mmAdBanner.load(adConfig, adListener);
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public void receiveInitState(boolean state) {
        // The flag is stored even when false, so a later initAdv call stays blocked until a true
        // state arrives.
        this.initState = state;
        if (state) {
            initAdv();
        }
    }

    @Override
    public String onJsonAPI(String msg) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String params) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public void showAdv(JsonObject jArg) {
        // Checks run in a fixed order: not initialised, then still loading (2), then load failed
        // (3). Each one reports a skip and returns before any show state changes.
        if (!isInit) {
            String msg = "广告对象还未创建，初始化还未完成,无法展示广告";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", msg);
            advSkip(jArg, msg);
            return;
        }

        // 2: 加载中
        if (preLoadState == 2) {
            String msg = "广告加载中,跳过展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", msg);
            advSkip(jArg, msg);
            return;
        }

        // 3: 加载失败
        if (preLoadState == 3) {
            String msg = "广告未加载就绪,直接跳过当前广告展示";
            ULLog.e(TAG, msg);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
            advSkip(jArg, onLoadFailMsg);
            // The retry re-requests a preload when the SDK object and container exist, and
            // otherwise reruns initAdv, which returns early if isInit is already set.
            if (mmAdBanner != null && bannerContainer != null) {
                preLoadAdv();
            } else {
                initAdv();
            }
            return;
        }
        setShowData(jArg);
        // Cleared per showing so this show's first click is counted.
        clicked = false;
        setOpened(true);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));

        // 将预加载的广告铺设到界面
        bannerRoot.bringToFront();
        if (mmBannerAd != null) {
            // A fresh ad is shown through the SDK with actionListener attached, after the show and
            // success events are reported; clearing isNewBanner means the next showAdv for the
            // same ad only unhides it.
            if (isNewBanner) {
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                mmBannerAd.show(actionListener);
            } else {
                showBanner();
            }
            isNewBanner = false;
        } else {
            // preLoadState allowed the show but no ad reference exists, for example after
            // removeBanner, so the show is undone and a new preload is requested.
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            advSkip(getShowData(), onLoadFailMsg);
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", onLoadFailMsg);
            preLoadAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue arg) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        // Hides instead of removing, so the same ad can be shown again; the close events go to the
        // manager with the stored show data.
        hideBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(arg, 1, "关闭广告");
    }

    @Override
    public void onDisposeModule() {
        // The view cleanup is queued on the UI thread, while the SDK ad is destroyed, and the SDK
        // objects and listeners are released, only when mmBannerAd is still non-null at this
        // point.
        removeBanner();
        if (mmBannerAd != null) {
            mmBannerAd.destroy();
            mmBannerAd = null;
            mmAdBanner = null;
            adListener = null;
            actionListener = null;
        }
    }

}
