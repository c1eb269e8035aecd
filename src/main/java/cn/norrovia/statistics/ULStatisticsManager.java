package cn.norrovia.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计入口：启动统计服务，缓存服务启动前的数据，组装、上传数据，统计在线时长
 */
public class ULStatisticsManager {
    private static final String TAG = ULStatisticsManager.class.getSimpleName();
    private static final int DEFAULT_TIMER_LOOP_TIME = 60000;
    private static final int CONNECT_TIMEOUT = 10000;

    private static ULStatisticsManager instance;
    private static Context mContext;
    private static ULStatisticsConfig mConfig;
    private static volatile boolean isServiceStart = false;

    // 服务启动前的数据
    private final List<String[]> cacheDataList = new ArrayList<String[]>();

    // 在线时长
    private long gameStartTime;
    private long foregroundStartTime;
    private long onLineTime;
    private int startedActivityCount = 0;
    private boolean isBackground = false;
    private Application registeredApplication;

    private ULStatisticsManager() {
    }

    public static synchronized ULStatisticsManager getInstance() {
        if (instance == null) {
            instance = new ULStatisticsManager();
        }
        return instance;
    }

    /**
     * 初始化：保存配置，启动统计服务，开始统计在线时长
     */
    public static void init(Context context, JsonObject statisticsConfig) {
        Context appContext = context.getApplicationContext();
        mContext = appContext != null ? appContext : context;
        mConfig = new ULStatisticsConfig(statisticsConfig);
        ULStatisticsLog.logi(TAG, "init: " + statisticsConfig);
        getInstance().startOnLineTime();
        try {
            mContext.startService(new Intent(mContext, ULStatisticsService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ULStatisticsConfig getConfig() {
        return mConfig;
    }

    public static Context getContext() {
        return mContext;
    }

    public static void setServiceStart(boolean serviceStart) {
        isServiceStart = serviceStart;
    }

    /**
     * 定时上传的间隔（毫秒）
     */
    public static int getTimerLoopTime() {
        int time = DEFAULT_TIMER_LOOP_TIME;
        if (mConfig != null) {
            time = ULStatisticsTool.GetJsonValInt(mConfig.getExtra(), "timerLoopTime", DEFAULT_TIMER_LOOP_TIME);
        }
        if (time <= 0) {
            time = DEFAULT_TIMER_LOOP_TIME;
        }
        return time;
    }

    /**
     * 提交一条数据；服务未启动时先缓存
     */
    public void postData(String[] data) {
        if (data == null || data.length < 1) return;
        synchronized (cacheDataList) {
            if (!isServiceStart) {
                ULStatisticsLog.logi(TAG, "postData: service not started, cached");
                cacheDataList.add(data);
                return;
            }
        }
        ULStatisticsTool.saveDataToDB(data);
    }

    /**
     * 把服务启动前缓存的数据提交出去
     */
    public void postCacheData() {
        List<String[]> dataList;
        synchronized (cacheDataList) {
            dataList = new ArrayList<String[]>(cacheDataList);
            cacheDataList.clear();
        }
        ULStatisticsLog.logi(TAG, "postCacheData: " + dataList.size());
        for (String[] data : dataList) {
            postData(data);
        }
    }

    /**
     * 组装一条上传数据：type 为 data[0]，data 为其余各项，再加上标识信息
     */
    public JsonObject assembleJsonData(String[] data) {
        JsonObject upData = new JsonObject();
        upData.add("type", data[0] == null ? "" : data[0]);
        JsonArray dataArray = new JsonArray();
        for (int i = 1; i < data.length; i++) {
            dataArray.add(data[i] == null ? "" : data[i]);
        }
        upData.add("data", dataArray);
        upData.add("appId", ULStatisticsTool.getFinalAppId());
        upData.add("userId", ULStatisticsTool.getFinalUserId());
        upData.add("sdkVersion", ULStatisticsTool.getSdkVersion());
        upData.add("appVersion", mContext == null ? "" : ULStatisticsTool.getVersionName(mContext));
        upData.add("deviceModel", String.valueOf(ULStatisticsTool.getDeviceModel()));
        upData.add("deviceVersion", String.valueOf(ULStatisticsTool.getDeviceVersion()));
        upData.add("timestamp", System.currentTimeMillis());
        return upData;
    }

    /**
     * POST 一批数据（JSON 数组字符串）到上传地址；失败时把这批数据放回数据库。
     * 在服务的读线程中调用，可以阻塞
     */
    public void requestPost(Context context, String upDataStr) {
        HttpURLConnection connection = null;
        boolean success = false;
        try {
            byte[] body = ULStatisticsTool.encryptUpDataStr(upDataStr);
            URL url = new URL(ULStatisticsTool.getFinalAddress());
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECT_TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            os.close();
            int code = connection.getResponseCode();
            ULStatisticsLog.logi(TAG, "requestPost: response code " + code);
            success = code >= 200 && code < 300;
            InputStream is = success ? connection.getInputStream() : connection.getErrorStream();
            if (is != null) {
                byte[] buffer = new byte[1024];
                while (is.read(buffer) != -1) {
                    // 读完响应
                }
                is.close();
            }
        } catch (Exception e) {
            ULStatisticsLog.logi(TAG, "requestPost: failed " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (!success) {
            putBackUpData(upDataStr);
        }
    }

    /**
     * 上传失败，数据交给写线程放回数据库
     */
    private void putBackUpData(String upDataStr) {
        Handler handler = ULStatisticsService.writeHandler;
        if (handler == null) {
            ULStatisticsLog.logi(TAG, "putBackUpData: service not running, data dropped");
            return;
        }
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("upDataStr", upDataStr);
        message.setData(bundle);
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 记下游戏开始时间，并监听前后台切换
     */
    private void startOnLineTime() {
        gameStartTime = System.currentTimeMillis();
        foregroundStartTime = gameStartTime;
        onLineTime = 0;
        isBackground = false;
        if (!(mContext instanceof Application) || registeredApplication == mContext) return;
        registeredApplication = (Application) mContext;
        startedActivityCount = 0;
        registeredApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
                if (startedActivityCount == 1 && isBackground) {
                    isBackground = false;
                    foregroundStartTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivityCount > 0) {
                    startedActivityCount--;
                }
                if (startedActivityCount == 0 && !isBackground) {
                    isBackground = true;
                    onLineTime += System.currentTimeMillis() - foregroundStartTime;
                    // 游戏开始时间（毫秒）和在线时长（秒），下次启动时由服务上报
                    ULStatisticsTool.saveOnLineTimeBySP(mContext, String.valueOf(onLineTime / 1000),
                            String.valueOf(gameStartTime));
                    ULStatisticsLog.logi(TAG, "saveOnLineTime: " + onLineTime / 1000 + "s");
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
