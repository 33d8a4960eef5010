// Stand-in for AbleCloud's ACAccountMgr.
package com.accloud.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for AbleCloud's ACAccountMgr: a login signs the account in with a user id (the same for the same account
 * while the application lives) and a new token, and stores both where the app keeps the AbleCloud user
 * (ablecloud_private_userId and ablecloud_private_token). The callback comes on the main thread.
 */
public class ACAccountMgr {
    private final Context context;
    private final Map<String, Long> userIds = new HashMap<String, Long>();

    public ACAccountMgr(Context context) {
        this.context = context;
    }

    public void login(String account, String password, final PayloadCallback<ACUserInfo> callback) {
        if (!userIds.containsKey(account)) {
            userIds.put(account, (long) userIds.size() + 1);
        }
        long userId = userIds.get(account);
        String token = UUID.randomUUID().toString().replace("-", "");
        PreferencesUtils.putLong(context, "ablecloud_private_userId", userId);
        PreferencesUtils.putString(context, "ablecloud_private_token", token);
        final ACUserInfo userInfo = new ACUserInfo(userId, token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.success(userInfo);
            }
        });
    }
}
