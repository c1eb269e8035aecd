package cn.norrovia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.ULXiaomi;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class XiaomiChannelTest extends AppTestBase {

    private static JsonObject pay(String payId) {
        return new JsonObject().add("payId", payId).add("userData", "u-" + payId);
    }

    private static List<String> listen(String event) {
        final List<String> heard = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener(event, 10, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent e) {
                heard.add(e.data instanceof String[] ? Arrays.toString((String[]) e.data) : String.valueOf(e.data));
            }
        });
        return heard;
    }

    private static int cachedOrders() {
        return NorroViaManager.getGameActivity().getSharedPreferences("payCacheInfo", Context.MODE_PRIVATE).getAll().size();
    }

    @Test
    public void consentReachesXiaomiAndLoginGivesUserIdAndChannelInfo() throws Exception {
        assertFalse(MiCommplatform.getInstance().isUserAgreed());
        startGame();
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
        assertFalse(lastReply("/c/channelUserId").getString("userId", "").isEmpty());
        JsonObject channelInfo = lastReply("/c/channelInfo");
        assertTrue(channelInfo.get("isThirdExit").asBoolean());
        assertEquals("norrovia_gem_300", channelInfo.get("payInfo").asObject().get("1002").asObject().getString("payCode", ""));
    }

    @Test
    public void eachPayCodeGivesItsReply() throws Exception {
        startGame();
        List<String> accountTasks = listen("eventULAccountTask");
        List<String> payFailures = listen("eventOpenXiaomiPayCallBack");
        int[] codes = {0, -18004, -18006, -18003, -1};
        int[] replies = {1, 3, 0, 2, 2};
        for (int i = 0; i < codes.length; i++) {
            MiCommplatform.testPayCode = codes[i];
            dispatch(i % 2 == 0 ? "eventShowChannelPay" : "eventOpenXiaomiPay", pay("1001"));
            JsonObject reply = lastReply("/c/payResult");
            assertEquals("code " + codes[i], replies[i], reply.getInt("code", -9));
            assertEquals("u-1001", reply.getString("userData", ""));
        }
        assertEquals(5, replies("/c/payResult").size());
        assertEquals(Arrays.asList("[2, ULXiaomi, , 6.0, success]"), accountTasks);
        assertEquals(Arrays.asList("no reason:code=-18003", "code=-1"), payFailures);
    }

    @Test
    public void payBeforeLoginLogsInThenResumesThePay() throws Exception {
        startGame();
        setStatic(ULXiaomi.class, "userUid", "");
        MiCommplatform.testPayCode = 0;
        dispatch("eventShowChannelPay", pay("1002"));
        pump(300);
        assertEquals(2, replies("/c/channelUserId").size());
        assertEquals(1, lastReply("/c/payResult").getInt("code", -9));
        assertEquals("1002", lastReply("/c/payResult").getString("payId", ""));

        setStatic(ULXiaomi.class, "userUid", "");
        MiCommplatform.testLoginCode = -102;
        dispatch("eventShowChannelPay", pay("1001"));
        assertEquals("a failed login fails the blocked pay", 2, lastReply("/c/payResult").getInt("code", -9));
    }

    @Test
    public void loginStopsAtTheCountLimit() throws Exception {
        startGame();
        for (int i = 0; i < 4; i++) {
            dispatch("eventSetVersion", null);
        }
        assertEquals(3, replies("/c/channelUserId").size());
        assertEquals(5, replies("/c/channelInfo").size());
    }

    @Test
    public void cancelledLoginShowsForcedLoginWhoseExitConfirmsTheExit() throws Exception {
        MiCommplatform.testLoginCode = -12;
        startGame();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
        MiCommplatform.testLoginCode = 0;
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump(200);
        assertEquals("retry logs in", 1, replies("/c/channelUserId").size());

        MiCommplatform.testLoginCode = -1;
        dispatch("eventSetVersion", null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        pump(200);
        assertEquals(1, lastReply("/c/exitGameResult").getInt("code", -9));
        assertTrue(NorroViaManager.getGameActivity().isFinishing());
    }

    @Test
    public void paidOrdersCachedBeforeAreReissuedAfterLoginAndUnpaidOnesStay() throws Exception {
        startGame();
        MiCommplatform.testPayCode = -18006;
        dispatch("eventShowChannelPay", pay("1001"));
        dispatch("eventShowChannelPay", pay("1002"));
        assertEquals(2, cachedOrders());

        dispatch("eventSetVersion", null);
        assertNull("unpaid orders give nothing", lastReply("/c/prePayResult"));
        assertEquals(2, cachedOrders());

        MiCommplatform.testOrderStatus = "TRADE_SUCCESS";
        dispatch("eventSetVersion", null);
        assertEquals(2, replies("/c/prePayResult").size());
        assertEquals(1, lastReply("/c/prePayResult").getInt("code", -9));
        assertEquals(0, cachedOrders());
    }

    @Test
    public void exitGoesThroughXiaomiAndFinishesTheGame() throws Exception {
        startGame();
        dispatch("eventExitGame", null);
        assertEquals(1, lastReply("/c/exitGameResult").getInt("code", -9));
        assertTrue(NorroViaManager.getGameActivity().isFinishing());
    }

    @Test
    public void moduleCheckPanelPaysEachItemAndShowsTheResult() throws Exception {
        startGame();
        ViewGroup content = NorroViaManager.getGameActivity().findViewById(android.R.id.content);
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals("小米支付:", ((TextView) panel.getChildAt(0)).getText().toString());
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            if (child instanceof Button) {
                buttons.add(((Button) child).getText().toString());
            }
        }
        assertEquals(Arrays.asList("1001", "1002"), buttons);

        MiCommplatform.testPayCode = 0;
        panel.getChildAt(2).performClick();
        pump(300);
        JsonObject reply = lastReply("/c/payResult");
        assertEquals("1002", reply.getString("payId", ""));
        TextView result = (TextView) panel.getChildAt(panel.getChildCount() - 1);
        assertEquals(reply.toString(), result.getText().toString());
    }
}
