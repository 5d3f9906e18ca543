/*
 * Reads and writes values in one private SharedPreferences file, choosing the typed accessor from
 * the runtime type of the value or of the default. Every write commits synchronously on the
 * calling thread.
 */
package com.jalrivo.jdc.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrivo.jdc.app.AppConfig;

/**
 * SharedPreferences 工具类，数据保存在 AppConfig.SHAREDPREFERENCES_NAME 文件中
 */
public class SPUtils {

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(AppConfig.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 按数据类型保存
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Any other type, including null, is saved as its String.valueOf text: a Long 5
            // becomes "5" and null becomes "null", so such values must be read back as strings.
            editor.putString(key, String.valueOf(object));
        }
        // commit blocks until the write finishes; its success result is not returned to the
        // caller.
        editor.commit();
    }

    /**
     * 按默认值的类型读取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // A default that is not a String, Integer or Boolean, including null, always yields null
        // without reading the key.
        return null;
    }

    /**
     * These typed getters throw ClassCastException if the key holds a value of another type.
     */
    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static boolean contains(Context context, String key) {
        return getSp(context).contains(key);
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }
}
