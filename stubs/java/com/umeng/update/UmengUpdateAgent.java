// Stand-in for Umeng's UmengUpdateAgent, the app update check.
package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for Umeng's UmengUpdateAgent, the app update check. There is no update server here, so the check finds
 * no update and, as when none is found, shows nothing.
 */
public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
