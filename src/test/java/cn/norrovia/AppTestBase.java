package cn.norrovia;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULAgreement;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.ExampleRun;
import cn.norrovia.example.GameActivity;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.module.sdk.ULAdvXiaomiBanner;
import cn.norrovia.module.sdk.ULXiaomi;
import cn.norrovia.statistics.ULStatisticsManager;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.eclipsesource.json.JsonObject;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each test gets the real ULApplication from the manifest; the statics of one Robolectric sandbox
 * outlive a test, so they are put back after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void resetStatics() throws Exception {
        setStatic(ULEventDispatcher.class, "instance", null);
        setStatic(ULAgreement.class, "instance", null);
        setStatic(ULXiaomi.class, "userUid", "");
        setStatic(ULXiaomi.class, "isPayBlocked", false);
        setStatic(ULXiaomi.class, "mPayParams", null);
        setStatic(Class.forName("cn.norrovia.statistics.ULStatisticsDBManager"), "instance", null);
        ULStatisticsManager.setServiceStart(false);
        ULSplashActivity.splashActivity = null;
        setStatic(NorroViaManager.class, "gameActivity", null);
        Field agreed = MiCommplatform.class.getDeclaredField("userAgreed");
        agreed.setAccessible(true);
        agreed.set(MiCommplatform.getInstance(), false);
        setStatic(ULAdvXiaomiBanner.class, "bannerRoot", null);
        MiCommplatform.testLoginCode = 0;
        MiCommplatform.testPayCode = -18003;
        MiCommplatform.testOrderStatus = "WAIT_BUYER_PAY";
        MiMoNewSdk.testLoadError = null;
        MiMoNewSdk.testVideoCompletes = true;
        MiMoNewSdk.testFeedWithoutImages = false;
        TTAdSdk.testLoadError = null;
        TTAdSdk.testRewardVerified = true;
        TTAdSdk.testFeedWithoutImages = false;
        GameActivity.heard.clear();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A field of an object, declared in its class or a superclass. */
    protected static Object field(Object target, String name) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** Starts the game as a player does: consent, splash ad, game activity. */
    protected static void startGame() throws InterruptedException {
        ExampleRun.startGame();
    }

    protected static void pump(long millis) throws InterruptedException {
        ExampleRun.pump(millis);
    }

    protected static void dispatch(String event, JsonObject data) throws InterruptedException {
        ULEventDispatcher.getInstance().dispatchEventWith(event, data);
        pump(200);
    }

    /** The data of every reply heard on the path, in order. */
    protected static List<JsonObject> replies(String path) {
        List<JsonObject> result = new ArrayList<>();
        synchronized (GameActivity.heard) {
            for (String reply : GameActivity.heard) {
                if (reply.startsWith(path + " ")) {
                    result.add(JsonObject.readFrom(reply.substring(path.length() + 1)));
                }
            }
        }
        return result;
    }

    protected static JsonObject lastReply(String path) {
        List<JsonObject> all = replies(path);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
