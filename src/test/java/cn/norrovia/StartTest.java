package cn.norrovia;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.example.GameActivity;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void consentSplashThenGameActivityHearsChannelInfo() throws Exception {
        startGame();
        assertTrue(NorroViaManager.getGameActivity() instanceof GameActivity);
        assertNull(ULSplashActivity.splashActivity);
        JsonObject splashResult = replies("/c/showAdvResult").get(0);
        assertEquals("ULAdvXiaomiNativeSplash_xm_native_splash", splashResult.getString("advKey", ""));
        assertEquals("splash", splashResult.getString("userData", ""));
        assertNotNull(lastReply("/c/channelInfo"));
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
    }

    @Test
    public void consentIsRememberedAndRefusalKeepsTheGameClosed() throws Exception {
        ULSplashActivity refused = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump(500);
        assertTrue(refused.isFinishing());
        assertNull(NorroViaManager.getGameActivity());

        startGame();
        ShadowDialog.reset();
        Robolectric.buildActivity(ULSplashActivity.class).setup();
        assertNull("a stored consent asks no more", ShadowDialog.getLatestDialog());
    }
}
