/*
 * Binds a device found on the local network first to the AC cloud account and then to the app's
 * server account. onCreate sends the physicalDeviceId from the intent to the cloud's bindDevice.
 * On success, serviceBind posts the cloud device id with the stored uid and code to
 * Url.URL_SOLAR_BIND. A status of "1" saves device_id and solar_did from the reply and opens
 * SolarAliveActivity. A cloud error, any other status or a network failure goes to bindFailed,
 * which shows a toast and opens WIFIConfigErrorActivity.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 局域网找到Solar后：绑定到智云账号和服务器，保存device_id和solar_did，进入SolarAliveActivity
 */
public class UDPConfigActivity extends Activity {
    private TextView tv_udp_config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udp_config);
        tv_udp_config = findViewById(R.id.tv_udp_config);
        // WIFIConfigActivity传来的物理id；30秒后才开始的搜索时为null
        final String physicalDeviceId = getIntent().getStringExtra("physicalDeviceId");
        LogClass.d("physicalDeviceId:" + physicalDeviceId);
        // The cloud bind uses the fixed values "light" and "Solar" with the physical id; its
        // callbacks lead to either the server bind or the failure screen.
        AC.bindMgr().bindDevice("light", physicalDeviceId, "Solar", new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice acUserDevice) {
                // The cloud's numeric device id and the physical id are both needed by the server,
                // so the second request can only start after this one succeeds.
                serviceBind(acUserDevice.getDeviceId(), physicalDeviceId);
            }

            @Override
            public void error(ACException e) {
                LogClass.d("智云绑定失败：" + e.getMessage());
                // The cloud's exception message becomes the toast text.
                bindFailed(e.getMessage());
            }
        });
    }

    /**
     * 绑定到服务器账号
     */
    private void serviceBind(long deviceId, String physicalDeviceId) {
        // The uid and code are read with "" as the default, and they are posted as they are, even
        // when nothing has been saved under those keys.
        String uid = SharedPreferencesUtils.getString(this, "uid", "");
        String code = SharedPreferencesUtils.getString(this, "code", "");
        HttpUtils conn = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("code", code);
        // type "1" is sent as a fixed value for this bind request.
        params.addBodyParameter("type", "1");
        // Appending "" turns the long id into its decimal text, for example 12345 into "12345".
        params.addBodyParameter("device_id", deviceId + "");
        params.addBodyParameter("physical_device_id", physicalDeviceId);
        conn.send(HttpRequest.HttpMethod.POST, Url.URL_SOLAR_BIND, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                LogClass.d("绑定返回：" + json);
                try {
                    JSONObject obj = new JSONObject(json);
                    String status = obj.getString("status");
                    String notice = obj.getString("notice");
                    // TextUtils.equals accepts a null status, and anything other than exactly "1"
                    // counts as a refusal.
                    if (TextUtils.equals(status, "1")) {
                        JSONObject solarinfo = obj.getJSONObject("solarinfo");
                        // The stored device_id comes from the server's solarinfo, not from the
                        // cloud id that was posted.
                        SharedPreferencesUtils.saveString(UDPConfigActivity.this, "device_id", solarinfo.getString("device_id"));
                        SharedPreferencesUtils.saveString(UDPConfigActivity.this, "solar_did", solarinfo.getString("did"));
                        Intent intent = new Intent(UDPConfigActivity.this, SolarAliveActivity.class);
                        startActivity(intent);
                        // finish() removes this screen from the stack, so Back from
                        // SolarAliveActivity does not return to it.
                        finish();
                    } else {
                        // The server's notice text is what the user sees as the reason.
                        bindFailed(notice);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                bindFailed("网络连接失败");
            }
        });
    }

    /**
     * 绑定失败：提示后转到配网失败页
     */
    private void bindFailed(String msg) {
        // The activity itself is the toast's context; msg is whichever text the failing step
        // supplied.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, WIFIConfigErrorActivity.class);
        startActivity(intent);
        // Every path that reaches bindFailed also closes this screen, so a retry starts from a
        // fresh activity.
        finish();
    }
}
