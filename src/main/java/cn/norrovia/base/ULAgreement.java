package cn.norrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.norrovia.base.myinterface.ULIPrivacyPolicyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私政策同意：同意过则直接通知，否则弹窗询问并记录
 */
public class ULAgreement {
    private static final String SHARED_NAME = "ul_agreement";
    private static final String KEY_AGREED = "agreed";
    private static ULAgreement instance;
    private final List<ULIPrivacyPolicyListener> listeners = new ArrayList<>();

    public static synchronized ULAgreement getInstance() {
        if (instance == null) {
            instance = new ULAgreement();
        }
        return instance;
    }

    public void addListener(ULIPrivacyPolicyListener listener) {
        listeners.add(listener);
    }

    public void requestAgreement(final Activity activity) {
        if (activity.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)) {
            notifyListeners(true);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("隐私政策")
                .setMessage("请阅读并同意隐私政策后继续游戏")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
                        notifyListeners(true);
                    }
                })
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyListeners(false);
                    }
                })
                .show();
    }

    private void notifyListeners(boolean agreed) {
        for (ULIPrivacyPolicyListener listener : new ArrayList<>(listeners)) {
            if (agreed) {
                listener.agree();
            } else {
                listener.refuse();
            }
        }
    }
}
