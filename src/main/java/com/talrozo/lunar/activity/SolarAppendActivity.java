/*
 * Drives setup of a solar light device from one screen: onCreate initializes the AC cloud SDK,
 * logs an account in and routes six buttons to onClick. A successful easyConfig stores the
 * physical device id that bindDevice later sends, together with the name the UDP handshake saved
 * under "solar_name". getDeviceList fills lightDevices, and the unbind and light actions read its
 * first entry. The UDP button posts message 1 to the handler, which runs a broadcast
 * search-and-confirm exchange on a worker thread. Cloud callbacks and the handshake report their
 * results through toasts and the configuration button's text.
 */
package com.talrozo.lunar.activity;

import android.app.Activity;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACAccountMgr;
import com.accloud.service.ACBindMgr;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.accloud.service.ACUserInfo;
import com.talrozo.lunar.R;
import com.talrozo.lunar.application.MyApplication;
import com.talrozo.lunar.protocol.Light;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SolarAppendActivity extends Activity implements View.OnClickListener{

    /**
     * Passed with DOMAINID to AC.init in onCreate.
     */
    private String DOMAIN = "sample_domain";

    private Long DOMAINID = 20L;//环境的索引号，表示你是在哪个域上进行开发

    /**
     * Applied through AC.setRouterAddress after AC.init has run.
     */
    private String ROUTER = "test.ablecloud.cn:5000";//路由器地址

    //设备类型的id
    private int DEVICETYPE = 7;

    public static final String SUBDOMAIN = "light";//定义的子域名
    public static final int LIGHT_MSGCODE = 69;
    public static final int BINARY = 0;
    public static final int KLV = 1;
    public static final int JSON = 2;

    private ACAccountMgr accountMgr;
    private ACBindMgr bindMgr;
    private ACDeviceActivator acDeviceActivator;
    /**
     * Stays null until easyConfig succeeds, then holds the id of the first device in that result.
     */
    private String physicalDeviceId;

    /**
     * Null until getDeviceList succeeds, and replaced by each later successful fetch; unbind and
     * openLight check it for null and empty before using the first entry.
     */
    private List<ACUserDevice> lightDevices;

    /**
     * These three are fields because easyConfig's callbacks change bt_config_wifi's enabled state
     * and text after onCreate has returned.
     */
    private Button bt_bind_device,bt_config_wifi,bt_unbind_device;

    private TextView tv_device_num;

    private EditText et_wifi_psw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solar_append);

        AC.init(MyApplication.getInstance(), DOMAIN, DOMAINID, 0);

        acDeviceActivator = AC.deviceActivator(DEVICETYPE);
        bindMgr = AC.bindMgr();
        AC.setRouterAddress(ROUTER);
        // The login result is only shown as a toast, and nothing in this class waits for it, so
        // the buttons respond before login finishes.
        accountMgr = AC.accountMgr();
        //登录
        accountMgr.login("10000000000", "PASSWORD_PLACEHOLDER", new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo acUserInfo) {
                Toast.makeText(SolarAppendActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(SolarAppendActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
            }
        });

        // Every button registers this activity as its listener, and onClick tells them apart by
        // view id.
        Button bt_udp = findViewById(R.id.bt_udp);
        bt_udp.setOnClickListener(this);

        Button bt_getdevice_count = findViewById(R.id.bt_getdevice_count);
        bt_getdevice_count.setOnClickListener(this);

        bt_bind_device = findViewById(R.id.bt_bind_device);
        bt_bind_device.setOnClickListener(this);

        bt_config_wifi = findViewById(R.id.bt_config_wifi);
        bt_config_wifi.setOnClickListener(this);

        bt_unbind_device = findViewById(R.id.bt_unbind_device);
        bt_unbind_device.setOnClickListener(this);

        Button bt_light_effect = findViewById(R.id.bt_light_effect);
        bt_light_effect.setOnClickListener(this);

        TextView tv_wifi_name = findViewById(R.id.tv_wifi_name);
        // This SSID is the same one easyConfig passes to startAbleLink, so the label shows the
        // network the device will be given.
        tv_wifi_name.append(acDeviceActivator.getSSID());

        tv_device_num = findViewById(R.id.tv_device_num);

        et_wifi_psw = findViewById(R.id.et_wifi_psw);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_udp:
                try {
                    // If getBroadcastAddress throws, message 1 is not posted. The handler computes
                    // the address again on its own thread before sending anything.
                    InetAddress broad_add = getBroadcastAddress();
                    broad_add.getHostAddress();
                    handler.sendEmptyMessage(1);

                } catch (IOException ignored) {

                }
                break;
            case R.id.bt_getdevice_count:
                getDeviceList();
                break;
            case R.id.bt_bind_device:
                bindDevice();
                break;
            case R.id.bt_unbind_device:
                // Only the first device from the last fetch is removed. lightDevices is not
                // refreshed afterwards, so another tap targets the same entry until getDeviceList
                // runs again.
                if (lightDevices != null && lightDevices.size() > 0){
                    unbindDevice(lightDevices.get(0));
                }else{
                    Toast.makeText(this,"没有设备",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bt_light_effect:
                openLight();
                break;
            case R.id.bt_config_wifi:
                // Only an empty password is rejected here; any other text is passed to easyConfig.
                if (!et_wifi_psw.getText().toString().equals("")){
                    easyConfig();
                }else{
                    Toast.makeText(this,"请填写",Toast.LENGTH_SHORT).show();
                }

                break;


        }
    }

    private void openLight() {
        if (lightDevices == null || lightDevices.size() == 0){
            Toast.makeText(this,"没有设备",Toast.LENGTH_SHORT).show();
            return;
        }
        // The Light is built with this activity and switches on only the first listed device.
        final Light light = new Light(this);
        light.openLight(lightDevices.get(0).getDeviceId());
    }

    private void unbindDevice(ACUserDevice acUserDevice) {
        // A device whose gateway id equals its own id is unbound as a main device. Any other
        // device is removed with deleteSubDevice, and both paths report through the same toasts.
        if (acUserDevice.getGatewayDeviceId() == acUserDevice.getDeviceId()){//如果是主设备
            bindMgr.unbindDevice("light", acUserDevice.getDeviceId(), new VoidCallback() {
                @Override
                public void success() {
                    Toast.makeText(SolarAppendActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(ACException e) {
                    Toast.makeText(SolarAppendActivity.this,"删除失败,请重试",Toast.LENGTH_SHORT).show();
                }
            });
        }else{
            bindMgr.deleteSubDevice("light", acUserDevice.getDeviceId(), new VoidCallback() {
                @Override
                public void success() {
                    Toast.makeText(SolarAppendActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void error(ACException e) {
                    Toast.makeText(SolarAppendActivity.this,"删除失败，请重试",Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void bindDevice() {
        // Reads the reply stored by a completed UDP handshake, or the given default if none was
        // stored. The value is shown and then used as the device name for the bind.
        String solar_name = SharedPreferencesUtils.getString(this, "solar_name", "");
        Toast.makeText(this,solar_name,Toast.LENGTH_SHORT).show();
        // physicalDeviceId is set only by a successful easyConfig, so configuration has to succeed
        // before binding.
        AC.bindMgr().bindDevice("light", physicalDeviceId,solar_name, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice acUserDevice) {
                Toast.makeText(SolarAppendActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void error(ACException e) {
                // The error is shown, then logged with the physical id that was sent, so a failed
                // bind can be matched to the configured device.
                Toast.makeText(SolarAppendActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                LogClass.d(e.getMessage());
                LogClass.d(physicalDeviceId);
            }
        });
    }

    private void easyConfig() {

        String wifi_psw = et_wifi_psw.getText().toString();
        Toast.makeText(this,wifi_psw,Toast.LENGTH_SHORT).show();
        // Disabling the button stops a second activation from starting; both callbacks enable it
        // again.
        bt_config_wifi.setEnabled(false);//将按钮暂时失效
        bt_config_wifi.setText("正在激活中，请稍候。。。");
        acDeviceActivator.startAbleLink(acDeviceActivator.getSSID(),wifi_psw, AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceBind>>() {
            @Override
            public void success(List<ACDeviceBind> acDeviceBinds) {
                // Linking is stopped as soon as a result arrives, and only the first
                // ACDeviceBind's physical id is kept for bindDevice.
                acDeviceActivator.stopAbleLink();
                physicalDeviceId = acDeviceBinds.get(0).getPhysicalDeviceId();
                bt_config_wifi.setEnabled(true);
                bt_config_wifi.setText("配置成功!");
            }

            @Override
            public void error(ACException exception) {
                // The button stays usable after a failure, and its new text invites another
                // attempt.
                bt_config_wifi.setEnabled(true);
                bt_config_wifi.setText("配置失败，点击重新配置");
                Toast.makeText(SolarAppendActivity.this,exception.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }

    //根据当前wifi的dhcp信息计算广播地址
    private InetAddress getBroadcastAddress() throws IOException {
        WifiManager myWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        // Returns null when the Wi-Fi service gives no DHCP data, and callers receive that null.
        if(myDhcpInfo == null) {
            LogClass.d("Could not get broadcast address");
            return null;
        }

        int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask) | ~myDhcpInfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            // Takes the lowest byte first, matching the byte order of DhcpInfo's int fields.
            // 0xFF01A8C0 gives the bytes 0xC0, 0xA8, 0x01, 0xFF, which is 192.168.1.255.
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Created while the activity is constructed on the main thread. Only what == 1 is handled, and
     * the socket work goes to a new thread because send and receive block.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Both timers are cancelled and both sockets closed however the
                            // handshake ends.
                            final Timer timer = new Timer();
                            final Timer timer2 = new Timer();
                            try (DatagramSocket sendSocket = new DatagramSocket(); DatagramSocket sendSocket2 = new DatagramSocket()){
                                // A receive that gets nothing in 30 s ends the handshake.
                                sendSocket.setSoTimeout(30 * 1000);
                                sendSocket2.setSoTimeout(30 * 1000);
                                // The search text is broadcast to port 80 of the subnet broadcast
                                // address. getBytes uses the platform default charset, as the
                                // reply decoding below does.
                                String mes = "solar search";
                                byte[] buf = mes.getBytes();
                                int port = 80;
                                InetAddress ip = getBroadcastAddress();
                                final DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, ip, port);

                                // The search packet is broadcast at once and then every 1000 ms
                                // until the first reply, or none in 30 s, cancels this timer.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        try {
                                            sendSocket.send(sendPacket);
                                            LogClass.d("发送solar search");
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 0, 1000);

                                //接受消息

                                byte[] getBuf = new byte[1024];
                                DatagramPacket getPacket = new DatagramPacket(getBuf, getBuf.length);
                                // This waits up to 30 s for a datagram on the first socket. Only
                                // one packet of up to 1024 bytes is read, and longer data is cut
                                // off.
                                sendSocket.receive(getPacket);
                                // Only the bytes actually received are decoded, so unused parts of
                                // the 1024-byte buffer do not end up in backMes.
                                final String backMes = new String(getBuf, 0, getPacket.getLength());
                                SolarAppendActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SolarAppendActivity.this, "接受方返回的消息：" + backMes, Toast.LENGTH_SHORT).show();
                                    }
                                });
                                LogClass.d("接受方返回的消息：" + backMes);
                                // Only a reply beginning with "Solar" starts the second phase. Any
                                // other reply skips it, and the finally block cancels the timers.
                                if (backMes.startsWith("Solar")){
                                    timer.cancel();
                                    // The second phase echoes the first reply, from the second
                                    // socket, to the same broadcast address and port once a
                                    // second.
                                    final DatagramPacket sendsecondPacket = new DatagramPacket(backMes.getBytes(), backMes.getBytes().length, ip, port);
                                    timer2.schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                sendSocket2.send(sendsecondPacket);
                                                LogClass.d("第二次发送");
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 0, 1000);

                                    byte[] secondbuf = new byte[1024];
                                    DatagramPacket secondpack = new DatagramPacket(secondbuf, secondbuf.length);
                                    // This blocks the worker thread until the second socket gets a
                                    // datagram, or for 30 s.
                                    sendSocket2.receive(secondpack);
                                    String secondBack = new String(secondbuf, 0, secondpack.getLength());
                                    LogClass.d("第二次接收到的数据" + secondBack);
                                    // Success needs the second reply to equal the first reply plus
                                    // " ok". For a first reply of "Solar01", the expected text is
                                    // "Solar01 ok", and "Solar01" is then saved as solar_name for
                                    // bindDevice.
                                    if (TextUtils.equals(secondBack,backMes + " ok")){
                                        SolarAppendActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(SolarAppendActivity.this, "接受方返回的消息：" + backMes, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        LogClass.d("sucess");
                                        timer2.cancel();
                                        SharedPreferencesUtils.saveString(SolarAppendActivity.this,"solar_name",backMes);
                                    }
                                }

                                sendSocket.close();
                                sendSocket2.close();
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                timer.cancel();
                                timer2.cancel();
                            }

                        }
                    }).start();
                    break;
            }
        }
    };
    /**
     * Each success appends the count to tv_device_num's existing text rather than replacing it. It
     * also swaps in the new list used by the unbind and light buttons.
     */
    public void getDeviceList(){
        bindMgr.listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            @Override
            public void success(List<ACUserDevice> acUserDevices) {
                tv_device_num.append(acUserDevices.size()+"");
                lightDevices = acUserDevices;
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(SolarAppendActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
    }
}
