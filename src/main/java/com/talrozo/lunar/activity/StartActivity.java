/*
 * Splash screen that, in onCreate, sends a GET to Url.URL_START carrying the stored uid and code,
 * the app version, platform 2 and the device IMEI, and stores the device ids and AC credentials
 * found in the JSON reply. After two seconds in the foreground, the handler opens the login or
 * home screen, depending on the stored isLogin flag, and finishes. The request and the navigation
 * are not ordered with each other, so the screen can move on before the reply arrives. Push and
 * analytics SDKs are resumed and paused together with the activity.
 */
package com.talrozo.lunar.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.accloud.utils.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.CommonUtil;
import com.talrozo.lunar.utils.DeviceUtil;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends Activity {

    private Intent intent;

    public static final String SEPARATOR = System.getProperty("line.separator");

    public static boolean isForeground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Stored values that are missing are read as the given default. They are joined into the
        // query string without encoding.
        String uid = SharedPreferencesUtils.getString(this, "uid", "");
        String code = SharedPreferencesUtils.getString(this, "code", "");
        HttpUtils conn = new HttpUtils();
        conn.send(HttpRequest.HttpMethod.GET, Url.URL_START + "?uid=" + uid + "&code=" + code + "&version=" + CommonUtil.GetVersion(this) + "&platform=2&uuid=" + DeviceUtil.getImei(this), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogClass.d("获取到json");
                try {
                    // All keys are parsed before anything is saved, so a reply missing any of
                    // solarinfo.device_id, solarinfo.did, acinfo.userId or acinfo.token throws
                    // JSONException and stores nothing at all.
                    JSONObject obj = new JSONObject(responseInfo.result);
                    JSONObject solarinfo = obj.getJSONObject("solarinfo");
                    String device_id = solarinfo.getString("device_id");
                    String solardid = solarinfo.getString("did");
                    JSONObject acinfo = obj.getJSONObject("acinfo");
                    Long userId = acinfo.getLong("userId");
                    String token = acinfo.getString("token");

                    SharedPreferencesUtils.saveString(StartActivity.this, "device_id", device_id);
                    SharedPreferencesUtils.saveString(StartActivity.this, "solar_did", solardid);
                    // The AC credentials are written only when userId is non-zero and token is
                    // non-empty, so a reply with userId 0 keeps any credentials already stored.
                    if (userId != 0 && !TextUtils.isEmpty(token)){
                        PreferencesUtils.putLong(StartActivity.this,"ablecloud_private_userId",userId);
                        PreferencesUtils.putString(StartActivity.this,"ablecloud_private_token",token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogClass.d("startactivity onResume");
        MobclickAgent.updateOnlineConfig(this);
        JPushInterface.onResume(this);
        MobclickAgent.onResume(this);
        // onResume queues the delayed message and onPause removes it, so only a splash that stays
        // in front for the whole delay moves on. The message that arrives finishes this activity.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPause(this);
        handler.removeMessages(0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 0 chooses the next screen from the login flag, and finish runs for every
            // message, so the splash never stays after it has moved on.
            if (msg.what == 0) {
                boolean isLogin = SharedPreferencesUtils.getBoolean(StartActivity.this, "isLogin", false);
                if (!isLogin) {
                    intent = new Intent(StartActivity.this, LoginActivity.class);
                    StartActivity.this.startActivity(intent);
                } else {
                    intent = new Intent(StartActivity.this, ShowHomeActivity.class);
                    StartActivity.this.startActivity(intent);
                }
                // The custom transition is applied right after startActivity, so it animates this
                // switch between screens.
                StartActivity.this.overridePendingTransition(R.anim.end_activity, R.anim.start_img);
            }
            StartActivity.this.finish();
        }
    };

}
