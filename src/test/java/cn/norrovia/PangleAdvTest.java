package cn.norrovia;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.GameActivity;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAdvXToutiao;
import cn.norrovia.utils.CPResourceUtil;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PangleAdvTest extends AppTestBase {
    private static final String SHOW = "/c/showAdvResult", CLOSE = "/c/advClose";

    @Test
    public void initReachesEveryPangleObjectThenXiaomiIsToldToInit() throws Exception {
        final List<String> order = new ArrayList<>();
        ULEventDispatcher.getInstance().addEventListener("eventInitULAdvXiaomi", 1, new ULEvent.EventCallBack() {
            @Override
            public void callEvent(ULEvent event) {
                order.add("eventInitULAdvXiaomi");
            }
        });
        startGame();
        assertEquals(Arrays.asList("eventInitULAdvXiaomi"), order);
        List<ULAdvObjectBase> pangle = ULAdvManager.mainName_2_advObjectList.get("ULAdvXToutiao");
        assertEquals(7, pangle.size());
        for (ULAdvObjectBase adv : pangle) {
            assertTrue(adv.getAdvKey(), (Boolean) field(adv, "initState"));
        }
        for (ULAdvObjectBase adv : ULAdvManager.mainName_2_advObjectList.get("ULAdvXiaomi")) {
            assertTrue(adv.getAdvKey(), (Boolean) field(adv, "initState"));
        }
        assertTrue(ULEventDispatcher.getInstance().dispatchEventWith("eventULAdvXToutiaoInitiated", null));
    }

    @Test
    public void bannerShowsClosesAndItsDislikeClosesAndPreloads() throws Exception {
        startGame();
        pump(300);
        String key = "ULAdvXToutiaoBanner_tt_banner";
        ULAdvObjectBase banner = ULAdvManager.getAdvObjectByAdvKey(key);
        dispatch("eventShowXToutiaoBannerAdv", show("tt_banner", "b1"));
        assertResult(lastReply(SHOW), key, 1, "b1");
        ViewGroup container = (ViewGroup) field(banner, "mBannerContainer");
        assertTrue(container.isShown());
        assertEquals(1, container.getChildCount());

        dispatch("eventCloseAdv", new JsonObject().add("advKey", key));
        assertEquals(1, lastReply("/c/closeAdvResult").getInt("code", -1));
        assertEquals(key, lastReply("/c/closeAdvResult").getString("advKey", ""));
        assertResult(lastReply(CLOSE), key, -1, "b1");
        assertEquals(View.GONE, container.getVisibility());

        dispatch("eventShowXToutiaoBannerAdv", show("tt_banner", "b2"));
        int closes = replies(CLOSE).size();
        TTNativeExpressAd ad = (TTNativeExpressAd) field(banner, "nativeExpressAd");
        ad.getDislikeCallback().onSelected(0, "not interested", false);
        assertEquals(closes + 1, replies(CLOSE).size());
        assertResult(lastReply(CLOSE), key, -1, "b2");
        assertEquals(0, container.getChildCount());
        pump(300);
        assertNotSame("preloaded a new ad", ad, field(banner, "nativeExpressAd"));
        assertEquals(1, container.getChildCount());
        assertEquals(1, field(banner, "preLoadState"));
    }

    @Test
    public void interLoadsOnShowAndInterVideoPausesSoundBothSucceedAndClose() throws Exception {
        startGame();
        pump(300);
        int from = GameActivity.heard.size();
        dispatch("eventShowXToutiaoInterAdv", show("tt_inter", "i1"));
        assertEquals(Arrays.asList(SHOW, CLOSE), pathsSince(from));
        assertResult(lastReply(SHOW), "ULAdvXToutiaoInter_tt_inter", 1, "i1");
        assertResult(lastReply(CLOSE), "ULAdvXToutiaoInter_tt_inter", -1, "i1");

        from = GameActivity.heard.size();
        dispatch("eventShowXToutiaoInterVideoAdv", show("tt_inter_video", "v1"));
        assertEquals(Arrays.asList("/c/pauseSound", SHOW, "/c/resumeSound", CLOSE), pathsSince(from));
        assertResult(lastReply(SHOW), "ULAdvXToutiaoInterVideo_tt_inter_video", 1, "v1");
        assertResult(lastReply(CLOSE), "ULAdvXToutiaoInterVideo_tt_inter_video", -1, "v1");
    }

    @Test
    public void rewardVideoSucceedsOnlyWhenTheRewardIsVerified() throws Exception {
        startGame();
        pump(300);
        String key = "ULAdvXToutiaoVideo_tt_video";
        int from = GameActivity.heard.size();
        dispatch("eventShowXToutiaoVideoAdv", show("tt_video", "r1"));
        assertEquals(Arrays.asList("/c/pauseSound", SHOW, "/c/resumeSound", CLOSE), pathsSince(from));
        assertResult(lastReply(SHOW), key, 1, "r1");

        TTAdSdk.testRewardVerified = false;
        from = GameActivity.heard.size();
        dispatch("eventShowXToutiaoVideoAdv", show("tt_video", "r2"));
        assertEquals(Arrays.asList("/c/pauseSound", SHOW, "/c/resumeSound", CLOSE), pathsSince(from));
        assertResult(lastReply(SHOW), key, 0, "r2");
        assertEquals(ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, lastReply(SHOW).getString("msg", ""));
    }

    @Test
    public void nativeInterSendsTheAdDataThenClickAndCloseGoByAdvId() throws Exception {
        startGame();
        pump(300);
        String key = "ULAdvXToutiaoNativeInter_tt_native";
        dispatch("eventShowXToutiaoNativeInterAdv", show("tt_native", "n1").add("advId", "a1"));
        dispatch("eventShowXToutiaoNativeInterAdv", show("tt_native", "n2").add("advId", "a2"));
        List<JsonObject> opened = replies("/c/openNativeAdvResult");
        opened = opened.subList(opened.size() - 2, opened.size());
        JsonObject data = opened.get(0);
        assertEquals("a1", data.getString("advId", ""));
        assertEquals(1, data.getInt("code", -1));
        assertEquals("nativeInter", data.getString("advType", ""));
        assertEquals("Pangle stand-in ad", data.getString("title", ""));
        assertEquals("An ad from the Pangle stand-in", data.getString("desc", ""));
        assertEquals("file:///android_asset/stub_ad/pangle_icon.png", data.getString("url", ""));
        assertEquals("Pangle stand-in", data.getString("adSource", ""));
        assertEquals("a2", opened.get(1).getString("advId", ""));

        View adView = ULAdvXToutiao.getNativeManager().pollBindResponse("a1").getContainer();
        assertNotNull(adView.getParent());
        dispatch("eventClickNativeAdv", new JsonObject().add("advKey", key).add("advId", "a1"));
        assertNull("the clicked ad is taken out of use", adView.getParent());
        assertNull(ULAdvXToutiao.getNativeManager().pollBindResponse("a1"));
        assertNotNull(ULAdvXToutiao.getNativeManager().pollBindResponse("a2"));

        int closes = replies(CLOSE).size();
        dispatch("eventCloseNativeAdv", new JsonObject().add("advKey", key).add("advId", "a2"));
        assertEquals(closes + 1, replies(CLOSE).size());
        assertEquals(key, lastReply(CLOSE).getString("advKey", ""));
        assertEquals("Pangle stand-in ad", lastReply(CLOSE).getString("title", ""));
    }

    @Test
    public void aNativeAdWithoutIconOrImagesStillGivesItsDataAndTheNextLoads() throws Exception {
        startGame();
        pump(300);
        TTAdSdk.testFeedWithoutImages = true;
        dispatch("eventShowXToutiaoNativeInterAdv", show("tt_native", "n1").add("advId", "a1"));
        assertEquals(1, lastReply("/c/openNativeAdvResult").getInt("code", -1));
        assertEquals("", lastReply("/c/openNativeAdvResult").getString("url", "?"));
        dispatch("eventShowXToutiaoNativeInterAdv", show("tt_native", "n2").add("advId", "a2"));
        assertEquals("a2", lastReply("/c/openNativeAdvResult").getString("advId", ""));
    }

    @Test
    public void splashAndNativeSplashShowThenTheirEndOrSkipOpensTheGame() throws Exception {
        ULSplashActivity splash = openSplash("ULAdvXToutiaoSplash_tt_splash");
        assertResult(lastReply(SHOW), "ULAdvXToutiaoSplash_tt_splash", 1, "splash");
        ViewGroup content = splash.findViewById(android.R.id.content);
        ViewGroup container = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue("the splash view is on screen", container.getChildAt(0).isShown());
        assertNull(NorroViaManager.getGameActivity());
        pump(1200);
        assertGameOpenedFrom(splash);
        assertEquals("ULAdvXToutiaoSplash_tt_splash", lastReply(CLOSE).getString("advKey", ""));

        splash = openSplash("ULAdvXToutiaoNativeSplash_tt_native_splash");
        assertResult(lastReply(SHOW), "ULAdvXToutiaoNativeSplash_tt_native_splash", 1, "splash");
        assertEquals("Pangle stand-in ad", lastReply("/c/openNativeAdvResult").getString("title", ""));
        assertTrue(splash.findViewById(CPResourceUtil.getId(splash, "ul_native_content_layout")).isShown());
        assertEquals("Pangle stand-in ad",
                ((TextView) splash.findViewById(CPResourceUtil.getId(splash, "ul_native_title"))).getText().toString());
        splash.findViewById(CPResourceUtil.getId(splash, "ul_native_skip_text")).performClick();
        pump(600);
        assertGameOpenedFrom(splash);
    }

    @Test
    public void loadErrorSkipsTheShowAndTheAdReloads() throws Exception {
        TTAdSdk.testLoadError = "no fill";
        startGame();
        pump(300);
        String key = "ULAdvXToutiaoInterVideo_tt_inter_video";
        dispatch("eventShowXToutiaoInterVideoAdv", show("tt_inter_video", "e1"));
        assertResult(lastReply(SHOW), key, 2, "e1");
        assertTrue(lastReply(SHOW).getString("msg", "").contains("no fill"));
        dispatch("eventShowXToutiaoInterAdv", show("tt_inter", "e2"));
        assertResult(lastReply(SHOW), "ULAdvXToutiaoInter_tt_inter", 2, "e2");

        TTAdSdk.testLoadError = null;
        pump(5500);
        dispatch("eventShowXToutiaoInterVideoAdv", show("tt_inter_video", "e3"));
        assertResult(lastReply(SHOW), key, 1, "e3");
    }

    @Test
    public void splashLoadErrorStillOpensTheGame() throws Exception {
        TTAdSdk.testLoadError = "no fill";
        ULSplashActivity splash = openSplash("ULAdvXToutiaoSplash_tt_splash");
        assertResult(lastReply(SHOW), "ULAdvXToutiaoSplash_tt_splash", 2, "splash");
        assertGameOpenedFrom(splash);

        splash = openSplash("ULAdvXToutiaoNativeSplash_tt_native_splash");
        assertResult(lastReply(SHOW), "ULAdvXToutiaoNativeSplash_tt_native_splash", 2, "splash");
        assertTrue(lastReply(SHOW).getString("msg", "").contains("no fill"));
        assertGameOpenedFrom(splash);
    }

    /** The launcher up to its consent dialog, then the given splash object shown in it as the splash shows one. */
    private static ULSplashActivity openSplash(String advKey) throws InterruptedException {
        GameActivity.listenReplies();
        ULSplashActivity splash = Robolectric.buildActivity(ULSplashActivity.class).setup().get();
        pump(200);
        ULAdvObjectBase adv = ULAdvManager.getAdvObjectByAdvKey(advKey);
        adv.showAdv(new JsonObject().add("param", adv.getArg()).add("userData", "splash"));
        pump(300);
        return splash;
    }

    private static void assertGameOpenedFrom(ULSplashActivity splash) throws InterruptedException {
        pump(200);
        assertTrue(NorroViaManager.getGameActivity() instanceof GameActivity);
        assertTrue(splash.isFinishing());
        assertNull(ULSplashActivity.splashActivity);
    }

    private static JsonObject show(String param, String userData) {
        return new JsonObject().add("param", param).add("userData", userData);
    }

    /** code -1: a reply without a code (advClose) */
    private static void assertResult(JsonObject reply, String advKey, int code, String userData) {
        assertNotNull(reply);
        assertEquals(advKey, reply.getString("advKey", ""));
        assertEquals(code, reply.getInt("code", -1));
        assertEquals(userData, reply.getString("userData", ""));
    }

    private static List<String> pathsSince(int from) {
        List<String> paths = new ArrayList<>();
        synchronized (GameActivity.heard) {
            for (String reply : GameActivity.heard.subList(from, GameActivity.heard.size())) {
                paths.add(reply.substring(0, reply.indexOf(' ')));
            }
        }
        return paths;
    }
}
