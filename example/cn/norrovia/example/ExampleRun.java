package cn.norrovia.example;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.launch.ULSplashActivity;

import com.eclipsesource.json.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import megadata.ULStatisticsUploadServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a player would: the splash, the consent, the splash ad, the game
 * activity, then the game's events given as "name=json" arguments.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /** the "name=json" arguments, one a line (set by ExampleMain) */
    static final String EVENTS_PROPERTY = "norrovia.example.events";

    @Test
    public void run() throws Exception {
        ULStatisticsUploadServer server = ULStatisticsUploadServer.start(ULStatisticsUploadServer.DEFAULT_PORT);
        try {
            startGame();
            String events = System.getProperty(EVENTS_PROPERTY, "");
            for (String arg : events.isEmpty() ? new String[0] : events.split("\n")) {
                int split = arg.indexOf('=');
                String name = split < 0 ? arg : arg.substring(0, split);
                String json = split < 0 ? "" : arg.substring(split + 1).trim();
                System.out.println("[example] dispatch " + name + " " + json);
                ULEventDispatcher.getInstance().dispatchEventWith(name, json.isEmpty() ? null : JsonObject.readFrom(json));
                pump(3000);
            }
            pump(6000);
            System.out.println("[example] replies heard by the game: " + GameActivity.heard.size());
            System.out.println("[example] records received by the upload server: " + server.getRecords().size());
        } finally {
            server.stop();
        }
    }

    /** Launches the splash, agrees to the consent dialog and runs until the game activity is up. */
    public static void startGame() throws InterruptedException {
        GameActivity.listenReplies();
        Robolectric.buildActivity(ULSplashActivity.class).setup();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("[example] consent dialog shown, pressing agree");
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 150 && NorroViaManager.getGameActivity() == null; i++) {
            pump(100);
        }
        System.out.println("[example] game activity: " + NorroViaManager.getGameActivity());
    }

    /** Runs the main looper for the given time and builds what the app asked Android to start. */
    @SuppressWarnings("unchecked")
    public static void pump(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                Robolectric.buildActivity(classOf(intent, android.app.Activity.class), intent).setup();
            }
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classOf(Intent intent, Class<T> type) {
        try {
            return (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
