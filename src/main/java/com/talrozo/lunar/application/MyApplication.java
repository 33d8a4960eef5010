/*
 * Sets up process-wide services once when the app starts: JPush push, the OkHttp client, and the
 * AC cloud SDK with its device activator and router. It then builds the shared Light object. Other
 * code reaches these through static fields and getters, which stay null until onCreate has run.
 */
package com.talrozo.lunar.application;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.talrozo.lunar.protocol.Light;
import com.zhy.http.okhttp.OkHttpUtils;

public class MyApplication extends Application {

    private static MyApplication application;
    public static Light light;

    /**
     * Turns on JPush debug mode and OkHttp request logging under the tag OkHttpLog.
     */
    public static Boolean Debug = true;

    private final String DOMAIN = "your-domain";
    public static final String SUBDOMAIN = "light";

    private final Long DOMAINID = 20L;
    private final Long MajorDomainId = 21L;
    private final int    DEVICETYPE = 7;

    /**
     * Router address handed to AC.setRouterAddress after AC.init.
     */
    private String routerAddress = "production.ablecloud.cn:5000";

    private static ACDeviceActivator acDeviceActivator;

    @Override
    public void onCreate() {
        super.onCreate();
        JPushInterface.setDebugMode(Debug);
        JPushInterface.init(this);
        OkHttpUtils.getInstance().getOkHttpClient();
        if (Debug) {
            OkHttpUtils.getInstance().debug("OkHttpLog");
        }
        // Must be set before AC.init, because that call reads it back through getInstance.
        application = this;
        AC.init(MyApplication.getInstance(), DOMAIN, DOMAINID);

        acDeviceActivator = AC.deviceActivator(DEVICETYPE);
        AC.setRouterAddress(routerAddress);

        light = new Light(application);
    }

    public static MyApplication getInstance() {
        return application;
    }

    public static ACDeviceActivator getDeviceActivator() {
        return acDeviceActivator;
    }

}
