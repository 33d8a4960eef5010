/*
 * Wraps one GATT connection to the Lunar whose address is given. The constructor connects and
 * starts a timeout. Once connected, services are discovered, the WRITE characteristic is kept, and
 * notifications on NOTIFY are enabled by writing its config descriptor. That descriptor write
 * leads to onReady. Each send restarts the timeout, and each notification cancels it and is passed
 * on as onAnswer. GATT callbacks are posted through mHandler, so the listener runs on the thread
 * that created the link. If the timeout fires, the link is closed and onLost is called.
 */
package com.talrozo.lunar.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

/**
 * 与Lunar的蓝牙连接：连接lunarmac，打开NOTIFY通知，写一条命令后等它的应答；
 * 连不上或等不到应答时告诉调用者。回调都在主线程
 */
public class DeviceLink {
    private static final int TIMEOUT = 10000;//等Lunar应答的时间

    public interface Listener {
        /** 通知已打开，可以写命令 */
        void onReady();

        /** Lunar的应答：命令的第一个字节，后面是它的值 */
        void onAnswer(byte[] reply);

        /** 连不上（found为false：没有找到Lunar）或等不到应答（连接已断开） */
        void onLost(boolean found);
    }

    private Listener listener;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWrite;
    /**
     * new Handler() binds to the Looper of the constructing thread, so DeviceLink has to be
     * created on a thread that has one, such as the main thread.
     */
    private Handler mHandler = new Handler();

    private Runnable lost = new Runnable() {
        @Override
        public void run() {
            close();
            // mWrite is only set after services were discovered, so it distinguishes "never
            // reached" (false) from "reached, then silent" (true).
            listener.onLost(mWrite != null);
        }
    };

    private BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else {
                // Any state other than connected is reported through the same lost path as a
                // timeout.
                mHandler.post(lost);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(DeviceProtocol.SERVICE);
            mWrite = service.getCharacteristic(DeviceProtocol.WRITE);
            BluetoothGattCharacteristic notify = service.getCharacteristic(DeviceProtocol.NOTIFY);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(DeviceProtocol.NOTIFY_CONFIG);
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Readiness waits for this descriptor write, because the Lunar's answers arrive only
            // as notifications.
            gatt.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Removing the timer before onReady means only a later send arms it again.
                    mHandler.removeCallbacks(lost);
                    listener.onReady();
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] reply = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeCallbacks(lost);
                    listener.onAnswer(reply);
                }
            });
        }
    };

    public DeviceLink(Context context, String lunarmac, Listener listener) {
        this.listener = listener;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mGatt = bluetoothManager.getAdapter().getRemoteDevice(lunarmac).connectGatt(context, false, mCallback);
        // This first timeout covers connecting, discovery and enabling notifications together.
        mHandler.postDelayed(lost, TIMEOUT);
    }

    /**
     * 向Lunar写一条命令，等它的应答
     */
    public void send(byte[] command) {
        // Each command gets its own full TIMEOUT; the earlier timer is removed first so only one
        // is pending.
        mHandler.removeCallbacks(lost);
        mHandler.postDelayed(lost, TIMEOUT);
        mWrite.setValue(command);
        mGatt.writeCharacteristic(mWrite);
    }

    /**
     * 断开Lunar，不再等应答
     */
    public void close() {
        // Passing null removes the pending timeout and any answers already posted but not yet
        // delivered, so the listener hears nothing after close.
        mHandler.removeCallbacksAndMessages(null);
        mGatt.close();
    }
}
