package com.talrozo.lunar.utils;

import android.util.Log;

/**
 * The app's log: each line goes to logcat and, once LogcatFileManager has been started, to its
 * file as well. The one-argument forms use the tag "LogClass".
 */
public class LogClass {

    private static final String TAG = "LogClass";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        LogcatFileManager.getInstance().write("D", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        LogcatFileManager.getInstance().write("E", tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        LogcatFileManager.getInstance().write("I", TAG, msg);
    }
}
