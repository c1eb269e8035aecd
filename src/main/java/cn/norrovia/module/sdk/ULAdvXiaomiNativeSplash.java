/*
 * Shows a native splash ad over the splash activity. initAdv must run first, through
 * receiveInitState(true), because it sets nativeManager and registers the item provider. showAdv
 * starts a 3-second timer and asks the shared native manager for an ad item. The load callbacks
 * and the timeout race through the synchronized stopTimer, which returns true just once per
 * started timer, so only one of them reports an outcome. On success the ad is drawn into an
 * inflated layout with a 5-second countdown, and the countdown or the skip button ends by calling
 * ULSplashActivity.calcCanJump(true).
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvINativeItemCallBack;
import cn.norrovia.base.adv.ULAdvINativeItemProvider;
import cn.norrovia.base.adv.ULAdvINativeObjectItem;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeManager;
import cn.norrovia.base.adv.ULAdvNativeResponseDataItem;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.timer.schedule.Job;
import cn.norrovia.utils.timer.schedule.ScheduledManager;
import cn.norrovia.utils.timer.trigger.SimpleTrigger;
import cn.norrovia.utils.timer.trigger.Trigger;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @description: 实现类 原生开屏广告
 */

public class ULAdvXiaomiNativeSplash extends ULAdvXiaomiNativeBase {

    private static final String TAG = "ULAdvXiaomiNativeSplash";
    private Timer splashRequestTimer;//计时器  在指定时间内取消显示直接跳过
    private TimerTask timerTask;//计时器任务
    /**
     * Shared manager from ULAdvXiaomi, assigned in initAdv; showAdv uses it without checking, so
     * it depends on initAdv having run.
     */
    private ULAdvNativeManager nativeManager;

    public ULAdvXiaomiNativeSplash(String param) {
        // The ad key joins the simple class name, an underscore and the param, so param "abc"
        // gives "ULAdvXiaomiNativeSplash_abc".
        super(param, ULAdvManager.typeExp.splash.name(),
                String.format("%s%s%s", ULAdvXiaomiNativeSplash.class.getSimpleName(), "_", param));
    }

    @Override
    public void receiveInitState(boolean initState) {
        this.initState = initState;
        // Only a successful init registers the provider; after a failed init, showAdv reports a
        // skip instead.
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        setPreLoadState(1);
        nativeManager = ULAdvXiaomi.getNativeManager();
        // The provider is bound once per param, so a second instance with the same param reuses
        // the existing binding.
        if (nativeManager.getProviderByParam(getArg()) == null) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvXiaomiNativeItem(activity, param, callBack);
                }
            });
        }
    }

    @Override
    public void showAdv(final JsonObject showData) {
        // With no splash activity the call only logs and returns, and no lifecycle skip is sent.
        if (ULSplashActivity.splashActivity == null) {
            ULLog.e(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (!initState) {
            ULLog.e(TAG, "sdk未初始化，或初始化失败");
            ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "sdk未初始化，或初始化失败", showData);
            return;
        }
        setShowData(showData);
        // The timer is started before the request so that a load slower than 3000 ms is cut off by
        // the timeout path.
        startSplashRequestTimer(showData);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        nativeManager.getAdvItem(ULSplashActivity.splashActivity, getArg(), showData, new ULAdvNativeManager.ULAdvINativeCallBack() {
            @Override
            public void onLoadSuccess(JsonObject showData, String param, ULAdvNativeResponseDataItem dataItem) {
                ULLog.i(TAG, "onLoadSuccess:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getArg()));
                // Returning here leaves the timer running, so its task still reports the skip when
                // it fires.
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // stopTimer is true only if neither the timeout nor another callback has claimed
                // this request yet, so a load arriving after 3 s is not shown.
                if (stopTimer()) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    setOpened(true);
                    showSplashView(ULSplashActivity.splashActivity, dataItem, showData);
                }
            }

            @Override
            public void onLoadFailed(JsonObject showData, String param, String error) {
                ULLog.e(TAG, "onLoadFailed:" + error);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getArg(), error));
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // The failure is reported only when it arrives within the time limit; a late
                // failure is dropped because the timeout already sent its skip.
                if (stopTimer()) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), error, showData);
                }
            }
        });
    }

    private void startSplashRequestTimer(final JsonObject showData) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // If a load callback already stopped the timer, the timeout does nothing.
                if (!stopTimer()) {
                    return;
                }
                // TimerTask runs on the Timer's own thread, so the skip is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "request time is too lang", showData);
                    }
                });
            }
        };
        // First run is at 3000 ms with a 1 ms period, but that first run cancels the timer inside
        // stopTimer, so it does not repeat.
        splashRequestTimer.schedule(timerTask, 3000, 1);
    }

    /**
     * 停止定时器
     */
    private synchronized boolean stopTimer() {
        // Null means the timer was never started or was already claimed by a callback or by the
        // timeout.
        if (splashRequestTimer == null) {
            return false;
        }
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }

    private void showSplashView(final Activity activity, final ULAdvNativeResponseDataItem adDataItem, final JsonObject showData) {
        // The response is cast to MMFeedAd, which throws if the item holds another type.
        final MMFeedAd ad = (MMFeedAd) adDataItem.getResponse();
        final LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Any orientation other than "landscape", including the empty default, selects the
        // portrait layout.
        String orientation = ULTool.GetJsonVal(ULTool.getMergeJsonObjectByCopAndConfig(), "screen_orientation", "");

        boolean landscape = "landscape".equals(orientation);
        View parent = inflater.inflate(CPResourceUtil.getLayoutId(activity, landscape ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait"), null);
        // addContentView lays the ad over the splash activity's current content, filling it
        // through the MATCH_PARENT params.
        activity.addContentView(parent, rl);
        // The field is shared with countDown, which rewrites it on each tick.
        textView = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_time_text"));
        textView.setText("5s");
        countDown();
        TextView skipTextView = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_skip_text"));
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pending countdown tick is cancelled so it cannot trigger a second dismissal
                // after the skip.
                ScheduledManager.getInstance().cancel("countDown");
                onNativeSplashAdDismissedDelay();
            }
        });
        RelativeLayout contentView = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_content_layout"));
        contentView.setVisibility(View.VISIBLE);

        ImageView logoImage = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_logo_image"));
        Glide.with(activity).load(getUrl(ad)).into(logoImage);
        TextView titleView = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_title"));
        titleView.setText(getTitle(ad));
        TextView descView = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_desc"));
        descView.setText(getDesc(ad));

        ULSplashActivity.setSplashShown(true);
        final JsonObject additionalData = new JsonObject();
        additionalData.set("title", getTitle(ad));
        additionalData.set("desc", getDesc(ad));
        additionalData.set("url", getUrl(ad));
        additionalData.set("targetTitle", getTargetTitle(ad));
        additionalData.set("adSource", "");
        // A click on any part of the inflated ad view forwards the click to the item and reports
        // both the click result and the click lifecycle event.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adDataItem.onClick();
                ULAdvManager.responseClickNativeAdvResult(showData, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", additionalData, showData);
            }
        });
        // In module-check mode the ad data is sent through dispatchFailMsgToMc, and the open, show
        // and success reports are not sent.
        if (ULTool.GetJsonValBoolean(showData, "isModuleCheck", false)) {
            dispatchFailMsgToMc("eventShowXiaomiAdvCallBack", additionalData.toString());
        } else {
            ULAdvManager.responseOpenNativeAdvResult(showData, getAdvType(), 1, "加载原生广告数据成功", additionalData);
            ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", showData);
            ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", additionalData, getShowData());
        }
    }

    @Override
    public void onDisposeModule() {
        // nothing is need to do
    }

    /**
     * Starts at 5 and is reset to 5 when a countdown reaches 0, so the next countdown begins from
     * 5 again.
     */
    private int countdownSeconds = 5;
    private TextView textView;


    /**
     * 每秒倒计时一次，倒计时结束后关闭广告
     */
    private void countDown() {
        // Cancelling any pending "countDown" trigger first keeps at most one tick scheduled.
        ScheduledManager.getInstance().cancel("countDown");
        // Each tick fires 1 s later and reschedules itself, so the text goes 5s, 4s, 3s, 2s, 1s,
        // 0s over about five seconds before dismissal.
        Trigger trigger = new SimpleTrigger("countDown", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        countdownSeconds = countdownSeconds - 1;
                        textView.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            countDown();
                        } else {
                            countdownSeconds = 5;

                            // When the splash activity is paused the counter still resets, but no
                            // dismissal happens from this path.
                            if (!ULSplashActivity.isPaused()) {
                                onNativeSplashAdDismissed();
                            }
                        }
                    }
                });

            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    public void onNativeSplashAdDismissed() {
        ULSplashActivity.calcCanJump(true);
    }

    private void onNativeSplashAdDismissedDelay() {
        // The ad is marked not opened at once, while the dismissal itself waits 200 ms and is then
        // posted to the main thread.
        setOpened(false);
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        // Cancelling by the same trigger name first means repeated skip taps leave only one
        // pending dismissal.
        Trigger trigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(trigger);
    }

    @Override
    protected void receiveMainActivityCreate() {
        // nothing is need to do
    }

    @Override
    protected void receiveSetVersion() {
        // nothing is need to do
    }
}
