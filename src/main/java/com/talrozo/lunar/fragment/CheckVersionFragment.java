/*
 * Shows the paired device's firmware details from stored preferences and leads the user into a
 * firmware update. init fills in the device name, update time, battery level and current version.
 * When a current version is stored, checkVersion asks the server for the latest one, and a
 * differing answer reaches mHandler, which reveals the ready-to-update panel. The update button
 * first makes sure Bluetooth is on, through a system request whose result comes back in
 * onActivityResult. It then offers to sync sleep data before the host switches to the update
 * screen.
 */
package com.talrozo.lunar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.SettingActivity;
import com.talrozo.lunar.activity.SyncSleepActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionFragment extends Fragment implements View.OnClickListener {

    private ImageView iv_back_otaup;
    private String did;
    private String uid;
    private String code;
    private Button bt_update_ota;
    private String ota;
    private RelativeLayout rl_no_update;
    private RelativeLayout rl_no_version;
    private RelativeLayout rl_ready_update;
    private TextView tv_ready_ota;
    private String ota_file_name;
    private TextView tv_device_version_two;
    private String ota_new_version;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Tags the enable-Bluetooth request so onActivityResult can recognise a cancelled reply.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private View view;
    /**
     * Made with the default constructor on the thread that creates the fragment, so message 1 from
     * the version check runs its view changes there. It swaps the no-update panel for the ready
     * panel and appends the new and current versions to the labels' existing text.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    rl_no_update.setVisibility(View.GONE);
                    rl_ready_update.setVisibility(View.VISIBLE);
                    tv_ready_ota.append(ota_new_version);
                    tv_device_version_two.append(ota);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ota_update, null);
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // Kept so that onClick and openBluetooth can test isEnabled later.
        mBluetoothAdapter = bluetoothManager.getAdapter();
        init(view);
        return view;
    }


    private void init(View view) {
        //获取本地数据
        uid = SharedPreferencesUtils.getString(getActivity(), "uid", "");
        did = SharedPreferencesUtils.getString(getActivity(), "did", "");
        code = SharedPreferencesUtils.getString(getActivity(), "code", "");
        // power defaults to 0, which the battery branch below treats as no reading.
        int power = SharedPreferencesUtils.getInt(getActivity(), "power", 0);
        ota = SharedPreferencesUtils.getString(getActivity(), "ota", "");
        String otatime = SharedPreferencesUtils.getString(getActivity(), "otatime", "");

        //控件初始化
        TextView tv_device_name = view.findViewById(R.id.tv_device_name);
        TextView tv_device_power = view.findViewById(R.id.tv_device_power);
        TextView tv_update_time = view.findViewById(R.id.tv_update_time);
        iv_back_otaup = view.findViewById(R.id.iv_back_otaup);
        tv_ready_ota = view.findViewById(R.id.tv_ready_ota);
        tv_device_version_two = view.findViewById(R.id.tv_device_version_two);

        rl_no_update = view.findViewById(R.id.rl_no_update);
        rl_ready_update = view.findViewById(R.id.rl_ready_update);
        rl_no_version = view.findViewById(R.id.rl_no_version);

        bt_update_ota = view.findViewById(R.id.bt_update_ota);
        bt_update_ota.setOnClickListener(this);

        //设置监听
        iv_back_otaup.setOnClickListener(this);
        //控件数据初始化
        //设备名称初始化
        tv_device_name.setText(did);
        //升级时间初始化
        if (TextUtils.isEmpty(otatime)) {
            tv_update_time.setVisibility(View.GONE);
        } else {
            tv_update_time.append(otatime);
        }
        // The server check runs only when a current version is stored. Without one, the no-update
        // panel is hidden and no check is made.
        if (!TextUtils.isEmpty(ota)) {
            TextView tv_device_version = view.findViewById(R.id.tv_device_version);
            checkVersion(ota);
            tv_device_version.append(ota);
        } else {
            rl_no_update.setVisibility(View.GONE);
        }

        //判断设备电池电量
        if (power == 0) {
            // 0 means no reading was stored, so the label gets a placeholder and is then hidden.
            tv_device_power.append("未知");
            tv_device_power.setVisibility(View.GONE);
        } else {
            int percent = calibratePower(power);
            tv_device_power.append(percent + "%");
            // Below 40% a notice is shown and the update button is disabled for as long as this
            // view lives. The button's click handler does not check the level again.
            if (percent < 40){
                new AlertDialog.Builder(getActivity()).setMessage("电量低于40%，不能够升级")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                bt_update_ota.setEnabled(false);
            }
        }
    }

    /**
     * 检查版本
     */
    private void checkVersion(final String ota) {
        LogClass.d("检查版本 获取网络");
        HttpUtils utils = new HttpUtils();
        // uid and code are joined into the query string as stored, with no encoding.
        utils.send(HttpRequest.HttpMethod.GET, Url.URL_DOWN_OTA+"?uid="+uid+"&"+"code="+code,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String json = responseInfo.result;
                        LogClass.d(json);
                        try {
                            JSONObject obj = new JSONObject(json);
                            JSONObject data = obj.getJSONObject("data");
                            String ota_file = data.getString("ota_file");
                            SharedPreferencesUtils.saveString(getActivity(), "ota_file",ota_file);
                            String file_name = obj.getString("file_name");
                            SharedPreferencesUtils.saveString(getActivity(), "file_name",file_name);
                            ota_file_name = file_name;
                            String version_id = obj.getString("version_id");
                            ota_new_version = version_id;
                            SharedPreferencesUtils.saveString(getActivity(), "version_id",version_id);
                            LogClass.d(ota+":"+ota_new_version);
                            // TextUtils.equals also treats two nulls as equal, so that case posts
                            // no message.
                            if(!TextUtils.equals(ota,ota_new_version)){
                                mHandler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // 已离开本页时不再提示
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(),"网络连接失败",Toast.LENGTH_SHORT).show();
                        }
                       LogClass.d("网络连接失败");
                    }
                });
    }

    /**
     * 校准电量
     */
    private int calibratePower(int power) {
        return power >= 3000 ? 100 : power >= 2900 ? (power - 2900) / 10 + 90 : power >=
                2880 ? (power - 2880) / 2 + 80 : power >= 2875 ? (power - 2875) * 10 / 5
                + 70 : power >= 2840 ? (power - 2840) * 10 / 35 + 60 : power >= 2810 ? (
                power - 2810) * 10 / 30 + 50 : power >= 2790 ? (power - 2790) * 10 / 20 +
                40 : power >= 2760 ? (power - 2760) * 10 / 30 + 30 : power >= 2740 ? (power -
                2740) * 10 / 20 + 20 : power >= 2600 ? (power - 2600) * 10 / 140 + 10 :
                power >= 2500 ? (power - 2500) * 10 / 100 + 0 : 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_otaup:
                SettingActivity.replaceFragment(SettingActivity.settingFragment, SettingActivity.SETTING_TAG);
                break;
            // Bluetooth must be on first. If it is off, the enable request is made and the sync
            // prompt waits for onActivityResult.
            case R.id.bt_update_ota:
                if (!mBluetoothAdapter.isEnabled()){
                    openBluetooth();
                }else {
                    showSyncDialog();
                }
                break;
        }
    }

    /**
     * Choosing sync closes the settings host and opens SyncSleepActivity. Skipping sync switches
     * the host straight to the update-version fragment.
     */
    private void showSyncDialog() {
        new AlertDialog.Builder(getActivity()).setMessage("固件升级前，建议先同步数据，否则之前未同步的数据将会丢失")
                .setPositiveButton("同步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // finish only schedules the close, so getActivity on the next line still
                        // returns this activity for building the Intent.
                        getActivity().finish();
                        Intent intent = new Intent(getActivity(), SyncSleepActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("不同步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SettingActivity.replaceFragment(SettingActivity.updateVersionFragment, SettingActivity.UP_VERSION_TAG);
            }
        }).create().show();
    }
    //打开蓝牙
    private void openBluetooth(){
        // The state is checked again so that a direct call does not ask to enable Bluetooth when
        // it is already on.
        if (!mBluetoothAdapter.isEnabled()){
            Intent enableBlueToothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBlueToothIntent,REQUEST_ENABLE_BT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled enable request does nothing. Any other result, including one for another
        // request code, shows the sync prompt and is then passed to the superclass.
        if (requestCode==REQUEST_ENABLE_BT&&resultCode==Activity.RESULT_CANCELED){
        }else {
            showSyncDialog();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
