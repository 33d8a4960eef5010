/*
 * Syncs sleep records from the paired device over Bluetooth as a chain of command and answer. Each
 * answer in onAnswer sends the next command: set the clock, then read the firmware version, the
 * battery, the record count and each record in turn. Once all are read, version and battery are
 * saved and the records are uploaded as hex strings. The device is told to delete its data only
 * after the server accepts them. ota, power, num and parts carry the state between steps, and end
 * closes the link.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.R;
import com.talrozo.lunar.protocol.DeviceLink;
import com.talrozo.lunar.protocol.DeviceProtocol;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 同步睡眠数据：经蓝牙连接已关联的Lunar（lunarmac），对时，读取固件版本、电量和睡眠数据，
 * 上传到服务器后清除Lunar上的数据
 */
public class SyncSleepActivity extends Activity implements View.OnClickListener, DeviceLink.Listener {
    private TextView tv_sync_state;
    private DeviceLink link;
    private String ota;
    private int power;
    /**
     * Record count reported by the device, 0 to 255; readPart stops once parts holds this many.
     */
    private int num;
    /**
     * Each record's bytes as hex, in the order read; joined with commas for upload.
     */
    private List<String> parts = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_sleep);
        ImageView iv_back_sync = findViewById(R.id.iv_back_sync);
        TextView tv_sync_mac = findViewById(R.id.tv_sync_mac);
        tv_sync_state = findViewById(R.id.tv_sync_state);
        iv_back_sync.setOnClickListener(this);
        String lunarmac = SharedPreferencesUtils.getString(this, "lunarmac", "");
        // Without a saved address no link is made, nothing else happens, and link stays null.
        if (TextUtils.isEmpty(lunarmac)) {
            tv_sync_mac.setText("还未关联Lunar");
        } else {
            tv_sync_mac.setText("Lunar：" + lunarmac);
            tv_sync_state.setText("正在连接Lunar…");
            link = new DeviceLink(this, lunarmac, this);
        }
    }

    @Override
    public void onReady() {
        send(new DeviceProtocol().TIMESTAMP, "正在对时…");
    }

    //连不上或等不到应答：没有找到Lunar或连接已断开，什么都不保存也不清除
    @Override
    public void onLost(boolean found) {
        // found picks the message: true means the device was found and the connection then
        // dropped.
        tv_sync_state.setText(found ? "与Lunar的连接已断开" : "没有找到Lunar，请靠近后重试");
    }

    /**
     * 向Lunar写一条命令，等它的应答
     */
    private void send(byte[] command, String state) {
        tv_sync_state.setText(state);
        link.send(command);
    }

    /**
     * Lunar的应答：命令的第一个字节，后面是它的值
     */
    @Override
    public void onAnswer(byte[] reply) {
        // The first byte echoes the command and the rest is its value, e.g. the answer {0x09,
        // 0x03} gives the value {0x03}.
        byte[] value = Arrays.copyOfRange(reply, 1, reply.length);
        // An answer whose first byte matches no case sends nothing, so the chain stops there.
        switch (reply[0]) {
            case 0x0C://已对时
                send(DeviceProtocol.OTAVERSION, "正在读取固件版本…");
                break;
            case 0x01:
                // The version bytes are decoded with the platform default charset.
                ota = new String(value);
                send(DeviceProtocol.GETPOWER, "正在读取电量…");
                break;
            case 0x08://电量，低字节在前
                // The two bytes are little-endian, e.g. {0x2C, 0x01} gives 0x012C = 300.
                power = (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
                send(DeviceProtocol.SLEEPNUM, "正在读取睡眠数据…");
                break;
            case 0x09:
                // Masked to 0–255, so a byte of 0xFF counts as 255, not -1.
                num = value[0] & 0xFF;
                readPart();
                break;
            case 0x0A:
                // parts.size() before this add equals the index that was requested, so records
                // stay in order.
                parts.add(ByteArrayUtils.byteToHex(value));
                readPart();
                break;
            case 0x0B://已清除
                end("同步完成：" + parts.size() + "段睡眠数据");
                break;
        }
    }

    /**
     * 读下一段睡眠数据；读完后保存版本和电量，上传
     */
    private void readPart() {
        if (parts.size() < num) {
            // The request carries the zero-based index of the next record; with num 3 it asks for
            // 0, 1 and 2.
            DeviceProtocol.PARTREAD = new byte[]{0x0A, (byte) parts.size()};
            send(DeviceProtocol.PARTREAD, "正在读取第" + (parts.size() + 1) + "段睡眠数据，共" + num + "段…");
            return;
        }
        // Version and battery are saved only once every record is read, never when the chain stops
        // midway.
        SharedPreferencesUtils.saveString(this, "ota", ota);
        SharedPreferencesUtils.saveInt(this, "power", power);
        // With no records there is nothing to upload or delete, so the link is closed at once.
        if (num == 0) {
            end("同步完成：0段睡眠数据");
        } else {
            upload();
        }
    }

    /**
     * 上传睡眠数据，服务器收下后清除Lunar上的数据
     */
    private void upload() {
        tv_sync_state.setText("正在上传睡眠数据…");
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", SharedPreferencesUtils.getString(this, "uid", ""));
        params.addBodyParameter("code", SharedPreferencesUtils.getString(this, "code", ""));
        params.addBodyParameter("did", SharedPreferencesUtils.getString(this, "did", ""));
        // Records are sent as one comma-separated string, e.g. "0A1B,0C2D" for two records.
        params.addBodyParameter("data", TextUtils.join(",", parts));
        new HttpUtils().send(HttpRequest.HttpMethod.POST, Url.URL_UPLOAD_SLEEPDATA, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogClass.d("上传睡眠数据：" + responseInfo.result);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    // Only status 1 leads to deleting the data on the device, so records stay on
                    // it whenever the upload is refused or fails.
                    if (obj.getInt("status") == 1) {
                        send(DeviceProtocol.DELETEDATA, "正在清除Lunar上的数据…");
                    } else {
                        // The server's notice is shown as the result.
                        end(obj.getString("notice"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                end("网络连接失败");
            }
        });
    }

    /**
     * 同步结束：断开Lunar，显示结果
     */
    private void end(String state) {
        // end is only reached from a device answer or from the upload, both of which need the link
        // made in onCreate.
        link.close();
        tv_sync_state.setText(state);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // link is null when no device address was saved; close may also run here after end has
        // already closed it.
        if (link != null) {
            link.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_sync:
                finish();
                break;
        }
    }
}
