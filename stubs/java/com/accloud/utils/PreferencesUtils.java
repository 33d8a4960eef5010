// Stand-in for AbleCloud's PreferencesUtils.
package com.accloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for AbleCloud's PreferencesUtils: values kept in the SharedPreferences file "ablecloud" (where the app
 * writes the AbleCloud user as ablecloud_private_userId and ablecloud_private_token).
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ablecloud", Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return prefs(context).getLong(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }
}
