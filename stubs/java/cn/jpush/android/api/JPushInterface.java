// Stand-in for JPush's JPushInterface, the push service.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for JPush's JPushInterface, the push service. There is no push server here, so nothing registers and no
 * push ever arrives; the calls do nothing.
 */
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
