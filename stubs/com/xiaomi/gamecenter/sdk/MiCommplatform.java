// Stand-in for the Xiaomi game-center SDK, written from this project's callers (not the vendor's code).
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.pay.QueryOrderCallback;

import java.util.Random;

public class MiCommplatform {
    /** Test control: code miLogin answers (0 = logged in). */
    public static volatile int testLoginCode = 0;
    /** Test control: code miUniPay answers (-18003 = failed, i.e. unpaid). */
    public static volatile int testPayCode = -18003;
    /** Test control: trade status queryOrderStatus answers ("WAIT_BUYER_PAY" = not paid). */
    public static volatile String testOrderStatus = "WAIT_BUYER_PAY";

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private volatile boolean userAgreed = false;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = testLoginCode;
        final MiAccountInfo account;
        if (code == 0) {
            String uid = String.valueOf(100000000L + new Random().nextInt(900000000));
            account = new MiAccountInfo(uid, "MiPlayer" + uid.substring(uid.length() - 4));
        } else {
            account = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = testPayCode;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void queryOrderStatus(String cpOrderId, final QueryOrderCallback callback) {
        final String status = testOrderStatus;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.queryResult(status);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(10001);
            }
        });
    }
}
