/*
 * Background service that stores statistics records in the database and uploads them in batches. A
 * write thread stores each new record. Once the table reaches the threshold, or the repeating
 * timer fires, it has a read thread take the oldest batch, delete it and post it as one JSON
 * array. Records can be handed back to the write thread as a JSON array to be stored again. Both
 * handlers are static so other classes can post to them, and they are set only between onCreate
 * and onDestroy. On start the service also sends any online time saved by the previous session.
 */
package cn.norrovia.statistics;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.norrovia.statistics.entry.ULStatisticsBean;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ULStatisticsService extends Service {
    private static final String TAG = ULStatisticsService.class.getSimpleName();
    // Handler
    protected static Handler readHandler;
    /**
     * Static so ULStatisticsTool.saveDataToDB can post to it directly; null before onCreate and
     * after onDestroy.
     */
    protected static Handler writeHandler;

    private HandlerThread readHandlerThread; //读任务线程
    private HandlerThread writeHandlerThread; // 写任务 线程

    private ULStatisticsDBManager ulStatisticsDBManager = null;
    /**
     * Holds the list returned by getCountUpData, which is the manager's shared list field.
     */
    private ArrayList<ULStatisticsBean> upDataBeanList = null;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Zero delay, so the first timer tick sends a read message right away.
     */
    private static final int TIMER_DELAY_TIME = 0;

    public ULStatisticsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind: ");
        // Returning null means the service cannot be bound, only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ULStatisticsLog.logi(TAG, "onCreate: ");
        // Handlers are created first, since saveDataToDB posts straight to the static
        // writeHandler.
        createTaskThread();
        if (ulStatisticsDBManager == null) {
            ulStatisticsDBManager = ULStatisticsDBManager.getInstance(this);
        }
        ULStatisticsManager.setServiceStart(true);
        ULStatisticsManager.getInstance().postCacheData();
        //获取打开游戏时的数据之后再POST给服务器
        String gameStartTimeStr = ULStatisticsTool.getSharedString(this, "saveOnLineTime", "gameStartTime", "");
        String onLineTime = ULStatisticsTool.getSharedString(this, "saveOnLineTime", "onLineTime", "");
        ULStatisticsLog.logi(TAG, "gameStartTimeStr:" + gameStartTimeStr);
        ULStatisticsLog.logi(TAG, "onLineTime:" + onLineTime);
        // Only when the previous session saved a start time (see saveOnLineTimeBySP) is an event
        // sent with it and the online time; the file is then cleared so the event is sent once.
        if (!"".equals(gameStartTimeStr)) {
            ULStatisticsManager.getInstance().postData(new String[]{"6", gameStartTimeStr, onLineTime});
            ULStatisticsTool.clearSharedPreferences(this, "saveOnLineTime");
        }
    }

    /**
     * 创建 2个任务线程， 一个用来 读， 一个用来 写
     */
    private void createTaskThread() {
        readHandlerThread = new HandlerThread("read-handler-thread");
        readHandlerThread.start();
        readHandler = new Handler(readHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ULStatisticsLog.logi(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                switch (msg.what) {
                    case 0://读写并发  读取数据并添加 limit
                        try {
                            //从DB中取出最早的一批数据
                            upDataBeanList = ulStatisticsDBManager.getCountUpData();
                            if (upDataBeanList != null && upDataBeanList.size() > 0) {
                                //每次读取后 上传到服务器
                                JsonArray ja = new JsonArray();
                                for (ULStatisticsBean ulStatisticsBean : upDataBeanList) {
                                    // Each stored string must parse as a JSON object; a row that
                                    // does not throws, which skips the delete and the post and
                                    // leaves the batch in the table.
                                    JsonObject upDataStr = JsonObject.readFrom(ulStatisticsBean.getUpData());
                                    ja.add(upDataStr);
                                }
                                //每次读完后删除
                                ulStatisticsDBManager.deleteData(upDataBeanList.get(upDataBeanList.size() - 1).getId());
                                ULStatisticsManager.getInstance().requestPost(ULStatisticsService.this, ja.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }
        };
        writeHandlerThread = new HandlerThread("write-handler-thread");
        writeHandlerThread.start();
        writeHandler = new Handler(writeHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                ULStatisticsLog.logi(TAG, "消息： " + msg.what + "  线程： " + Thread.currentThread().getName());
                Bundle data = msg.getData();
                switch (msg.what) {
                    // Expects a JSON array string under upDataStr; each element becomes its own
                    // row.
                    case 0://网络异常 数据添加数据库
                        try {
                            //将获得一个Json 数组 的字符串 格式的数据
                            JsonArray ja = JsonArray.readFrom(data.getString("upDataStr"));
                            //将每条数据保存到数据库
                            for (JsonValue jv : ja) {
                                ulStatisticsDBManager.addData(jv.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            String[] postDataArray = data.getStringArray("postDataArray");
                            // Returning here instead of breaking ends handling of this message the
                            // same way.
                            if (postDataArray == null || postDataArray.length < 1) return;
                            JsonObject upData = ULStatisticsManager.getInstance().assembleJsonData(postDataArray);
                            long rowCount = ulStatisticsDBManager.addData(upData.toString());
                            ULStatisticsLog.logi(TAG, "数据库总条数:" + rowCount);
                            // Starts the repeating upload timer on the first stored record; later
                            // calls return at once.
                            startTimerTask();
                            // Reaching the threshold triggers an upload at once, without waiting
                            // for the timer.
                            if (rowCount >= ULStatisticsDBManager.ACCOUNT_DATA_THRESHOLD) {
                                Message message = Message.obtain();
                                message.what = 0;
                                readHandler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ULStatisticsLog.logi(TAG, "onStartCommand: ");
        // The system will not recreate the service after killing its process.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ULStatisticsLog.logi(TAG, "onDestroy: ");
        ULStatisticsManager.setServiceStart(false);
        recycleRes();
    }

    /**
     * 服务死亡  回收数据/资源
     */
    private void recycleRes() {
        // 写线程先存完排队的数据（其间可能开启计时），再停计时、关库
        if (writeHandlerThread != null) {
            writeHandlerThread.quitSafely();
            try {
                // join blocks onDestroy until the write thread has drained its queue.
                writeHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = null;

        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = null;

        if (readHandlerThread != null) {
            // quit drops read messages still queued, so a pending batch read does not run.
            readHandlerThread.quit();
        }

        // The static handlers are cleared so they no longer point at stopped threads.
        readHandler = null;
        readHandlerThread = null;
        writeHandler = null;
        writeHandlerThread = null;

        if (ulStatisticsDBManager != null) {
            ulStatisticsDBManager.clearDB();
        }
        ulStatisticsDBManager = null;
    }

    /**
     * 开启一个计时的任务，按循环间隔定期发送数据
     */
    private void startTimerTask() {
        ULStatisticsLog.logi(TAG, "startTimerTask: ");
        // One timer per service life: once set, later calls do nothing until recycleRes clears it.
        if (mTimer != null) return;
        mTimer = new Timer();
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = 0;
                    // Runs on the Timer's own thread and hands the read work to the read thread.
                    readHandler.sendMessage(message);
                }
            };
        }
        // The period comes from ULStatisticsManager.getTimerLoopTime and is in milliseconds, as
        // Timer.schedule expects.
        mTimer.schedule(mTimerTask, TIMER_DELAY_TIME, ULStatisticsManager.getTimerLoopTime());
    }


}
