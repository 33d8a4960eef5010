/*
 * Shows whether the bound Solar light is online and offers network reset, unbinding, relating
 * Lunar devices, closing all lights and a bedtime auto-close switch. On every resume, and when the
 * refresh button is tapped, getDeviceList asks the bind manager for devices with status, keeps the
 * first one in the static mAcUserDevice and posts message 0 to mHandler. The handler switches the
 * views by that device's status and, when it is online, fetches relation and auto-close settings
 * over HTTP. The uid, code and device_id values are read from shared preferences in onCreate and
 * used to build request URLs and device commands.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACBindMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;
import com.talrozo.lunar.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  设置：灯的在线状态，解绑
 */
public class SolarAliveActivity extends Activity implements View.OnClickListener{

    public static final String SUBDOMAIN = "light";

    /**
     * Static and loaded once in onCreate; the unbind-connection flow reads it, while the
     * close-all-lights action rereads the preference instead.
     */
    public static String device_id;
    private ImageView iv_solar_status;
    private TextView tv_solar_status;
    private TextView tv_solar_name;
    private LinearLayout ll_unbind_conn;
    private LinearLayout ll_relate_device, ll_relate_close;
    private RelativeLayout rl_restart_conn, rl_online_menu, rl_sleep_autoclose, rl_device_offline;
    private TextView tv_solar_unbind;
    private Button bt_solar_refresh;

    private NetworkInfo mWifi;
    /**
     * These statics are overwritten on each getDeviceList call and each onCreate, so they hold the
     * last listed device and the last created instance.
     */
    public static ACBindMgr bindMgr;
    public static ACUserDevice mAcUserDevice;
    public static SolarAliveActivity activity;
    /**
     * Used unencoded in every request URL built below.
     */
    public static String uid, code;
    private SwitchButton sv_auto_closelight;
    /**
     * Starts at 1 and is replaced by the server's switchinfo value; 1 checks the auto-close switch
     * and any other value unchecks it.
     */
    private int switch_close = 1;
    HttpUtils conn = new HttpUtils();
    /**
     * Set only by the refresh button and cleared after a non-empty device list arrives, so the
     * success toast appears for manual refreshes but not for the automatic check in onResume.
     */
    private boolean  isManualRefresh  = false;

    /**
     * Created as a field initializer while the activity is built on the main thread, so
     * handleMessage runs on the UI thread; only what == 0 is acted on.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0 :
                    // mAcUserDevice must already be set by getDeviceList before message 0 is sent.
                    LogClass.d("灯返回的状态：" + mAcUserDevice.getStatus());
                    switch (mAcUserDevice.getStatus()){      // 根据灯的在线状态更新界面
                        // Status 0 shows the offline layout with the reset-network entry; statuses
                        // 1 to 3 are handled identically as online, and any other value leaves the
                        // views as they were.
                        case 0:
                            tv_solar_status.setText("灯已离线, 请检查");
                            tv_solar_unbind.setVisibility(View.VISIBLE);
                            rl_restart_conn.setVisibility(View.VISIBLE);
                            rl_device_offline.setVisibility(View.VISIBLE);
                            rl_online_menu.setVisibility(View.GONE);
                            rl_sleep_autoclose.setVisibility(View.GONE);
                            break;
                        case 1:
                        case 2:
                        case 3:
                            tv_solar_status.setText("已连接");
                            iv_solar_status.setBackgroundResource(R.drawable.solar_online);
                            rl_restart_conn.setVisibility(View.GONE);
                            rl_online_menu.setVisibility(View.VISIBLE);
                            rl_sleep_autoclose.setVisibility(View.VISIBLE);
                            rl_device_offline.setVisibility(View.INVISIBLE);
                            tv_solar_unbind.setVisibility(View.GONE);
                            // 在线后从服务器返回设备相关信息
                            conn.send(HttpRequest.HttpMethod.GET, Url.URL_GET_RELATE+"?uid="+uid+"&code="+code, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    String json = responseInfo.result;
                                    LogClass.d("获取到的json值为:" + json);
                                    JSONObject obj;
                                    JSONArray lunarinfolist = null;
                                    // If parsing stops early, switch_close keeps its previous
                                    // value and lunarinfolist may stay null, so the text remains
                                    // "已连接" while the switch is still set from switch_close.
                                    try {
                                        obj = new JSONObject(json);
                                        JSONObject switchinfo = obj.getJSONObject("switchinfo");
                                        switch_close = switchinfo.getInt("switch_close");
                                        lunarinfolist = obj.getJSONArray("lunarinfolist");

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // 有关联的lunar设备时显示已关联
                                    if(lunarinfolist != null && lunarinfolist.length() > 0 ){
                                        tv_solar_status.setText("已关联");
                                    }
                                    LogClass.d("switch_close值为："+switch_close);
                                    if(switch_close == 1){
                                        sv_auto_closelight.setChecked(true);
                                    }else{
                                        sv_auto_closelight.setChecked(false);
                                    }
                                }
                                @Override
                                public void onFailure(HttpException e, String s) {
                                }
                            });
                            break;
                        default:
                            break;
                    }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solar_alive);

        activity = this;
        // This first Wi-Fi read is replaced on every click, so it only matters until the user taps
        // something.
        ConnectivityManager connMng = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        mWifi = connMng.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        uid = SharedPreferencesUtils.getString(this, "uid","");
        code = SharedPreferencesUtils.getString(this, "code","");
        device_id = SharedPreferencesUtils.getString(this, "device_id", "");
        // Falls back to "solar" when no name was saved, which then appears on the second line of
        // the name label.
        String solar_did = SharedPreferencesUtils.getString(this, "solar_did", "solar");
        String username = SharedPreferencesUtils.getString(this, "username", "");

        // 找到设备控件
        ll_relate_device = findViewById(R.id.ll_relate_device);
        ll_unbind_conn = findViewById(R.id.ll_unbind_conn);
        ll_relate_close = findViewById(R.id.ll_relate_close);
        rl_restart_conn = findViewById(R.id.rl_restart_conn);
        rl_online_menu = findViewById(R.id.rl_online_menu);
        rl_sleep_autoclose = findViewById(R.id.rl_sleep_autoclose);
        rl_device_offline = findViewById(R.id.rl_device_offline);

        tv_solar_unbind = findViewById(R.id.tv_solar_unbind);
        bt_solar_refresh = findViewById(R.id.bt_solar_refresh);
        ImageView iv_back_solaralive = findViewById(R.id.iv_back_solaralive);
        iv_solar_status = findViewById(R.id.iv_solar_status);
        TextView tv_offline_help = findViewById(R.id.tv_offline_help);
        tv_offline_help.setText(Html.fromHtml("<u>获取帮助</u>"));   // 获取帮助加下划线
        tv_solar_status = findViewById(R.id.tv_solar_status);
        tv_solar_name = findViewById(R.id.tv_solar_name);

        // 找到睡前自动关灯
        sv_auto_closelight = findViewById(R.id.sv_auto_closelight);
        sv_auto_closelight.setTintColor(Color.parseColor("#21e8b5"));

        // 设备控件点击事件
        tv_solar_unbind.setOnClickListener(this);
        bt_solar_refresh.setOnClickListener(this);
        iv_back_solaralive.setOnClickListener(this);
        ll_unbind_conn.setOnClickListener(this);
        ll_relate_close.setOnClickListener(this);
        tv_offline_help.setOnClickListener(this);
        ll_relate_device.setOnClickListener(this);

        // For username "ab" and solar_did "solar" the label reads “ab”的 on one line and solar on
        // the next.
        tv_solar_name.setText("“" + username + "”的\n" + solar_did);

        // 睡前自动关灯(开启关闭)
        sv_auto_closelight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                LogClass.d("开启关闭状态：" + isChecked);

                // The switch value sent is 1 when checked and 0 when unchecked; isChecked is final
                // so the inner callback can log the same value, and failures are ignored, leaving
                // client and server possibly out of step.
                conn.send(HttpRequest.HttpMethod.GET, Url.URL_OPEN_SLEEP_AUTOCLOSE+"?uid="+uid+"&code="+code+"&type=switch_close&switch="+ (!isChecked?0:1), new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogClass.d("上传成功"+(!isChecked?0:1));
                    }
                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });
            }
        });
    }
    /**
     * Refreshing here means the status updates after returning from Wi-Fi settings, the help page
     * or the device chooser.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDeviceList();    // 判断设备是否在线
        // Paired with onPause so the analytics agent can track this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // 每次点击时重新读取wifi状态
        mWifi = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        switch (v.getId()){
            case R.id.iv_back_solaralive:
                finish();
                break;
            case R.id.tv_solar_unbind:      // 重新设置网络按钮
                // Only the Wi-Fi network state read at this tap is checked; other connections do
                // not count here.
                if (!mWifi.isConnected()) {
                    LogClass.d("未连接wifi");
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("未连接wifi，请检查网络")
                            .setNegativeButton("稍候再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳转到设置界面
                                    Intent intent = new Intent();
                                    // Opens the system Wi-Fi picker so the user can join a network
                                    // and then retry.
                                    intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                    startActivity(intent);
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("Solar将重新配置网络，这个过程可能需要几分钟。")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 解绑Solar
                                    MyApplication.light.unbindSolar(mAcUserDevice);
                                    SharedPreferencesUtils.saveString(SolarAliveActivity.this, "device_id", "");
                                    // 跳转到ConnectBuyActivity界面
                                    Intent intent = new Intent(SolarAliveActivity.this,ConnectBuyActivity.class);
                                    // The flag value is passed to the next activity unchanged; its
                                    // meaning is defined by the code that reads it.
                                    intent.setFlags(2);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
                break;
            case R.id.tv_offline_help:
                // Opened from the offline layout's underlined help link.
                Intent intent1 = new Intent(this, HelperAcitity.class);
                startActivity(intent1);
                break;
            case R.id.bt_solar_refresh:     // 刷新获取Solar在线状态
                // Marks this request so a successful result shows the refresh toast.
                isManualRefresh = true;
                getDeviceList();
                break;
            case R.id.ll_relate_device:
                // 选择要关联的Lunar设备
                Intent intent = new Intent(this, ChooseLunarActivity.class);
                // The flag value is handed to ChooseLunarActivity as-is.
                intent.setFlags(5);
                startActivity(intent);
                break;
            case R.id.ll_relate_close:
                //  关闭所有灯
                String device_id = SharedPreferencesUtils.getString(this,"device_id","");
                if(!TextUtils.isEmpty(device_id)) {
                    // The seven-byte command is passed unchanged to sendProtocol along with the
                    // device id and a log label.
                    byte[] buf = new byte[]{(byte) 0x83, 0x01, (byte) 0xFF, 0x00, 0x00, 0x00, 0x00};
                    MyApplication.light.sendProtocol(Long.parseLong(device_id), buf, "close light");
                }
                break;
            case R.id.ll_unbind_conn:
                // 解除连接：恢复出厂设置并解绑
                if (!mWifi.isConnected()) {
                    LogClass.d("未连接wifi");
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("未连接wifi，请检查网络")
                            .setNegativeButton("稍候再说", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 跳转到设置界面
                                    Intent intent = new Intent();
                                    intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                                    startActivity(intent);
                                }
                            })
                            .create();
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setMessage("解除连接后将不能用手机控制Solar")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 发送reset指令并解绑
                                    MyApplication.light.resetFactory(Long.parseLong(SolarAliveActivity.device_id));
                                    MyApplication.light.unbindSolar(mAcUserDevice);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.show();

                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches a fresh bind manager on each call; results arrive through the callback, and UI
     * changes for a found device go through mHandler.
     */
    public void getDeviceList()
    {
        bindMgr = AC.bindMgr();

        bindMgr.listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>()
        {
            @Override
            public void success(final List<ACUserDevice> acUserDevices)
            {
                // Only the first listed device is used; an empty list means the server holds no
                // binding, so the saved device_id is cleared and the screen closes.
                if (acUserDevices.size() != 0)
                {
                    mAcUserDevice = acUserDevices.get(0);
                    if(isManualRefresh){
                        Toast.makeText(SolarAliveActivity.this,"刷新成功",Toast.LENGTH_SHORT).show();
                    }
                    isManualRefresh = false;
                    // Message 0 is the only value mHandler handles, and it reads mAcUserDevice set
                    // just above.
                    mHandler.sendEmptyMessage(0);
                }else{
                    // Shown before finish so the user sees why the screen closed.
                    Toast.makeText(SolarAliveActivity.this,"与服务器状态不匹配",Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtils.saveString(SolarAliveActivity.this,"device_id","");
                    finish();
                }
            }

            @Override
            public void error(ACException e)
            {
                // On error the views keep their previous state and isManualRefresh is not reset.
                Toast.makeText(SolarAliveActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                // Logged after the toast so failures also appear in the debug log.
                LogClass.d("获取设备列表失败");
            }
        });
    }
}
