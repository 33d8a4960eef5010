// Stand-in for xUtils 2's LogUtils.
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Stand-in for xUtils 2's LogUtils: writes to the Android log, tagged with the calling class.
 */
public class LogUtils {

    public static void d(String content) {
        Log.d(callerTag(), content);
    }

    public static void i(String content) {
        Log.i(callerTag(), content);
    }

    private static String callerTag() {
        String className = new Throwable().getStackTrace()[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }
}
