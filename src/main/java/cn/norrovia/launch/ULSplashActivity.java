package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.base.ULAgreement;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.myinterface.ULIPrivacyPolicyListener;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;

/**
 * 启动页：隐私政策同意后展示开屏广告，结束后打开游戏 activity
 */
public class ULSplashActivity extends Activity {
    private static final String TAG = "ULSplashActivity";
    public static Activity splashActivity;
    private static boolean paused = false;
    private static boolean splashShown = false;

    public static boolean isPaused() {
        return paused;
    }

    public static void setSplashShown(boolean shown) {
        splashShown = shown;
    }

    /**
     * 可以跳转时打开游戏 activity 并关闭启动页
     */
    public static void calcCanJump(boolean canJump) {
        Activity activity = splashActivity;
        if (!canJump || activity == null) {
            return;
        }
        splashActivity = null;
        String gameActivity = ULTool.getMergeJsonConfigString("s_game_activity", "");
        ULLog.i(TAG, "jump to " + gameActivity);
        activity.startActivity(new Intent().setClassName(activity, gameActivity));
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        paused = false;
        splashShown = false;
        setContentView(new FrameLayout(this));
        ULAgreement.getInstance().addListener(new ULIPrivacyPolicyListener() {
            @Override
            public void agree() {
                showSplash();
            }

            @Override
            public void refuse() {
                finish();
            }
        });
        ULAgreement.getInstance().requestAgreement(this);
    }

    private void showSplash() {
        if (splashActivity != this) {
            return;
        }
        ULAdvObjectBase splashAdv = ULAdvManager.getFirstAdvObjectByType(ULAdvManager.typeExp.splash.name());
        if (splashAdv == null) {
            calcCanJump(true);
            return;
        }
        splashAdv.showAdv(new JsonObject().add("param", splashAdv.getArg()).add("userData", "splash"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused && splashShown) {
            calcCanJump(true);
        }
        paused = false;
    }
}
