package cn.norrovia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.GameActivity;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Xiaomi MiMo ads, each through the app as it starts: consent, splash ad, game activity. */
public class XiaomiAdvTest extends AppTestBase {
    private static final String NATIVE_KEY = "ULAdvXiaomiNativeInter_xm_native";
    private static final String FEED_TITLE = "MiMo feed ad";

    @Test
    public void mimoInitialisesAfterPangleAndEveryXiaomiAdObjectHearsIt() throws Exception {
        List<ULAdvObjectBase> xiaomi = ULAdvManager.mainName_2_advObjectList.get("ULAdvXiaomi");
        List<ULAdvObjectBase> pangle = ULAdvManager.mainName_2_advObjectList.get("ULAdvXToutiao");
        List<String> atXiaomiInit = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventInitULAdvXiaomi", 1, event -> {
            atXiaomiInit.add("pangle ready " + initStates(pangle) + ", xiaomi ready " + initStates(xiaomi));
        });
        startGame();
        assertEquals(Arrays.asList("pangle ready [true], xiaomi ready [false]"), atXiaomiInit);
        assertEquals(6, xiaomi.size());
        assertEquals("[true]", initStates(xiaomi));
    }

    @Test
    public void bannerShowsOnTheGameScreenAndCloseAdvHidesIt() throws Exception {
        startGame();
        String key = "ULAdvXiaomiBanner_xm_banner";
        dispatch("eventShowXiaomiBannerAdv", show("xm_banner", "b1"));
        assertResult(lastReply("/c/showAdvResult"), 1, key, "b1");
        ViewGroup banner = (ViewGroup) field(ULAdvManager.getAdvObjectByAdvKey(key), "bannerContainer");
        assertSame(NorroViaManager.getGameActivity().getWindow().getDecorView(), banner.getRootView());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, banner.getChildCount());

        dispatch("eventCloseAdv", new JsonObject().add("advKey", key));
        assertEquals(1, lastReply("/c/closeAdvResult").getInt("code", -1));
        assertEquals(key, lastReply("/c/closeAdvResult").getString("advKey", ""));
        assertResult(lastReply("/c/advClose"), -1, key, "b1");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void interAndInterVideoPauseSoundReportCloseResumeAndPreloadTheNext() throws Exception {
        startGame();
        for (String[] ad : new String[][]{{"Inter", "xm_inter"}, {"InterVideo", "xm_inter_video"}}) {
            for (String userData : new String[]{"first", "preloaded next"}) {
                int mark = GameActivity.heard.size();
                dispatch("eventShowXiaomi" + ad[0] + "Adv", show(ad[1], userData));
                assertResult(lastReply("/c/showAdvResult"), 1, "ULAdvXiaomi" + ad[0] + "_" + ad[1], userData);
                List<String> paths = pathsSince(mark);
                assertTrue(paths.toString(), paths.contains("/c/pauseSound") && paths.contains("/c/showAdvResult"));
                assertTrue(paths.toString(), paths.indexOf("/c/pauseSound") < paths.indexOf("/c/resumeSound"));
                assertTrue(paths.toString(), paths.indexOf("/c/showAdvResult") < paths.indexOf("/c/advClose"));
                assertResult(lastReply("/c/advClose"), -1, "ULAdvXiaomi" + ad[0] + "_" + ad[1], userData);
            }
        }
    }

    @Test
    public void rewardVideoSucceedsAndReportsPlayStartAndComplete() throws Exception {
        startGame();
        List<String> stats = videoStatistics();
        dispatch("eventShowXiaomiVideoAdv", show("xm_video", "v1"));
        assertResult(lastReply("/c/showAdvResult"), 1, "ULAdvXiaomiVideo_xm_video", "v1");
        assertEquals(Arrays.asList("[3, ULXiaomiAdv, video, xm_video, start]",
                "[3, ULXiaomiAdv, video, xm_video, complete]"), stats);
    }

    @Test
    public void videoWithoutCompletionFailsAndCountsNoCompletion() throws Exception {
        startGame();
        List<String> stats = videoStatistics();
        MiMoNewSdk.testVideoCompletes = false;
        dispatch("eventShowXiaomiVideoAdv", show("xm_video", "v2"));
        JsonObject result = lastReply("/c/showAdvResult");
        assertResult(result, 0, "ULAdvXiaomiVideo_xm_video", "v2");
        assertEquals(ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, result.getString("msg", ""));
        assertEquals(Arrays.asList("[3, ULXiaomiAdv, video, xm_video, start]"), stats);
        assertResult(lastReply("/c/advClose"), -1, "ULAdvXiaomiVideo_xm_video", "v2");
    }

    @Test
    public void nativeInterGivesItsDataThenClosesAndClicksByAdvKeyAndAdvId() throws Exception {
        startGame();
        ViewGroup content = NorroViaManager.getGameActivity().findViewById(android.R.id.content);
        int views = content.getChildCount();
        dispatch("eventShowXiaomiNativeInterAdv", show("xm_native", "n1").add("advId", "1").add("tag", "t1"));
        JsonObject data = lastReply("/c/openNativeAdvResult");
        assertEquals(1, data.getInt("code", -1));
        assertEquals("1", data.getString("advId", ""));
        assertEquals("t1", data.getString("tag", ""));
        assertEquals(FEED_TITLE, data.getString("title", ""));
        assertEquals("A feed ad from the MiMo stand-in", data.getString("desc", ""));
        assertEquals("file:///android_asset/stub_ad/mimo_feed_image.png", data.getString("url", ""));
        assertEquals("查看广告", data.getString("targetTitle", ""));
        assertEquals(views + 1, content.getChildCount());
        int[] clicks = listenClicks(content.getChildAt(views));

        dispatch("eventCloseNativeAdv", nativeAdv("1"));
        assertResult(lastReply("/c/advClose"), -1, NATIVE_KEY, "n1");
        assertEquals(FEED_TITLE, lastReply("/c/advClose").getString("title", ""));
        dispatch("eventClickNativeAdv", nativeAdv("1"));
        assertEquals(1, clicks[0]);
        assertEquals("the clicked ad's view is taken away", views, content.getChildCount());
    }

    @Test
    public void nativeClickAndCloseFindTheAdByItsAdvId() throws Exception {
        startGame();
        ViewGroup content = NorroViaManager.getGameActivity().findViewById(android.R.id.content);
        int views = content.getChildCount();
        dispatch("eventShowXiaomiNativeInterAdv", show("xm_native", "n1").add("advId", "1"));
        dispatch("eventShowXiaomiNativeInterAdv", show("xm_native", "n2").add("advId", "2"));
        View first = content.getChildAt(views);
        View second = content.getChildAt(views + 1);
        int[] firstClicks = listenClicks(first);
        int[] secondClicks = listenClicks(second);

        dispatch("eventClickNativeAdv", nativeAdv("2"));
        dispatch("eventClickNativeAdv", nativeAdv("2"));
        dispatch("eventClickNativeAdv", nativeAdv("9"));
        assertEquals("a click is spent once, and only on its own ad", "0 1", firstClicks[0] + " " + secondClicks[0]);
        assertNull(second.getParent());
        assertSame(content, first.getParent());
        dispatch("eventCloseNativeAdv", nativeAdv("2"));
        assertEquals("a clicked ad is no longer bound", "", lastReply("/c/advClose").getString("title", "?"));
        dispatch("eventCloseNativeAdv", nativeAdv("1"));
        assertEquals(FEED_TITLE, lastReply("/c/advClose").getString("title", ""));
    }

    @Test
    public void aNativeAdWithoutIconOrImagesStillGivesItsDataAndTheNextLoads() throws Exception {
        startGame();
        MiMoNewSdk.testFeedWithoutImages = true;
        dispatch("eventShowXiaomiNativeInterAdv", show("xm_native", "n1").add("advId", "1"));
        assertEquals(1, lastReply("/c/openNativeAdvResult").getInt("code", -1));
        assertEquals("", lastReply("/c/openNativeAdvResult").getString("url", "?"));
        dispatch("eventShowXiaomiNativeInterAdv", show("xm_native", "n2").add("advId", "2"));
        assertEquals("2", lastReply("/c/openNativeAdvResult").getString("advId", ""));
    }

    @Test
    public void nativeSplashShowsTitleDescAndCountdownAndSkipOpensTheGame() throws Exception {
        GameActivity.listenReplies();
        Activity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 30 && text(splash, "ul_native_title").isEmpty(); i++) {
            pump(100);
        }
        assertEquals(FEED_TITLE, text(splash, "ul_native_title"));
        assertEquals("A feed ad from the MiMo stand-in", text(splash, "ul_native_desc"));
        assertEquals("5s", text(splash, "ul_native_time_text"));
        pump(1300);
        assertNotEquals("the countdown runs", "5s", text(splash, "ul_native_time_text"));
        assertNotNull("the ad's image is loaded", ((ImageView) splash.findViewById(id(splash, "ul_native_logo_image"))).getDrawable());
        assertNull(NorroViaManager.getGameActivity());

        splash.findViewById(id(splash, "ul_native_skip_text")).performClick();
        pump(600);
        assertTrue(NorroViaManager.getGameActivity() instanceof GameActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aParamWithNoAdObjectOnlyShowsTheToast() throws Exception {
        startGame();
        int heard = GameActivity.heard.size();
        dispatch("eventShowXiaomiInterAdv", show("xm_video", "u"));
        assertEquals("该参数无对应的广告对象，请检查是否与cop配置的参数一致或相应模板是否有正常使用",
                ShadowToast.getTextOfLatestToast());
        assertEquals(GameActivity.heard.subList(heard, GameActivity.heard.size()).toString(), heard, GameActivity.heard.size());
    }

    @Test
    public void aShowBeforeInitOrWhileLoadingIsSkipped() throws Exception {
        GameActivity.listenReplies();
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowXiaomiInterAdv", show("xm_inter", "early"));
        JsonObject early = lastReply("/c/showAdvResult");
        assertResult(early, 2, "ULAdvXiaomiInter_xm_inter", "early");
        assertEquals("广告对象还未创建，初始化还未完成,无法展示广告", early.getString("msg", ""));

        startGame();
        pump(300);
        int closes = replies("/c/advClose").size();
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowXiaomiInterAdv", show("xm_inter", "shown"));
        for (int i = 0; i < 20 && replies("/c/advClose").size() == closes; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ULEventDispatcher.getInstance().dispatchEventWith("eventShowXiaomiInterAdv", show("xm_inter", "loading"));
        JsonObject loading = lastReply("/c/showAdvResult");
        assertResult(loading, 2, "ULAdvXiaomiInter_xm_inter", "loading");
        assertEquals("广告加载中,跳过展示", loading.getString("msg", ""));
    }

    @Test
    public void aFailedLoadSkipsTheShowAndReloads() throws Exception {
        MiMoNewSdk.testLoadError = "no fill";
        startGame();
        pump(300);
        MiMoNewSdk.testLoadError = null;
        dispatch("eventShowXiaomiInterAdv", show("xm_inter", "skipped"));
        JsonObject skipped = lastReply("/c/showAdvResult");
        assertResult(skipped, 2, "ULAdvXiaomiInter_xm_inter", "skipped");
        assertEquals("MMAdError{code=-1;msg=no fill}", skipped.getString("msg", ""));
        dispatch("eventShowXiaomiInterAdv", show("xm_inter", "reloaded"));
        assertResult(lastReply("/c/showAdvResult"), 1, "ULAdvXiaomiInter_xm_inter", "reloaded");
    }

    // ---- helpers ----

    private static JsonObject show(String param, String userData) {
        return new JsonObject().add("param", param).add("userData", userData);
    }

    private static JsonObject nativeAdv(String advId) {
        return new JsonObject().add("advKey", NATIVE_KEY).add("advId", advId);
    }

    /** code -1: a reply without a code (advClose). */
    private static void assertResult(JsonObject result, int code, String advKey, String userData) {
        assertEquals(String.valueOf(result), code, result.getInt("code", -1));
        assertEquals(advKey, result.getString("advKey", ""));
        assertEquals(userData, result.getString("userData", ""));
    }

    private static List<String> pathsSince(int mark) {
        List<String> paths = new ArrayList<>();
        for (String reply : new ArrayList<>(GameActivity.heard.subList(mark, GameActivity.heard.size()))) {
            paths.add(reply.substring(0, reply.indexOf(' ')));
        }
        return paths;
    }

    /** The ad-video play records (type 3) the game's statistics event carries. */
    private static List<String> videoStatistics() {
        List<String> stats = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventULAccountTask", 1, event -> {
            String[] record = (String[]) event.data;
            if ("3".equals(record[0])) {
                stats.add(Arrays.toString(record));
            }
        });
        return stats;
    }

    private static int[] listenClicks(View view) {
        int[] clicks = {0};
        view.setOnClickListener(v -> clicks[0]++);
        return clicks;
    }

    /** The distinct init states of the ad objects, e.g. "[true]". */
    private static String initStates(List<ULAdvObjectBase> objects) {
        List<Object> states = new ArrayList<>();
        for (ULAdvObjectBase object : objects) {
            Object state = field(object, "initState");
            if (!states.contains(state)) {
                states.add(state);
            }
        }
        return states.toString();
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(Activity activity, String name) {
        TextView view = activity.findViewById(id(activity, name));
        return view == null ? "" : view.getText().toString();
    }
}
