package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ULSharedInfo {
    private static ULSharedInfo instance;

    public static synchronized ULSharedInfo getInstance() {
        if (instance == null) {
            instance = new ULSharedInfo();
        }
        return instance;
    }

    private SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String name, String key, String value) {
        get(context, name).edit().putString(key, value).apply();
    }

    public String getString(Context context, String name, String key, String def) {
        return get(context, name).getString(key, def);
    }

    public void remove(Context context, String name, String key) {
        get(context, name).edit().remove(key).apply();
    }

    public Map<String, ?> getAll(Context context, String name) {
        return get(context, name).getAll();
    }
}
