// Stand-in for AbleCloud's AC, the entry to the IoT cloud that commands the lamp.
package com.accloud.cloudservice;

import android.content.Context;

import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACBindMgr;

/**
 * Stand-in for AbleCloud's AC, the entry to the IoT cloud that commands the lamp. There is no cloud here: the
 * managers it hands out keep their state in memory for as long as the application given to init lives (init with
 * another application starts afresh; domain, mode and router address change nothing).
 */
public class AC {
    /** How long AbleLink looks for devices, in seconds. */
    public static final int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60;

    private static Context context;
    private static ACBindMgr bindMgr;
    private static ACAccountMgr accountMgr;

    public static void init(Context context, String majorDomain, long majorDomainId) {
        init(context, majorDomain, majorDomainId, 0);
    }

    public static void init(Context context, String majorDomain, long majorDomainId, int mode) {
        if (context != AC.context) {
            AC.context = context;
            bindMgr = new ACBindMgr(context);
            accountMgr = new ACAccountMgr(context);
        }
    }

    public static void setRouterAddress(String routerAddress) {
    }

    public static ACDeviceActivator deviceActivator(int deviceType) {
        return new ACDeviceActivator(context);
    }

    public static ACBindMgr bindMgr() {
        return bindMgr;
    }

    public static ACAccountMgr accountMgr() {
        return accountMgr;
    }
}
