package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's part: its activity asks for the channel info on create and logs every reply it hears.
 */
public class GameActivity extends Activity {
    public static final String[] REPLIES = {"/c/payResult", "/c/prePayResult", "/c/channelInfo", "/c/channelUserId",
            "/c/exitGameResult", "/c/showAdvResult", "/c/advClose", "/c/closeAdvResult", "/c/openNativeAdvResult",
            "/c/clickNativeAdvResult", "/c/pauseSound", "/c/resumeSound"};
    /** every reply heard, as "path data" */
    public static final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private static ULEventDispatcher listening;

    public static synchronized void listenReplies() {
        if (listening == ULEventDispatcher.getInstance()) {
            return;
        }
        listening = ULEventDispatcher.getInstance();
        for (final String path : REPLIES) {
            listening.addEventListener(path, 0, new ULEvent.EventCallBack() {
                @Override
                public void callEvent(ULEvent event) {
                    String reply = path + " " + event.data;
                    System.out.println("[game] heard " + reply);
                    heard.add(reply);
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        System.out.println("[game] GameActivity created");
        listenReplies();
        ULEventDispatcher.getInstance().dispatchEventWith("eventSetVersion", null);
    }
}
