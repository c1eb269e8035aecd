package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 广告对象基类：一个广告商的一种广告的一个参数
 */
public abstract class ULAdvObjectBase extends ULModuleBase {
    private static final int RELOAD_MAX_FAIL_COUNT = 3;
    private static final long RELOAD_DELAY = 5000;

    private final String arg;
    private final String advType;
    private final String advKey;
    private String statisticsAdvertiser = "";
    private String statisticsType;
    private boolean opened = false;
    private JsonObject showData;

    protected boolean initState = false;
    protected boolean isInit = false;
    // 1: 加载成功 2: 加载中 3: 加载失败
    protected int preLoadState = 0;
    protected String onLoadFailMsg = "";

    public ULAdvObjectBase(String arg, String advType, String advKey) {
        this.arg = arg;
        this.advType = advType;
        this.advKey = advKey;
        this.statisticsType = advType;
    }

    public abstract String getMainClassName();

    protected abstract void initAdv();

    protected abstract void loadAdv();

    protected abstract void receiveSetVersion();

    protected abstract void receiveMainActivityCreate();

    public abstract void receiveInitState(boolean state);

    public abstract void showAdv(JsonObject showData);

    public abstract void closeAdv(JsonValue data);

    public String getArg() {
        return arg;
    }

    public String getAdvKey() {
        return advKey;
    }

    public String getAdvType() {
        return advType;
    }

    public void setStatisticsAdvertiser(String advertiser) {
        statisticsAdvertiser = advertiser;
    }

    public void setStatisticsType(String type) {
        statisticsType = type;
    }

    public void setPreLoadState(int state) {
        preLoadState = state;
    }

    public void preLoadAdv() {
        setPreLoadState(2);
        ULAdvManager.onAdvObjectLifeCycleRequest(advKey);
        loadAdv();
    }

    /**
     * 失败次数未超限时，延时后重新加载
     */
    public void reLoadAdv() {
        if (ULAdvManager.getAdvFailCount(advKey) >= RELOAD_MAX_FAIL_COUNT) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                preLoadAdv();
            }
        }, RELOAD_DELAY);
    }

    public void dispatchFailMsgToMc(String eventName, String msg) {
        ULEventDispatcher.getInstance().dispatchEventWith(eventName, msg);
    }

    public void advSkip(JsonObject showData, String msg) {
        ULAdvManager.onAdvObjectLifeCycleSkip(advKey, msg, showData);
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setShowData(JsonObject showData) {
        this.showData = showData;
    }

    public JsonObject getShowData() {
        return showData;
    }

    public void receiveMainClassInitState(boolean state) {
        receiveInitState(state);
    }

    public void statisticVideoPlayStart() {
        statisticVideoPlay("start");
    }

    public void statisticVideoPlayComplete() {
        statisticVideoPlay("complete");
    }

    private void statisticVideoPlay(String state) {
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                ULTool.getStrArray("3", statisticsAdvertiser, statisticsType, arg, state));
    }
}
