/*
 * Shows a confirmation screen after a device has been related, and finishes the relate step when
 * the OK image is tapped. The click sends the stored uid, did, code and mac to the relate endpoint
 * as a GET query. Only a JSON reply whose status is "1" goes on: it builds a mac packet, sends it
 * through the shared light object when a device_id is stored, then opens SceneCardActivity and
 * finishes. The int carried in the launching intent's flags picks the device image and is passed
 * on unchanged to the next screen.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RelateSucessActivity extends Activity implements View.OnClickListener {
    private ImageView iv_relate_ok;
    private ImageView iv_relate_device;
    /**
     * Raw flags value of the launching Intent, used as a plain number rather than as Intent flag
     * bits, and kept so onClick can forward it.
     */
    private int flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relate_sucess);
        Intent intent = getIntent();
        // getFlags is read as data here, so whatever int the caller set with setFlags arrives
        // unchanged.
        flag = intent.getFlags();
        LogClass.d("flag==" + flag);
        iv_relate_ok = findViewById(R.id.iv_relate_ok);
        iv_relate_device = findViewById(R.id.iv_relate_device);
        iv_relate_ok.setOnClickListener(this);
        // Only the value 6 swaps in a different device picture; any other value keeps the layout's
        // default image.
        if (flag == 6) {
            iv_relate_device.setBackgroundResource(R.drawable.solar_1kg_relate);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_relate_ok:
                // Values are read at click time; a missing key becomes an empty string, and the
                // request is still sent with that parameter empty.
                String uid = SharedPreferencesUtils.getString(this, "uid", "");
                String code = SharedPreferencesUtils.getString(this, "code", "");
                String did = SharedPreferencesUtils.getString(this, "did", "");
                String mac = SharedPreferencesUtils.getString(this, "lunarmac", "");
                HttpUtils hu = new HttpUtils();
                hu.send(HttpRequest.HttpMethod.GET, Url.URL_RELATE + "?" + "uid=" + uid
                        + "&lunar_did=" + did + "&code=" + code + "&lunar_mac="
                        + mac, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        Toast.makeText(RelateSucessActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // Any status other than "1" shows the server's notice and stops, so no
                            // packet is sent and the screen stays open.
                            if (!TextUtils.equals(obj.getString("status"), "1")) {
                                Toast.makeText(RelateSucessActivity.this, obj.getString("notice"), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (JSONException e) {
                            Toast.makeText(RelateSucessActivity.this, "关联失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String device_id = SharedPreferencesUtils.getString(RelateSucessActivity.this, "device_id", "");
                        String lunarmac = SharedPreferencesUtils.getString(RelateSucessActivity.this, "lunarmac", "");
                        // The stored mac is colon-separated, so colons are stripped to leave only
                        // hex digits before the byte conversion.
                        String mac = lunarmac.replace(":", "");
                        LogClass.d("Light", "mac地址" + mac);
                        byte[] macByte = ByteArrayUtils.hexStr2ByteArray(mac);
                        byte[] macHeader = {-127, 7, 1, 0, 9, 0};
                        // The fixed six-byte header is passed first and the mac bytes second,
                        // forming the packet handed to sendProtocol.
                        byte[] macprotocol = ByteArrayUtils.byteAdd(macHeader, macByte);

                        // With no device_id stored the packet is skipped but navigation below
                        // still happens; a non-numeric id would make parseLong throw.
                        if (!TextUtils.isEmpty(device_id)) {
                            MyApplication.light.sendProtocol(Long
                                    .parseLong(device_id), macprotocol, "send mac");
                        }


                        Intent intent = new Intent(RelateSucessActivity.this,
                                SceneCardActivity.class);
                        // Forwards the same flags value this screen received, so the next screen
                        // sees the caller's number.
                        intent.setFlags(flag);
                        startActivity(intent);
                        finish();
                    }

                });

                break;
        }

    }

}
