/*
 * Sends control frames to a light through the AC bind manager and handles unbinding it from the
 * user's account. Commands are built as ACDeviceMsg objects that carry raw bytes under
 * LIGHT_MSGCODE; when formatType is 0, the marshaller installed by the constructor passes them
 * through unchanged. Unbinding runs as a chain: unbindSolar unbinds a gateway device, and its
 * success callback calls deleteSubDevice. deleteSubDevice then calls serviceDelete, which tells
 * the app server and closes the current SolarAliveActivity. Several methods read static state from
 * SolarAliveActivity, so they rely on that activity having filled it in first.
 */
package com.talrozo.lunar.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACDeviceMsgMarshaller;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talrozo.lunar.activity.SolarAliveActivity;
import com.talrozo.lunar.activity.SolarAppendActivity;
import com.talrozo.lunar.url.Url;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.LogClass;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Light {
    /**
     * These are the action codes accepted by getDeviceMsg; only SENDMAC and RESETFACTORY produce a
     * frame there.
     */
    private static final int OPENLIGHT = 1;
    private static final int CLOSELIGHT = 0;
    private static final int RESETFACTORY = 3;
    private static final int SENDMAC = 4;
    /**
     * This sub-domain is passed on every send and unbind.
     */
    private String subDomain = "light";


    private Context context;
    public Light (Context context) {
        this.context = context;
        // The marshaller is registered on the shared bind manager, so it affects every later send,
        // not just the sends from this instance.
        int formatType = getFormatType();
        switch (formatType) {
            case 0:
                AC.bindMgr().setDeviceMsgMarshaller(new ACDeviceMsgMarshaller() {
                    @Override
                    public byte[] marshal(ACDeviceMsg acDeviceMsg) throws Exception {
                        // The content is cast to byte[], so the frame bytes go out exactly as
                        // built.
                        return (byte[])acDeviceMsg.getContent();
                    }

                    @Override
                    public ACDeviceMsg unmarshal(int msgCode, byte[] bytes) throws Exception {
                        // Replies keep their raw bytes, which parseDeviceMsg later reads back as
                        // byte[].
                        return new ACDeviceMsg(msgCode, bytes);
                    }
                });
                break;
        }
    }

    /**
     * 开灯
     * @param deviceId
     */
    public void openLight(long deviceId) {
        // The reply is decoded by parseDeviceMsg, and a first byte of 0x01 is shown as success.
        AC.bindMgr().sendToDeviceWithOption(subDomain, deviceId, getDeviceMsg(OPENLIGHT), 3, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                boolean powerState = Light.this.parseDeviceMsg(acDeviceMsg);
                if (powerState) {
                    Toast.makeText(Light.this.context,"开灯成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(Light.this.context,"开灯失败",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void error(ACException e) {
                Toast.makeText(Light.this.context,"开灯参数错误"+e.getMessage(),Toast.LENGTH_LONG).show();
            }
        });
    }




    /**
     * 发送Mac地址给灯
     * @param deviceId
     */
    public void sendMac(long deviceId) {
        // Only success is logged; a failure is dropped without any message.
        AC.bindMgr().sendToDeviceWithOption(subDomain, deviceId, getDeviceMsg(SENDMAC), 3, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                LogClass.d("发送mac给灯成功");
            }
            @Override
            public void error(ACException e) {
            }
        });
    }

    public void resetFactory(long deviceId) {
        AC.bindMgr().sendToDeviceWithOption(subDomain, deviceId, getDeviceMsg(RESETFACTORY), 3, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                LogClass.d("删除成功0");
            }

            @Override
            public void error(ACException e) {
                LogClass.d("删除失败0");
            }
        });
    }

    public void unbindSolar(ACUserDevice mAcUserDevice) {
        // The method only acts when the device is its own gateway; in any other case nothing is
        // sent.
        if (mAcUserDevice.getGatewayDeviceId() == mAcUserDevice.getDeviceId()) {
            SolarAliveActivity.bindMgr.unbindDevice("light", mAcUserDevice.getDeviceId(), new VoidCallback() {
                @Override
                public void success() {
                    LogClass.d("删除成功1");
                    // Server-side cleanup starts only after the cloud unbind succeeds.
                    deleteSubDevice();
                }

                @Override
                public void error(ACException e) {
                    LogClass.d("删除失败1");
                }
            });
        }
    }

    private void deleteSubDevice() {
        // The device is read from SolarAliveActivity's static field rather than from a parameter,
        // so it must be the same device that was passed to unbindSolar.
        if (SolarAliveActivity.mAcUserDevice.getGatewayDeviceId() != SolarAliveActivity.mAcUserDevice.getDeviceId()) {
            SolarAliveActivity.bindMgr.deleteSubDevice("light",SolarAliveActivity.mAcUserDevice.getDeviceId(), new VoidCallback() {
                @Override
                public void success() {
                    LogClass.d("删除成功2");
                }

                @Override
                public void error(ACException e) {
                    LogClass.d("删除失败2");
                }
            });
        }
        // This runs whether or not the sub-device branch is taken, and it does not wait for that
        // branch's callback.
        serviceDelete();
    }

    private void serviceDelete() {
        HttpUtils conn = new HttpUtils();
        RequestParams params = new RequestParams();
        // The body fields come from SolarAliveActivity's static values, and type is always "1".
        params.addBodyParameter("uid", SolarAliveActivity.uid);
        params.addBodyParameter("code",SolarAliveActivity.code);
        params.addBodyParameter("type","1");
        params.addBodyParameter("device_id",SolarAliveActivity.device_id);
        conn.send(HttpRequest.HttpMethod.POST,Url.URL_UNBIND, params,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                try {
                    JSONObject unBindJson = new JSONObject(json);
                    String status = unBindJson.getString("status");
                    // Only status "1" counts as success. Any other status leaves the stored
                    // device_id and the activity untouched. A missing status also leaves them
                    // untouched, because getString then throws JSONException.
                    if (TextUtils.equals(status,"1")) {
                        LogClass.d("服务器解绑成功");
                        SharedPreferencesUtils.saveString(context, "device_id", "");
                        Toast.makeText(SolarAliveActivity.activity, "已成功解除关联！", Toast.LENGTH_LONG).show();
                        SolarAliveActivity.activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogClass.d("服务器解绑失败，网络原因");
            }
        });
    }

    /**
     * 拼接deviceMsg
     * @param action
     * @return
     */
    public ACDeviceMsg getDeviceMsg(int action) {
        ACDeviceMsg deviceMsg = null;
        switch (action) {
            case SENDMAC:
                // A stored MAC such as "AA:BB:CC:DD:EE:FF" loses its colons and becomes
                // "AABBCCDDEEFF", which hexStr2ByteArray turns into 6 bytes. Added to the 6-byte
                // header, that makes a 12-byte frame. If nothing is stored, the empty-string
                // default is used.
                String lunarmac = SharedPreferencesUtils.getString(context,"lunarmac","");
                lunarmac = lunarmac.replace(":","");
                LogClass.d("Light", "mac地址"+lunarmac);
                byte[] macByte = ByteArrayUtils.hexStr2ByteArray(lunarmac);
                byte[] macHeader = {(byte)0x81,0x07,0x01,0x00,0x09,0x00};
                // The header comes first and the MAC bytes follow it.
                byte[] macprotocol = ByteArrayUtils.byteAdd(macHeader,macByte);
                LogClass.d("Light", "发送的macbyte形式" + ByteArrayUtils.byteToHex(macprotocol));
                deviceMsg = new ACDeviceMsg(SolarAppendActivity.LIGHT_MSGCODE, macprotocol);
                break;
            case RESETFACTORY:
                byte[] resetFrame = {(byte)0x82,0x07 };
                deviceMsg = new ACDeviceMsg(SolarAppendActivity.LIGHT_MSGCODE, resetFrame);
                break;
        }
            // Any other action, including OPENLIGHT and CLOSELIGHT, falls through and returns
            // null.
            return deviceMsg;
        }


    /**
     * The caller's bytes are wrapped unchanged, and the reply is ignored in both callbacks.
     */
    public void sendCardLight(long device_id, byte[] bytes) {
        AC.bindMgr().sendToDeviceWithOption(subDomain,device_id, getDeviceCardMsg(bytes), 3, new PayloadCallback<ACDeviceMsg>() {

            @Override
            public void success(ACDeviceMsg acDeviceMsg) {

            }

            @Override
            public void error(ACException e) {
            }

        });
    }

    /**
     * 通用发送灯指令方式
     * @param device_id
     * @param bytes
     * @param tag
     */
    public void sendProtocol(long device_id, byte[] bytes,final String tag ) {
        // This uses the same send path as sendCardLight; tag only labels the log lines.
        AC.bindMgr().sendToDeviceWithOption(subDomain,device_id, getDeviceCardMsg(bytes), 3, new PayloadCallback<ACDeviceMsg>() {

            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                LogClass.d(tag+"sucessful");
            }

            @Override
            public void error(ACException e) {
                LogClass.d(tag+"failed："+e.getErrorCode()+"-->"+ e.getMessage());
            }
        });
    }


    /**
     * 将bytes拼接成能发送的deviceMsg包
     * @param bytes
     * @return
     */
    private ACDeviceMsg getDeviceCardMsg(byte[] bytes) {
        // No framing is added here, so the bytes must already be a complete frame.
        return new ACDeviceMsg(SolarAppendActivity.LIGHT_MSGCODE, bytes);
    }

    /**
     * 解析收到的deviceMsg
     * @param acDeviceMsg
     * @return
     */
    public boolean parseDeviceMsg(ACDeviceMsg acDeviceMsg) {

        // The default is false, so an unknown formatType or a first byte other than 0x00 or 0x01
        // is read as off.
        boolean isOpen = false;
        int formatType = getFormatType();
        switch (formatType) {
            case 0:
                // The content is expected to hold at least one byte.
                byte[] openLightByte = (byte[]) acDeviceMsg.getContent();
                if (openLightByte[0] == (byte)0x01) {
                    isOpen = true;
                }else if (openLightByte[0] == (byte)0x00) {
                    isOpen = false;
                }
                break;
        }
            return isOpen;
    }

    public int getFormatType() {
        // A missing preference yields 0, which selects the raw byte format both in the constructor
        // and in parseDeviceMsg.
        return PreferencesUtils.getInt(context,"formatType",0);
    }
}
