// Stand-in for Umeng's MobclickAgent, the analytics service.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's MobclickAgent, the analytics service. There is no analytics server here: events and sign-ins
 * only go to the Android log; the page and configuration calls do nothing.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    public static void onProfileSignIn(String userId) {
        Log.d(TAG, "sign in " + userId);
    }

    public static void updateOnlineConfig(Context context) {
    }
}
