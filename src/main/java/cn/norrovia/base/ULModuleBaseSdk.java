package cn.norrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * 渠道模块基类：支付、退出、登录次数与强制登录
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {
    public static final int PAY_PRIORITY_CHANNEL = 100;
    public static final int EXIT_PRIORITY_CHANNEL = 100;

    public enum payState {paySuccess, payFailed, payCancel}

    public enum exitState {exitConfirm}

    public enum sortLoopLevel {high, normal, low}

    public static class ULPriority {
        private int payPriority = 0;
        private int exitPriority = 0;

        public void setPayPriority(int priority) {
            payPriority = priority;
        }

        public int getPayPriority() {
            return payPriority;
        }

        public void setExitPriority(int priority) {
            exitPriority = priority;
        }

        public int getExitPriority() {
            return exitPriority;
        }
    }

    public final ULPriority ulPriority = new ULPriority();
    private int loginCount = 0;

    public abstract void onOpenMoreGame(JsonValue parms);

    public abstract String getChannelPayInfoObjKey();

    public abstract void onOpenPay(JsonValue parms);

    public abstract void onExitGame(JsonValue parms);

    public abstract sortLoopLevel getSortLevel();

    public abstract void onPayResult(payState state);

    public abstract void onExitGameResult(exitState state);

    public static JsonObject getPayInfoObj(String key) {
        return ULTool.GetJsonValObject(ULTool.getMergeJsonObjectByCopAndConfig(), key, null);
    }

    public void payResult(payState state, JsonObject params, boolean isStopDispatch) {
        onPayResult(state);
        String payId = ULTool.GetJsonVal(params, "payId", "");
        JsonObject result = new JsonObject();
        switch (state) {
            case paySuccess:
                result.add("code", 1).add("msg", "支付成功");
                JsonObject payInfo = ULTool.GetJsonValObject(getPayInfoObj(getChannelPayInfoObjKey()), payId, null);
                float price = Float.parseFloat(ULTool.GetJsonVal(payInfo, "price", "0")) / 100.0f;
                ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                        ULTool.getStrArray("2", getClass().getSimpleName(), "", String.valueOf(price), "success"));
                break;
            case payCancel:
                result.add("code", 3).add("msg", "支付取消");
                break;
            default:
                result.add("code", 2).add("msg", "支付失败");
                break;
        }
        result.add("payId", payId);
        result.add("userData", ULTool.GetJsonVal(params, "userData", ""));
        if (!isStopDispatch) {
            NorroViaManager.JsonRpcCall("/c/payResult", result);
        }
    }

    public void exitGameResult(exitState state, JsonValue parms) {
        onExitGameResult(state);
        NorroViaManager.JsonRpcCall("/c/exitGameResult", new JsonObject().add("code", 1));
        Activity gameActivity = NorroViaManager.getGameActivity();
        if (gameActivity != null) {
            gameActivity.finish();
        }
    }

    public boolean isCanLogin() {
        return loginCount < ULTool.getMergeJsonConfigInt("i_sdk_login_max_count", 3);
    }

    public void updateLoginCount() {
        loginCount++;
    }

    public boolean isForceLogin() {
        return ULTool.getMergeJsonConfigInt("i_sdk_force_login", 0) == 1;
    }

    public void showForceLoginMsg(Activity activity, DialogInterface.OnClickListener confirmListener,
                                  DialogInterface.OnClickListener exitListener) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("需要登录后才能继续游戏")
                .setCancelable(false)
                .setPositiveButton("重新登录", confirmListener)
                .setNegativeButton("退出游戏", exitListener)
                .show();
    }
}
