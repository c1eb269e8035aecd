/*
 * Static helpers used across the statistics code. They hash the app's signing certificates, read
 * package and device details, keep a stable user id, wrap typed SharedPreferences access, encode
 * upload text and resolve upload settings. Most settings resolvers read ULStatisticsManager's
 * config and prefer a value in its extra JSON. Otherwise they fall back to config fields or fixed
 * defaults, and they return an empty or default value when no config is set. saveDataToDB hands a
 * new record to the service's write thread, so the service must already be created.
 */
package cn.norrovia.statistics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 一些工具
 */
public class ULStatisticsTool {
    /**
     * Cached user id, filled by the first getUserId call and kept for the life of the process.
     */
    private static String userId;

    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA256";

    /**
     * Returns one hex digest per signing certificate. An unknown encryptType gives "error!" for
     * each certificate, and a package that cannot be found, or any exception, gives the list built
     * so far, possibly empty.
     */
    protected static List<String> getSignInfo(Context context, String encryptType) {
        List<String> rets = new ArrayList<String>();
        try {
            // 得到签名数组
            Signature[] signs = getSignatures(context);
            if (signs == null) return rets;

            for (Signature signature : signs) {
                String sig = "error!";
                if (MD5.equals(encryptType)) {
                    sig = getSignatureString(signature, MD5);
                } else if (SHA1.equals(encryptType)) {
                    sig = getSignatureString(signature, SHA1);
                } else if (SHA256.equals(encryptType)) {
                    sig = getSignatureString(signature, SHA256);
                }
                rets.add(sig);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rets;
    }

    /**
     * 获得Signature数组
     */
    private static Signature[] getSignatures(Context context) {
        PackageInfo packageInfo = null;
        try {
            // GET_SIGNATURES makes the signatures field filled on the returned PackageInfo.
            packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return packageInfo.signatures;
    }

    /**
     * 根据Signature，以及ecnryptType（加密算法）返回对应的签名信息 这里的加密算法可以是："SHA1" , "MD5",
     * "SHA256"等等，都是合法的。
     */
    private static String getSignatureString(Signature sig,
                                             String encryptType) {
        byte[] sigBytes = sig.toByteArray();
        // Returned unchanged if the algorithm name is not supported.
        String signatureString = "error!";
        try {
            // 获得指定加密算法的MessageDigest对象
            MessageDigest messageDigest = MessageDigest.getInstance(encryptType);
            if (null != messageDigest) {
                // 计算Signature的信息摘要
                byte[] digestBytes = messageDigest.digest(sigBytes);
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // 转换成一个byte即两位的十六进制字符串
                    sb.append(Integer.toHexString((0x0100 + (digestByte & 0x00FF))).substring(1, 3));
                }
                signatureString = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return signatureString;
    }

    /**
     * 检测网络可用性
     */
    protected static boolean isNetworkAvailable(Context context) {
        // True only when an active network exists and it reports both isConnected and the
        // CONNECTED state; a null ConnectivityManager gives false.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * 获取 SDK 版本号
     */
    protected static String getSdkVersion() {
        // Default returned when the config class or its method is absent; when both are found, the
        // reflected result replaces it.
        String result = "1.2.0";
        try {
            Class<?> clazz = Class.forName("cn.norrovia.base.ULConfig");
            try {
                Method method = clazz.getMethod("getSdkVersion");
                // The class object is passed as the receiver, which a static method ignores.
                result = (String) method.invoke(clazz);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
        }
        return result;
    }

    /**
     * 获取App名称
     */
    protected synchronized static String getAppName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // A labelRes of 0 (label given as plain text) makes getString throw, so the method
            // returns null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getCombinedUserId() {
        // Tries the config's oaid, then ULStatisticsOAID, then a random UUID, moving on only when
        // the previous one is empty.
        String oaid = null;
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            oaid = config.getOaid();
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = ULStatisticsOAID.getOaid();
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = getUUID();
        }
        return oaid;
    }

    public static String getUUID() {
        // A 32-character hex string: the 36-character UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Order is static cache, then the statistics_shared file, then a new combined id that is
     * saved, so a random fallback stays the same across launches.
     */
    protected static String getUserId(Context context) {
        if (TextUtils.isEmpty(userId)) {
            userId = ULStatisticsTool.getSharedString(context, "statistics_shared", "userId", null);
        }
        if (TextUtils.isEmpty(userId)) {
            userId = getCombinedUserId();
            putSharedString(context, "statistics_shared", "userId", userId);
        }
        return userId;
    }

    /**
     * Accepts a JSON boolean or a string. A string other than "true" in any case gives false, not
     * def; numbers, null and other types give def.
     */
    public static boolean asBoolean(JsonValue val, boolean def) {
        try {
            if(val != null) {
                if (val.isBoolean()) {
                    return val.asBoolean();
                } else if (val.isString()) {
                    return Boolean.parseBoolean(val.asString());
                }
            }
        } catch (Exception e) {
        }
        return def;
    }

    /**
     * A null root or a missing key returns def.
     */
    public static boolean GetJsonValBoolean(JsonObject root, String key, boolean def) {
        if(root == null){
            return def;
        }
        return asBoolean(root.get(key), def);
    }

    /**
     * Returns def when root is null, the key is missing or the value is not a JSON string.
     */
    public static String GetJsonVal(JsonObject root, String key, String def) {
        String rlt;
        try {
            rlt = root.get(key).asString();
        } catch (Exception e) {
            rlt = def;
        }
        return rlt;
    }

    /**
     * Handles both forms: "42" parses from the string, and the number 42 fails asString and then
     * parses from toString. A value such as 4.5, or a missing key, gives def.
     */
    public static int GetJsonValInt(JsonObject root, String key, int def) {
        int rlt;
        try {
            rlt = Integer.parseInt(root.get(key).asString());
        } catch (Exception e) {
            try {
                rlt = Integer.parseInt(root.get(key).toString());
            } catch (Exception e2) {
                rlt = def;
            }
        }
        return rlt;
    }

    /**
     * 获取应用的版本名
     */
    public static String getVersionName(Context context) {
        // Returns an empty string instead of null when no version name is set or the lookup fails.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String vc = pi.versionName;
            if (vc != null && vc.length() > 0) {
                return vc;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取设备的version
     */
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备的Model
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    // 存入 SharedPreferences, boolean类型value
    protected static void putSharedBoolean(Context context, String fileName, String key, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is not used;
        // the other put, remove and clear helpers below work the same way.
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.putBoolean(key, value);
        edit.commit();// 提交修改
    }

    // 取出 SharedPreferences, boolean类型value
    protected static boolean getSharedBoolean(Context context, String fileName, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getBoolean(key, defValue);
    }

    // 存入 SharedPreferences, int类型value
    protected static void putSharedInt(Context context, String fileName, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.putInt(key, value);
        edit.commit();// 提交修改
    }

    // 取出 SharedPreferences, int类型value
    protected static int getSharedInt(Context context, String fileName, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getInt(key, defValue);
    }

    // 存入 SharedPreferences, String类型value
    protected static void putSharedString(Context context, String fileName, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.putString(key, value);
        edit.commit();// 提交修改
    }

    // 取出 SharedPreferences, String类型value
    protected static String getSharedString(Context context, String fileName, String key, String defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getString(key, defValue);
    }

    // 存入 SharedPreferences, long类型value
    protected static void putSharedLong(Context context, String fileName, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.putLong(key, value);
        edit.commit();// 提交修改
    }

    // 取出 SharedPreferences, long类型value
    protected static long getSharedLong(Context context, String fileName, String key, long defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getLong(key, defValue);
    }

    // 存入 SharedPreferences, float类型value
    protected static void putSharedFloat(Context context, String fileName, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.putFloat(key, value);
        edit.commit();// 提交修改
    }

    // 取出 SharedPreferences, float类型value
    protected static float getSharedFloat(Context context, String fileName, String key, float defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getFloat(key, defValue);
    }

    // 存入 SharedPreferences, Set<String>类型value
    protected static void putSharedStringSet(Context context, String fileName, String key, Set<String> value) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.putStringSet(key, value);
        edit.commit();// 提交修改
    }

    // 取出 SharedPreferences, Set<String>类型value
    protected static Set<String> getSharedStringSet(Context context, String fileName, String key, Set<String> defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getStringSet(key, defValue);
    }

    // 移除
    protected static void removeSharedPreferences(Context context, String fileName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.remove(key);
        edit.commit();
    }

    // 清空
    protected static void clearSharedPreferences(Context context, String fileName) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        Editor edit = preferences.edit(); // 获取编辑器
        edit.clear();
        edit.commit();
    }

    // 查询是否包含当前key
    protected static boolean containsSharedPreferences(Context context, String fileName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.contains(key);
    }

    //获取所有信息
    protected static Map<String, ?> getAllSharedPreferences(Context context, String fileName) {
        SharedPreferences preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);//获取SharedPreferences对象
        return preferences.getAll();
    }

    //加密上传数据
    protected static byte[] encryptUpDataStr(String upDataStr) {
        // Each UTF-8 byte is XORed with a one-byte key, the length mod 127, and a length that is a
        // multiple of 127 uses 127 so the key is never zero: 130 bytes give key 3, 254 give 127.
        // Because the length is unchanged, applying it to the output restores the input.
        byte[] upDataByte = upDataStr.getBytes(Charset.forName("utf-8"));
        byte key = (byte) (upDataByte.length % 127);
        if (key == 0) key = 127;
        byte[] encryResult = new byte[upDataByte.length];
        //加密数据
        for (int i = 0; i < upDataByte.length; i++) {
            encryResult[i] = (byte) (upDataByte[i] ^ key);
        }
        return encryResult;
    }

    //保存在线时长
    protected static void saveOnLineTimeBySP(Context context, String onLineTime, String gameStartTimeStr) {
        // Written under the keys the service's onCreate reads on its next start and then clears.
        ULStatisticsTool.putSharedString(context, "saveOnLineTime", "gameStartTime", gameStartTimeStr);
        ULStatisticsTool.putSharedString(context, "saveOnLineTime", "onLineTime", onLineTime);
    }

    /**
     * Message code 1 and the postDataArray key match what the service's write handler reads;
     * writeHandler is set only while the service is running.
     */
    protected static void saveDataToDB(String[] data) {
        //打包数据-》子线程-》线程中判断是否为 -》进行DB处理
        Message message = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putStringArray("postDataArray", data);
        message.setData(bundle);
        message.what = 1;
        ULStatisticsService.writeHandler.sendMessage(message);
    }

    protected static String getApplicationNameNode(Context context) {
        String application = "";
        if (context != null) {
            try {
                // className is the declared Application subclass and can be null if none is
                // declared; a null context or a failed lookup returns an empty string.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                application = applicationInfo.className;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return application;
    }

    protected static boolean isThird(){
        // True unless the config's extra holds isThird as false.
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null){
            JsonObject extra = config.getExtra();
            if(extra != null){
                return GetJsonValBoolean(extra, "isThird", true);
            }
        }
        return true;
    }
    protected static int getMegaDataVersion(){
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null){
            JsonObject extra = config.getExtra();
            if(extra != null){
                // 7 when there is no config, no extra or no parseable value; ULStatisticsDBManager
                // passes the result to ULStatisticsDB.init.
                return GetJsonValInt(extra, "megaDataVersion", 7);
            }
        }
        return 7;
    }

    /**
     * Order is the extra appId, then the test id in debug mode or the config appId otherwise;
     * empty when there is no config.
     */
    protected static String getFinalAppId(){
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        String ret = "";
        if(config != null){
            JsonObject extra = config.getExtra();
            if(extra != null){
                ret = GetJsonVal(extra, "appId", "");
            }
            if(TextUtils.isEmpty(ret)){
                if (config.isDebug()){
                    ret = getDefaultTestAppId();
                }else {
                    ret = config.getAppId();
                }
            }
        }
        return ret;
    }
    protected static String getFinalSecret(){
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        String ret = "";
        if(config != null){
            // Debug mode returns a fixed string, otherwise the config's secret; no config gives an
            // empty string.
            if (config.isDebug()){
                ret = "YOUR_DEBUG_SECRET";
            }else {
                ret = config.getSecret();
            }

        }
        return ret;
    }
    protected static String getFinalUserId(){
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        String ret = "";
        if (config != null){
            // GetJsonVal accepts a null extra and returns the empty default, which falls through
            // to the persisted id from getUserId.
            ret = GetJsonVal(config.getExtra(), "userId", "");
            if(TextUtils.isEmpty(ret)){
                ret = ULStatisticsTool.getUserId(ULStatisticsManager.getContext());
            }
        }
        return ret;
    }
    protected static String getFinalAddress(){
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        String ret = "";
        if (config != null){
            // An address in extra overrides the default endpoint.
            ret = GetJsonVal(config.getExtra(), "address", "");
            if(TextUtils.isEmpty(ret)){
                ret = getDefaultAddress();
            }
        }
        return ret;
    }
    protected static String getDefaultAddress() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        String dataUploadAddress;
        if (config != null) {
            // Debug mode takes the test endpoint; otherwise isThird chooses between the
            // third-party and batch endpoints, and with no config the batch endpoint is used.
            if (config.isDebug()) {
                dataUploadAddress = "http://megadata.example/batchtestmodedataupload";
            } else {
                if (ULStatisticsTool.isThird()) {
                    //第三方数据接口地址
                    dataUploadAddress = "http://megadata.example/thirddataupload";
                } else {
                    dataUploadAddress = "http://megadata.example/batchdataupload";
                }
            }
        } else {
            dataUploadAddress = "http://megadata.example/batchdataupload";
        }
        return dataUploadAddress;
    }

    protected static boolean isFastUpload() {
        ULStatisticsConfig config = ULStatisticsManager.getConfig();
        if (config != null) {
            JsonObject extra = config.getExtra();
            if (extra != null) {
                // Off unless extra sets fastUpload to true or "true".
                return GetJsonValBoolean(extra, "fastUpload", false);
            }
        }
        return false;
    }


    /**
     * 某些数据只能测试使用
     */
    protected static String getDefaultTestAppId(){
        // Used by getFinalAppId in debug mode when extra gives no appId.
        return "2";
    }
}
