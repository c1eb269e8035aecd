/*
 * Shows a native ad as a full-screen overlay on the splash activity and then lets the splash move
 * on. receiveInitState calls initAdv, which registers an item provider with the shared native
 * manager. showAdv starts a 3-second timeout and requests an ad item; the load callbacks and the
 * timeout race through the synchronized stopTimer, and only the first caller acts. After a
 * successful load, showSplashView fills in the overlay and starts a 5-second countdown, and both
 * the countdown and the skip button end in calcCanJump. The timer fields, countdownSeconds and
 * textView are shared across these callbacks.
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
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.eclipsesource.json.JsonObject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ULAdvXToutiaoNativeSplash extends ULAdvXToutiaoNativeBase {
    private static final String TAG = "ULAdvXToutiaoNativeSplash";
    /**
     * The timer and its task are non-null only while a request is pending, and stopTimer uses
     * their presence as a one-shot flag.
     */
    private Timer splashRequestTimer;
    private TimerTask timerTask;
    private ULAdvNativeManager nativeManager;
    /**
     * Decremented once per second by countDown and set back to 5 at zero, so a later showing
     * counts down from 5 again.
     */
    private int countdownSeconds = 5;
    /**
     * Assigned in showSplashView before countDown is started, because every countdown tick writes
     * to it.
     */
    private TextView textView;

    /**
     * The third argument is the class's simple name, an underscore and arg; for arg "123" that
     * gives "ULAdvXToutiaoNativeSplash_123".
     */
    public ULAdvXToutiaoNativeSplash(String arg) {
        super(arg, ULAdvManager.typeExp.splash.name(), String.format("%s%s%s", ULAdvXToutiaoNativeSplash.class.getSimpleName(), "_", arg));
    }


    @Override
    public void receiveInitState(boolean initState) {
        // showAdv checks this flag and skips the ad when it is false.
        this.initState = initState;
        if (initState) {
            initAdv();
        }
    }

    @Override
    protected void initAdv() {
        setPreLoadState(1);
        nativeManager = ULAdvXToutiao.getNativeManager();
        // The provider is bound only once per arg, so repeated initialisation keeps the existing
        // binding; each request then builds a new ULAdvXToutiaoNativeItem.
        if (nativeManager.getProviderByParam(getArg()) == null) {
            nativeManager.bindNativeObjectItem(getArg(), new ULAdvINativeItemProvider() {
                @Override
                public ULAdvINativeObjectItem getItem(Activity activity, String param, ULAdvINativeItemCallBack callBack) {
                    return new ULAdvXToutiaoNativeItem(activity, param, callBack);
                }
            });
        }
    }

    /**
     * @param showData 展示广告的数据包
     */
    @Override
    public void showAdv(final JsonObject showData) {
        // This returns without any lifecycle callback, unlike the uninitialised case below.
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
        //启动计时器
        startSplashRequestTimer(showData);
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        nativeManager.getAdvItem(ULSplashActivity.splashActivity, getArg(), showData, new ULAdvNativeManager.ULAdvINativeCallBack() {

            @Override
            public void onLoadSuccess(JsonObject showData, String param, final ULAdvNativeResponseDataItem responseDataItem) {
                ULLog.i(TAG, "onLoadSuccess:" + param);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadSuccess", getArg()));
                // The callback can arrive after the splash activity has been released, and then it
                // is ignored.
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // If the timeout already fired and reported a skip, stopTimer returns false and
                // this late ad is dropped unshown.
                if (stopTimer()) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    setOpened(true);
                    showSplashView(ULSplashActivity.splashActivity, responseDataItem, showData);
                }
            }

            @Override
            public void onLoadFailed(JsonObject showData, String param, String errorMsg) {
                ULLog.e(TAG, "onLoadFailed:" + errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", "onLoadFailed", getArg(), errorMsg));
                if (ULSplashActivity.splashActivity == null) {
                    return;
                }
                // As with success, the failure is reported only if it beats the timeout.
                if (stopTimer()) {
                    ULLog.d(TAG, "定时任务内有回调，取消定时");
                    ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), errorMsg, showData);
                }
            }

        });
    }


    /**
     * 请求超过3s仍未回调时，跳过开屏
     *
     * @param showData 数据包
     */
    private void startSplashRequestTimer(final JsonObject showData) {
        ULLog.i(TAG, "startSplashRequestTimer: 启动一个定时");
        splashRequestTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                ULLog.i(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // A false result means a load callback already stopped the timer, so nothing is
                // reported twice.
                if (!stopTimer()) {
                    return;
                }
                // Timer runs its task on a background thread, so the skip report is posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ULAdvManager.onAdvObjectLifeCycleSkip(getAdvKey(), "request time is too lang", showData);
                    }
                });
            }
        };
        // The 1 ms period does not repeat the skip, because the first run cancels this timer
        // through stopTimer.
        splashRequestTimer.schedule(timerTask, 3000, 1L);
    }

    /**
     * Synchronized so that the timer thread and a load callback cannot both get true; the first
     * caller cancels and clears the fields, and every later call returns false.
     */
    private synchronized boolean stopTimer() {
        if (splashRequestTimer == null) {
            return false;
        }
        splashRequestTimer.cancel();
        timerTask.cancel();
        splashRequestTimer = null;
        timerTask = null;
        return true;
    }

    private void showSplashView(final Activity activity, final ULAdvNativeResponseDataItem responseDataItem, final JsonObject showData) {
        // The cast requires the manager to hand back the native SDK's TTNativeAd as the response
        // object.
        final TTNativeAd response = (TTNativeAd) responseDataItem.getResponse();

        LayoutInflater inflater = LayoutInflater.from(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        JsonObject config = ULTool.getMergeJsonObjectByCopAndConfig();
        String jsonVal = ULTool.GetJsonVal(config, "screen_orientation", "");
        // Any other orientation value, including a missing one, selects the portrait layout.
        String layout = "landscape".equals(jsonVal) ? "ul_native_splash_layout_landscape" : "ul_native_splash_layout_portrait";
        final View layoutView = inflater.inflate(CPResourceUtil.getLayoutId(activity, layout), null);
        // addContentView lays the ad over the activity's existing content rather than replacing
        // it.
        activity.addContentView(layoutView, lp);
        textView = activity.findViewById(CPResourceUtil.getId(activity, "ul_native_time_text"));
        // The initial "5s" matches countdownSeconds, whose first tick shows "4s".
        textView.setText("5s");
        countDown();//倒计时

        activity.findViewById(CPResourceUtil.getId(activity, "ul_native_skip_text")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pending countdown is cancelled first so that it cannot also trigger a
                // dismissal.
                ScheduledManager.getInstance().cancel("countDown");
                onNativeSplashAdDismissedDelay();
            }
        });

        // These lookups go through ULSplashActivity.splashActivity, which onLoadSuccess passed in
        // as activity.
        RelativeLayout nativeSplashLayout = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_content_layout"));
        nativeSplashLayout.setVisibility(View.VISIBLE);
        ImageView imageView = ULSplashActivity.splashActivity.findViewById(CPResourceUtil.getId(ULSplashActivity.splashActivity, "ul_native_logo_image"));
        Glide.with(activity).load(getUrl(response)).into(imageView);
        ((TextView) activity.findViewById(CPResourceUtil.getId(activity, "ul_native_title"))).setText(getTitle(response));
        ((TextView) activity.findViewById(CPResourceUtil.getId(activity, "ul_native_desc"))).setText(getDesc(response));
        ULSplashActivity.setSplashShown(true);
        // The same ad fields feed both the click report and the show/success reports; adSource is
        // always empty.
        final JsonObject jsonObject = new JsonObject();
        jsonObject.set("title", getTitle(response));
        jsonObject.set("desc", getDesc(response));
        jsonObject.set("url", getUrl(response));
        jsonObject.set("targetTitle", getTargetTitle(response));
        jsonObject.set("adSource", "");
        // A tap anywhere on the overlay is forwarded to the response item and reported with result
        // code 1.
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                responseDataItem.onClick();
                ULAdvManager.responseClickNativeAdvResult(showData, 1, "点击成功");
                ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击", jsonObject, showData);
            }
        });
        // With isModuleCheck set, the JSON goes to dispatchFailMsgToMc, and the open, show and
        // success callbacks are not fired.
        if (ULTool.GetJsonValBoolean(showData, "isModuleCheck", false)) {
            dispatchFailMsgToMc("eventShowToutiaoAdvCallBack", jsonObject.toString());
        } else {
            //展示广告
            ULAdvManager.responseOpenNativeAdvResult(showData, getAdvType(), 1, "加载原生广告数据成功", jsonObject);
            ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
            ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", jsonObject, getShowData());
        }

    }

    /**
     * 切换时间
     */
    private void countDown() {
        // Cancelling the named trigger keeps only one countdown chain alive when countDown is
        // started again.
        ScheduledManager.getInstance().cancel("countDown");
        // A one-shot trigger fires after 1000 ms, and each tick schedules the next one; starting
        // from 5, the chain shows 4, 3, 2, 1 and 0, reaching zero after about 5 seconds.
        SimpleTrigger simpleTrigger = new SimpleTrigger("countDown", new Date(System.currentTimeMillis() + 1000), new Job() {
            @Override
            public void execute(Trigger trigger) {
                // The job hops to the main looper because it changes countdownSeconds and the
                // TextView.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        countdownSeconds--;
                        textView.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            countDown();
                        } else {
                            countdownSeconds = 5;
                            // While the splash activity is paused, the countdown still resets but
                            // does not dismiss.
                            if (!ULSplashActivity.isPaused()) {
                                onNativeSplashAdDismissed();
                            }
                        }
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(simpleTrigger);
    }

    public void onNativeSplashAdDismissed() {
        // Both the countdown and the skip path end here, passing true to calcCanJump.
        ULSplashActivity.calcCanJump(true);
    }


    /**
     * 为了告知页面，广告已经关闭，延迟处理
     */
    private void onNativeSplashAdDismissedDelay() {
        // The opened flag is cleared right away, while the dismissal itself follows 200 ms later
        // on the main thread.
        setOpened(false);
        // Cancelling by name means repeated skip taps leave only one delayed dismissal pending.
        ScheduledManager.getInstance().cancel("onNativeSplashAdDismissedDelay");
        SimpleTrigger simpleTrigger = new SimpleTrigger("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new Job() {
            @Override
            public void execute(Trigger trigger) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNativeSplashAdDismissed();
                    }
                });
            }
        });
        ScheduledManager.getInstance().schedule(simpleTrigger);
    }

    /**
     * These lifecycle hooks are intentionally left empty for the splash type.
     */
    @Override
    public void onDisposeModule() {

    }

    @Override
    protected void receiveSetVersion() {

    }

    @Override
    protected void receiveMainActivityCreate() {

    }


}
