/*
 * Firmware update screen. It shows the saved version_id and file_name, downloads the ota_file, and
 * then sends it to the Lunar over Bluetooth in order. A start command carries the total length.
 * Each answer triggers the next piece at offset sent. After the last piece comes a version query,
 * whose reply is compared with version_id. firmware, sent and link are shared by the download
 * callback and the DeviceLink.Listener methods. DeviceProtocol's static OTASTART and OTADATA
 * arrays are overwritten for each message.
 */
package com.talrozo.lunar.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talrozo.lunar.R;
import com.talrozo.lunar.activity.SettingActivity;
import com.talrozo.lunar.protocol.DeviceLink;
import com.talrozo.lunar.protocol.DeviceProtocol;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * 固件升级：显示CheckVersionFragment保存的升级信息（file_name, version_id），下载ota_file，
 * 经蓝牙把它整个按顺序发给lunarmac上的Lunar，再读Lunar的固件版本；是新版本就保存ota和升级时间otatime
 */
public class UpdateVersionFragment extends Fragment implements View.OnClickListener, DeviceLink.Listener {
    private TextView tv_up_state;
    private DeviceLink link;
    private byte[] firmware;
    /**
     * sent is the byte offset of the next piece and also the count of bytes already sent.
     */
    private int sent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_version, null);
        ImageView iv_back_upversion = view.findViewById(R.id.iv_back_upversion);
        TextView tv_up_version = view.findViewById(R.id.tv_up_version);
        TextView tv_up_file_name = view.findViewById(R.id.tv_up_file_name);
        iv_back_upversion.setOnClickListener(this);
        tv_up_version.append(SharedPreferencesUtils.getString(getActivity(), "version_id", ""));
        tv_up_file_name.append(SharedPreferencesUtils.getString(getActivity(), "file_name", ""));
        tv_up_state = view.findViewById(R.id.tv_up_state);
        // The download starts as soon as the view is built; there is no separate start button.
        download();
        return view;
    }

    /**
     * 下载固件到应用的文件目录，下载完连接Lunar
     */
    private void download() {
        final String lunarmac = SharedPreferencesUtils.getString(getActivity(), "lunarmac", "");
        if (TextUtils.isEmpty(lunarmac)) {
            tv_up_state.setText("还未关联Lunar");
            return;
        }
        String ota_file = SharedPreferencesUtils.getString(getActivity(), "ota_file", "");
        // The file is named after the last path segment of ota_file. For example,
        // ".../fw/lunar.bin" becomes filesDir + "/lunar.bin"; with no "/", lastIndexOf gives -1
        // and the whole string is used.
        String target = getActivity().getFilesDir().getAbsolutePath() + "/" + ota_file.substring(ota_file.lastIndexOf("/") + 1);
        tv_up_state.setText("正在下载固件…");
        new HttpUtils().download(ota_file, target, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // The callback can arrive after the user has left, and getActivity() and the views
                // would then no longer be usable.
                if (!isAdded()) {//已离开本页
                    return;
                }
                try {
                    RandomAccessFile file = new RandomAccessFile(responseInfo.result, "r");
                    // The whole file is held in memory, and its length is cast to int.
                    firmware = new byte[(int) file.length()];
                    file.readFully(firmware);
                    file.close();
                } catch (IOException e) {
                    tv_up_state.setText("固件下载失败，请检查网络后重试");
                    return;
                }
                tv_up_state.setText("正在连接Lunar…");
                // The constructor starts the connection; onReady follows later once notifications
                // are on.
                link = new DeviceLink(getActivity(), lunarmac, UpdateVersionFragment.this);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                tv_up_state.setText("固件下载失败，请检查网络后重试");
            }
        });
    }

    @Override
    public void onReady() {
        // sent is reset so that a new onReady starts sending from offset 0.
        sent = 0;
        int length = firmware.length;
        // The length goes out little-endian after the 0x0D opcode. For example, 70000 (0x11170)
        // gives 0x0D, 0x70, 0x11, 0x01, 0x00.
        DeviceProtocol.OTASTART = new byte[]{0x0D, (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)};
        link.send(DeviceProtocol.OTASTART);
    }

    /**
     * 每个应答之后发下一块；发完后读Lunar的固件版本
     */
    @Override
    public void onAnswer(byte[] reply) {
        // The first byte of the reply names the command being answered: 0x0D and 0x0F both mean
        // "send the next piece", and 0x01 carries the version.
        switch (reply[0]) {
            case 0x0D:
            case 0x0F:
                if (sent < firmware.length) {
                    // Math.min cuts the last piece at the end of the file, so sent ends exactly at
                    // firmware.length and the next answer takes the else branch.
                    byte[] piece = Arrays.copyOfRange(firmware, sent, Math.min(sent + DeviceProtocol.OTAPIECE, firmware.length));
                    // Each piece is prefixed with 0x0F and its offset, little-endian, in the same
                    // layout as the start command.
                    DeviceProtocol.OTADATA = ByteArrayUtils.byteAdd(new byte[]{0x0F, (byte) sent, (byte) (sent >> 8),
                            (byte) (sent >> 16), (byte) (sent >> 24)}, piece);
                    sent += piece.length;
                    // The percentage uses integer division, so sent 350 of 1000 shows 35%.
                    tv_up_state.setText("正在发送固件：" + sent * 100 / firmware.length + "%");
                    link.send(DeviceProtocol.OTADATA);
                } else {
                    tv_up_state.setText("正在读取固件版本…");
                    link.send(DeviceProtocol.OTAVERSION);
                }
                break;
            case 0x01:
                link.close();
                // The bytes after the opcode are decoded with the platform's default charset.
                String ota = new String(Arrays.copyOfRange(reply, 1, reply.length));
                // The update only counts as done when the Lunar reports exactly the version_id
                // that was offered; only then are ota and otatime saved.
                if (ota.equals(SharedPreferencesUtils.getString(getActivity(), "version_id", ""))) {
                    SharedPreferencesUtils.saveString(getActivity(), "ota", ota);
                    SharedPreferencesUtils.saveString(getActivity(), "otatime",
                            new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
                    tv_up_state.setText("升级完成，当前固件版本：" + ota);
                } else {
                    tv_up_state.setText("升级失败，当前固件版本：" + ota);
                }
                break;
        }
    }

    //连不上或等不到应答：ota和otatime不变
    @Override
    public void onLost(boolean found) {
        // found is true once the link had reached the Lunar's services, so it tells a dropped link
        // apart from a device that was never found.
        tv_up_state.setText(found ? "与Lunar的连接已断开" : "没有找到Lunar，请靠近后重试");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closing the link here cancels its timeout, so no callback reaches this fragment after
        // its view is gone.
        if (link != null) {
            link.close();
            link = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_upversion:
                // SettingActivity打开时flags为5或6则直接显示本页，返回即关闭设置页
                int flag = getActivity().getIntent().getFlags();
                if (flag == 5 || flag == 6) {
                    getActivity().finish();
                } else {
                    SettingActivity.replaceFragment(SettingActivity.settingFragment, SettingActivity.SETTING_TAG);
                }
                break;
        }
    }
}
