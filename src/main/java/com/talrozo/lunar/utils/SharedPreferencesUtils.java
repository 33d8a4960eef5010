package com.talrozo.lunar.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.talrozo.lunar.application.MyApplication;

/**
 * The app's settings, kept in the one private preference file "config".
 */
public class SharedPreferencesUtils {

    private static final String NAME = "config";

    /**
     * Activities call this from field initialisers, before they are attached to a base context;
     * those reads and writes go through the application context instead.
     */
    private static SharedPreferences getSp(Context context) {
        if (context == null || (context instanceof ContextWrapper
                && ((ContextWrapper) context).getBaseContext() == null)) {
            context = MyApplication.getInstance();
        }
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        getSp(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static void saveInt(Context context, String key, int value) {
        getSp(context).edit().putInt(key, value).commit();
    }
}
