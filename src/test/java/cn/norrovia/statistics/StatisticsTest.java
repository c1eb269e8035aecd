package cn.norrovia.statistics;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import cn.norrovia.AppTestBase;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.statistics.entry.ULStatisticsBean;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import megadata.ULStatisticsUploadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Statistics: events go through the service's write thread into SQLite and its read thread
 * posts them, XOR-encoded, to a local upload server (a free port the config is pointed at, so that
 * other runs on this machine holding 18090 do not matter).
 */
public class StatisticsTest extends AppTestBase {
    private static final Charset UTF_8 = Charset.forName("utf-8");
    private ULStatisticsUploadServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void adVideoPlayIsUploadedAsDecodedRecords() throws Exception {
        startGame();
        serve();
        dispatch("eventShowXiaomiVideoAdv", new JsonObject().add("param", "xm_video").add("userData", "u1"));
        List<JsonObject> records = awaitRecords("3", 2);
        assertEquals("[\"ULXiaomiAdv\",\"video\",\"xm_video\",\"start\"]", records.get(0).get("data").toString());
        assertEquals("[\"ULXiaomiAdv\",\"video\",\"xm_video\",\"complete\"]", records.get(1).get("data").toString());
        assertEquals("1001", records.get(0).getString("appId", ""));
        assertTrue(records.get(0).getString("userId", "").length() > 0);
    }

    @Test
    public void aFailedPostPutsTheBatchBackUntilTheServerTakesIt() throws Exception {
        startGame();
        int port = serve();
        server.stop();
        server = null;
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                new String[]{"2", "ULXiaomi", "", "6.0", "success"});
        List<ULStatisticsBean> rows = storedRows();
        for (int i = 0; i < 100 && (rows.size() != 1 || rows.get(0).getId() < 2); i++) {
            pump(100);
            rows = storedRows();
        }
        assertEquals(1, rows.size());
        assertTrue("the timer's read took row 1, the failed POST wrote it back", rows.get(0).getId() >= 2);
        assertEquals("[\"ULXiaomi\",\"\",\"6.0\",\"success\"]",
                JsonObject.readFrom(rows.get(0).getUpData()).get("data").toString());

        server = ULStatisticsUploadServer.start(port);
        assertEquals(rows.get(0).getUpData(), awaitRecords("2", 1).get(0).toString());
        for (int i = 0; i < 50 && !storedRows().isEmpty(); i++) {
            pump(100);
        }
        assertTrue(storedRows().isEmpty());
    }

    @Test
    public void aReadTakesTheOldestBatchAndDeletesOnlyUpToItsLastId() {
        ULStatisticsDBManager db = ULStatisticsDBManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i <= ULStatisticsDBManager.ACCOUNT_DATA_THRESHOLD; i++) {
            db.addData("{\"n\":" + i + "}");
        }
        List<ULStatisticsBean> batch = new ArrayList<>(db.getCountUpData());
        assertEquals(ULStatisticsDBManager.ACCOUNT_DATA_THRESHOLD, batch.size());
        assertEquals("{\"n\":0}", batch.get(0).getUpData());
        assertEquals("{\"n\":99}", batch.get(99).getUpData());
        db.addData("{\"n\":\"written while uploading\"}");
        db.deleteData(batch.get(batch.size() - 1).getId());
        List<ULStatisticsBean> left = db.getCountUpData();
        assertEquals(2, left.size());
        assertEquals("{\"n\":100}", left.get(0).getUpData());
        assertEquals("{\"n\":\"written while uploading\"}", left.get(1).getUpData());
    }

    @Test
    public void theUploadBodyDecodesBackToTheJson() {
        String json = "[{\"type\":\"3\",\"data\":[\"激励视频\"]}]";
        assertXorDecodes(json, json.getBytes(UTF_8).length % 127);
        StringBuilder padded = new StringBuilder("[{\"type\":\"3\",\"data\":[\"激励视频\",\"");
        while (padded.toString().getBytes(UTF_8).length < 254 - 4) {
            padded.append('x');
        }
        padded.append("\"]}]");
        assertEquals(254, padded.toString().getBytes(UTF_8).length);
        assertXorDecodes(padded.toString(), 127);
    }

    @Test
    public void anEventBeforeTheServiceRunsIsCachedAndSentOnceItStarts() throws Exception {
        ULStatisticsService.writeHandler = null; // as in a fresh process (not the handler of an earlier test's service)
        serve();
        ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                new String[]{"2", "ULXiaomi", "", "6.0", "success"});
        JsonObject record = awaitRecords("2", 1).get(0);
        assertEquals("[\"ULXiaomi\",\"\",\"6.0\",\"success\"]", record.get("data").toString());
    }

    @Test
    public void onlineTimeSavedInTheBackgroundIsPostedAsType6AtTheNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Activity> started = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
            }

            public void onActivityStarted(Activity a) {
                started.add(a);
            }

            public void onActivityResumed(Activity a) {
            }

            public void onActivityPaused(Activity a) {
            }

            public void onActivityStopped(Activity a) {
                started.remove(a);
            }

            public void onActivitySaveInstanceState(Activity a, Bundle b) {
            }

            public void onActivityDestroyed(Activity a) {
            }
        });
        startGame();
        serve();
        pump(2000);
        Instrumentation instrumentation = new Instrumentation();
        for (Activity activity : new ArrayList<>(started)) {
            instrumentation.callActivityOnPause(activity);
            instrumentation.callActivityOnStop(activity);
        }
        String gameStartTime = ULStatisticsTool.getSharedString(app, "saveOnLineTime", "gameStartTime", "");
        String onLineTime = ULStatisticsTool.getSharedString(app, "saveOnLineTime", "onLineTime", "");
        assertTrue(Long.parseLong(onLineTime) >= 2);

        Robolectric.buildService(ULStatisticsService.class).create();
        JsonObject record = awaitRecords("6", 1).get(0);
        assertEquals(new JsonArray().add(gameStartTime).add(onLineTime).toString(), record.get("data").toString());
        assertEquals("", ULStatisticsTool.getSharedString(app, "saveOnLineTime", "gameStartTime", ""));
    }

    /** Starts the upload server on a free port and points the statistics address at it. */
    private int serve() throws Exception {
        server = ULStatisticsUploadServer.start(0);
        ULStatisticsManager.getConfig().getExtra().set("address", "http://127.0.0.1:" + server.getPort() + "/upload");
        return server.getPort();
    }

    /** Pumps until the server holds count records of the type. */
    private List<JsonObject> awaitRecords(String type, int count) throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        for (int i = 0; i < 200 && found.size() < count; i++) {
            pump(100);
            found.clear();
            for (JsonObject record : server.getRecords()) {
                if (type.equals(record.getString("type", ""))) {
                    found.add(record);
                }
            }
        }
        assertEquals(count, found.size());
        return found;
    }

    /** The rows in the statistics database, read on a connection of the test's own. */
    private static List<ULStatisticsBean> storedRows() {
        List<ULStatisticsBean> rows = new ArrayList<>();
        SQLiteDatabase db = new ULStatisticsDB(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + ULStatisticsDB.TABLE_NAME + " order by up_data_id", null);
        while (cursor.moveToNext()) {
            rows.add(new ULStatisticsBean(cursor.getInt(0), cursor.getString(1)));
        }
        cursor.close();
        db.close();
        return rows;
    }

    private static void assertXorDecodes(String json, int key) {
        byte[] plain = json.getBytes(UTF_8);
        byte[] body = ULStatisticsTool.encryptUpDataStr(json);
        assertEquals(plain.length, body.length);
        for (int i = 0; i < plain.length; i++) {
            assertEquals((byte) (plain[i] ^ key), body[i]);
        }
        assertEquals(json, new String(ULStatisticsUploadServer.decode(body), UTF_8));
    }
}
