/*
 * Connects a game's pay, login and exit requests to the Xiaomi game center SDK through
 * MiCommplatform. Pay requests arrive as events, run on the main thread and need a logged-in uid.
 * If there is no uid, the request is parked in static fields and login starts, and a successful
 * login replays it. Each order is written to a shared-preferences cache under its generated order
 * id before the SDK pay call, and is removed when the SDK reports success or cancel. After a login
 * with no pay in flight, every cached order is queried, and those reported paid are sent as
 * reissued and dropped from the cache.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import java.util.Map;
import java.util.Random;

public class ULXiaomi extends ULModuleBaseSdk
{
    private static final String TAG = "ULXiaomi";
    /**
     * Set when a pay request finds no uid. It makes login() skip the login-count gate and, on
     * success, replay the parked request.
     */
    private static boolean isPayBlocked = false;
    /**
     * Uid from the last successful login. It stays empty until then, and onOpenPay reads empty as
     * not logged in.
     */
    private static String userUid = "";
    /**
     * Params of the pay in flight, shared by onOpenPay, its SDK callback and login. The pay
     * callback resets it to null after every outcome.
     */
    private static JsonObject mPayParams = null;
    /**
     * Name of the shared-preferences file for the pending-order cache. Each key is a cpOrderNumber
     * and each value is the pay params as JSON text.
     */
    private static final String PAY_SHARED_NAME = "payCacheInfo";
    /**
     * Copied from the request's isStopDispatch flag and passed to every payResult call for that
     * order.
     */
    private boolean isStopDispatch = false;
    private static final String NOT_LOGGED_IN_UID = "";

    @Override
    public void onInitModule()
    {
        ULLog.i(TAG, "onInitModule");
        ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
        ulPriority.setExitPriority(EXIT_PRIORITY_CHANNEL);
        // Registers three listeners, each at priority -1.
        addListener();
    }

    private void addListener()
    {
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack()
        {
            @Override
            public void callEvent(ULEvent event)
            {
                // Stops further propagation so no later listener also handles this pay request.
                event.stopImmediatePropagation();
                onOpenPay((JsonValue)event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventOpenXiaomiPay", -1, new ULEvent.EventCallBack()
        {
            @Override
            public void callEvent(ULEvent event)
            {
                event.stopImmediatePropagation();
                onOpenPay((JsonValue)event.data);
            }
        });

        ULEventDispatcher.getInstance().addEventListener("eventSetVersion", -1, new ULEvent.EventCallBack()
        {
            @Override
            public void callEvent(ULEvent event)
            {
                // Receiving eventSetVersion is what starts the first login.
                login();
            }
        });
    }

    @Override
    public void onDisposeModule()
    {
        ULLog.e(TAG, "onDisposeModule");
    }

    @Override
    public void onOpenMoreGame(JsonValue parms)
    {

    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonClientChannelInfo)
    {
        // Merges the Xiaomi pay info stored under getChannelPayInfoObjKey into the client's
        // payInfo, passing false to mergeJson, or installs it as payInfo when the client has none.
        // The passed object is edited in place and the method returns null.
        JsonObject payInfo = ULTool.GetJsonValObject(jsonClientChannelInfo, "payInfo", null);
        if (payInfo != null)
            jsonClientChannelInfo.set("payInfo", ULTool.mergeJson(payInfo,getPayInfoObj(getChannelPayInfoObjKey()),false));
        else if (getPayInfoObj(getChannelPayInfoObjKey()) != null) {
            jsonClientChannelInfo.set("payInfo", getPayInfoObj(getChannelPayInfoObjKey()));
        }
        jsonClientChannelInfo.set("isThirdExit", true);
        return null;
    }

    @Override
    public String getChannelPayInfoObjKey()
    {
        return "o_sdk_pay_xiaomi_pay_info";
    }

    @Override
    public void onOpenPay(final JsonValue parms)
    {
        if (parms == null)
            return;
        // All pay work, including the SDK pay call, is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mPayParams =  parms.asObject();
                // The request must carry payId: get returns null for a missing key, and asString
                // on null throws.
                String payId = mPayParams.get("payId").asString();//本次充值对应的档位Id
                JsonObject payInfo = ULTool.GetJsonValObject(ULModuleBaseSdk.getPayInfoObj(getChannelPayInfoObjKey()), payId, null);
                String price = ULTool.GetJsonVal(payInfo,"price","100");
                // Not logged in: the params are already parked in mPayParams, so flag the pay as
                // blocked and log in. On success, login calls onOpenPay again with the same
                // params.
                if (NOT_LOGGED_IN_UID.equals(userUid))
                {
                    isPayBlocked = true;
                    login();
                    return;
                }
                String productCode = ULTool.GetJsonVal(payInfo,"payCode","");
                Random random = new Random();
                // Order id is the current millis, an underscore and a random int that may be
                // negative, for example "12345_-678".
                String cpOrderNumber = System.currentTimeMillis() + "_" + random.nextInt();//Game generate by itself
                MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setCpOrderId(cpOrderNumber);
                miBuyInfo.setProductCode(productCode);
                miBuyInfo.setCount(1);
                isStopDispatch = ULTool.GetJsonValBoolean(mPayParams, "isStopDispatch", false);
                // Cached before the SDK call, so an order whose result is lost can be found by
                // queryOrderStatus after the next login.
                savePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber, mPayParams.toString());
                MiCommplatform.getInstance().miUniPay(NorroViaManager.getGameActivity(), miBuyInfo, new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int code) 
                    {
                        ULLog.i(TAG, "code=" + code);
                        // Codes 0 and -18004 finish the order and drop its cache entry. Code
                        // -18006 sends code 0 with a wait message to /c/payResult without calling
                        // payResult, and keeps the entry for a later query. Code -18003 and all
                        // other codes report failure plus eventOpenXiaomiPayCallBack with the code
                        // text, and also keep the entry.
                        switch (code) {
                            case 0:
                                payResult(payState.paySuccess, mPayParams, isStopDispatch);
                                removePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber);
                                break;
                            case -18004:
                                payResult(payState.payCancel, mPayParams, isStopDispatch);
                                removePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber);
                                break;
                            case -18006:
                                String mPayId = ULTool.GetJsonVal(mPayParams, "payId", "");
                                String mUserData = ULTool.GetJsonVal(mPayParams, "userData", "");
                                JsonObject jsonCode = new JsonObject();
                                jsonCode.add("code", 0);        // 支付中，稍等
                                jsonCode.add("msg", "支付中,请耐心等待");
                                jsonCode.add("payId", mPayId);
                                jsonCode.add("userData", mUserData);
                                NorroViaManager.JsonRpcCall("/c/payResult", jsonCode);
                                break;
                            case -18003:
                                payResult(payState.payFailed, mPayParams, isStopDispatch);
                                ULEventDispatcher.getInstance().dispatchEventWith("eventOpenXiaomiPayCallBack", "no reason:code="+code);
                                break;
                            default:
                                payResult(payState.payFailed, mPayParams, isStopDispatch);
                                ULEventDispatcher.getInstance().dispatchEventWith("eventOpenXiaomiPayCallBack", "code="+code);
                                break;
                        }
                        // Reset after every outcome. A later login then sees null and runs
                        // queryOrderStatus.
                        mPayParams = null;
                    }
                });
            }
        });
    }

    //显示登录界面
    public void login() {
        String confirmMsg;
        // The isCanLogin gate and the login counter apply only to logins not triggered by a
        // blocked pay.
        if( !isPayBlocked )
        {
            if( !isCanLogin() )
                return;
            updateLoginCount();
        }
        // Handlers for the forced-login dialog. Confirm retries login, and exit confirms game exit
        // with null params.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                login();
            }
        };
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                exitGameResult(exitState.exitConfirm,null);

            }

        };
        confirmMsg="登陆时间可能稍长，请耐心等待，不要做其他操作";
        ULTool.showToast(NorroViaManager.getGameActivity(), confirmMsg);
        MiCommplatform.getInstance().miLogin(NorroViaManager.getGameActivity(), new OnLoginProcessListener() {
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                ULLog.i(TAG, "finishLoginProcess:code=" + code);
                // Tells the game activity it has focus again once the SDK login returns.
                NorroViaManager.getGameActivity().onWindowFocusChanged(true);
                String result;
                switch (code) 
                {
                    case 0://登陆成功
                        result = "登陆成功";
                        String nikeName = accountInfo.getNikename();       //获取用户的登陆后的昵称
                        ULLog.i(TAG, "nikeName:" + nikeName);
                        // The uid is stored here and passed to the manager as the channel user id.
                        // This makes later onOpenPay calls proceed.
                        userUid = accountInfo.getUid();//获取用户的登陆的UID
                        ULLog.i(TAG, "uid:" + userUid);
                        NorroViaManager.setChannelUserId(userUid);
                        // Replays the parked pay. onOpenPay only posts a Runnable, so mPayParams
                        // is still non-null at the next check and the order query is skipped for
                        // this login.
                        if( isPayBlocked )
                        {
                            isPayBlocked = false;
                            onOpenPay(mPayParams);
                        }
                        if (mPayParams == null)
                            queryOrderStatus();
                        break;
                    case -12://取消登陆
                        result = "登陆取消";
                        // A cancelled or failed login shows the forced-login dialog only when
                        // isForceLogin is true.
                        if (isForceLogin())
                            showForceLoginMsg(NorroViaManager.getGameActivity(), confirmListener, exitListener);
                        break;
                    // Code -18006 counts as still logging in. The result text is kept distinct, so
                    // the check below leaves a blocked pay waiting.
                    case -18006:
                        result = "正在登陆";
                        break;
                    default:
                        result = "登陆失败";
                        if (isForceLogin())
                            showForceLoginMsg(NorroViaManager.getGameActivity(), confirmListener, exitListener);
                        break;
                }
                ULTool.showToast(NorroViaManager.getGameActivity(), result);
                // A blocked pay fails on any result other than success or still-logging-in. The
                // flag is cleared first, so the failure is reported once.
                if( isPayBlocked && !result.equals("登陆成功") && !result.equals("正在登陆") )
                {
                    isPayBlocked = false;
                    payResult(payState.payFailed, mPayParams, isStopDispatch);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventOpenXiaomiPayCallBack", "登陆失败");
                }
            }
        });
    }

    @Override
    public void onExitGame(final JsonValue parms)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                MiCommplatform.getInstance().miAppExit(NorroViaManager.getGameActivity(), new OnExitListner() {

                    public void onExit(int code) {
                        ULLog.i(TAG, "code=" + code);
                        // Only code 10001 confirms exit. Any other code is only logged and the
                        // game keeps running.
                        if (code == 10001) {
                            exitGameResult(exitState.exitConfirm,parms);
                        }
                    }
                });
            }
        });
    }

    @Override
    public sortLoopLevel getSortLevel() 
    {
        return null;
    }

    @Override
    public String onJsonRpcCall(String strJsonData)
    {
        return null;
    }

    @Override
    public String onJsonAPI(String strJsonData)
    {
        return null;
    }

    @Override
    public void onPayResult(payState state)
    {

    }

    @Override
    public void onExitGameResult(exitState state)
    {

    }

    /**
     * 查询支付
     */
    private void queryOrderStatus() {
        ULLog.i(TAG, "查询订单");
        Map<String, String> allOrderInfo = getAllPayCacheInfo(NorroViaManager.getGameActivity());
        // Each cached order gets its own asynchronous query. Entries are removed inside the
        // callbacks, not during this loop.
        for (Map.Entry<String, String> payInfoItem: allOrderInfo.entrySet()) {

            String cpOrderNumber = payInfoItem.getKey();
            String payParamStr = payInfoItem.getValue();
            ULLog.i(TAG, "cpOrderNumber:" + cpOrderNumber);
            ULLog.i(TAG, "payParamStr:" + payParamStr);
            // An entry with empty params has nothing to replay, so it is removed without a query.
            if (payParamStr != null && !payParamStr.equals("")) {
                 MiCommplatform.getInstance().queryOrderStatus(cpOrderNumber, new QueryOrderCallback() {
                     @Override
                     public void queryResult(String tradeStatus) {
                         ULLog.i(TAG, "queryResult:" + tradeStatus);
                         int tradeStatusCode = -1;
                         // Status strings map to codes 0–5, and unknown strings stay -1. Only 0 is
                         // acted on. Orders with any other status keep their entry and are queried
                         // again after the next login with no pay in flight.
                         switch (tradeStatus) {
                             case "TRADE_SUCCESS":
                                 tradeStatusCode = 0;
                                 break;
                             case "WAIT_BUYER_PAY":
                                 tradeStatusCode = 1;
                                 break;
                             case "TRADE_CLOSED":
                                 tradeStatusCode = 2;
                                 break;
                             case "TRADE_FAIL":
                                 tradeStatusCode = 3;
                                 break;
                             case "TRADE_TIMEOUT":
                                 tradeStatusCode = 4;
                                 break;
                             case "REPEAT_PURCHASE":
                                 tradeStatusCode = 5;
                                 break;
                             default:
                                 break;
                         }

                         if (tradeStatusCode == 0) {

                             // The cached params text is parsed back to recover payId and userData
                             // for the reissue report.
                             JsonObject payParams = JsonObject.readFrom(payParamStr);
                             String payId = ULTool.GetJsonVal(payParams, "payId", "");
                             String userData = ULTool.GetJsonVal(payParams, "userData", "");
                             JsonObject payInfo = ULTool.GetJsonValObject(ULModuleBaseSdk.getPayInfoObj(getChannelPayInfoObjKey()), payId, null);
                             // The configured price is divided by 100 as a float. For example,
                             // "600" gives 6.0, and a missing price takes the default "0" and
                             // gives 0.0.
                             float price = Float.parseFloat(ULTool.GetJsonVal(payInfo,"price","0")) / 100.0f;
                             JsonObject jsonCode = new JsonObject();
                             jsonCode.add("userData", userData);
                             jsonCode.add("payId", payId);
                             // Code 1 marks the order as reissued, unlike the code 0 in-progress
                             // message sent from the pay callback.
                             jsonCode.add("code", 1);//订单补发成功，
                             jsonCode.add("msg", "补发成功");
                             ULLog.i(TAG, "补发成功");
                             // Reissue goes out in order: first the /c/prePayResult RPC, then
                             // eventULAccountTask with the price as text, and only then is the
                             // cache entry removed.
                             NorroViaManager.JsonRpcCall("/c/prePayResult", jsonCode);
                             ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask", ULTool.getStrArray("2","ULXiaomi","",String.valueOf(price),"success"));
                             removePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber);
                         }
                     }

                     @Override
                     public void onError(int errorCode) {
                         // On a query error the entry stays cached and is queried again after a
                         // later login with no pay in flight.
                         ULLog.e(TAG, "onError:code=" + errorCode);
                     }
                 });
            }
            else {
                ULLog.i(TAG, cpOrderNumber + "订单已消失，清除");
                removePayCacheInfo(NorroViaManager.getGameActivity(), cpOrderNumber);
            }
        }
    }

    /**
     * Writes one order's params under its order id in the PAY_SHARED_NAME file.
     */
    private void savePayCacheInfo(Activity context, String key, String value)
    {
        ULSharedInfo.getInstance().putString(context, PAY_SHARED_NAME, key, value);
    }
    /**
     * Returns "" when the order id has no entry.
     */
    private String getPayCacheInfo(Activity context, String key)
    {
        return ULSharedInfo.getInstance().getString(context, PAY_SHARED_NAME, key, "");
    }
    /**
     * Removes one order's entry from the PAY_SHARED_NAME file.
     */
    private void removePayCacheInfo(Activity context, String key)
    {
        ULSharedInfo.getInstance().remove(context, PAY_SHARED_NAME, key);
    }

    /**
     * Returns every cached entry, cast unchecked to a String-to-String map. The cache only ever
     * stores strings through savePayCacheInfo.
     */
    private Map<String, String> getAllPayCacheInfo(Activity context)
    {
        return (Map<String, String>) ULSharedInfo.getInstance().getAll(context, PAY_SHARED_NAME);
    }
}
