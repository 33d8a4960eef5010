package com.talrozo.lunar;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrozo.lunar.protocol.DeviceProtocol;
import com.talrozo.lunar.utils.ByteArrayUtils;
import com.talrozo.lunar.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.State;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Lunar sleep monitor for runs and tests: a Bluetooth LE device at its MAC, over Robolectric's Bluetooth shadows,
 * with the GATT service of DeviceProtocol. Once the phone has asked for its notifications, it answers each command
 * written to it with one (the command's first byte, then its value) from its own state: its firmware version, its
 * battery and its sleep parts; it keeps the clock it was sent and forgets its parts on DELETEDATA. It takes a firmware
 * file (OTASTART, then OTADATA pieces) and, once it holds it whole, runs it: its version is then the one that the file
 * begins with (ended by a 0 byte).
 */
public class LunarBle extends BluetoothGattCallback {

    public String version = "1.0.1";
    /** The raw battery reading (95%). */
    public final int power = 2950;
    /** Its sleep parts: month, day, and the hour and minute of falling asleep and of waking. */
    public final List<byte[]> parts = new ArrayList<>();
    /** The last TIMESTAMP it was sent. */
    public byte[] clock;
    /** The firmware file it is sent, and how many of its bytes it holds. */
    public byte[] firmware;
    private int received;

    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private boolean notifying;

    /**
     * The phone's Bluetooth on and the Lunar near it at mac, related to the account as RelateSucessActivity relates it
     * (on the server) and as login then keeps it on the phone (did and lunarmac).
     */
    public static LunarBle related(State.Account account, String mac) {
        State.Lunar related = new State.Lunar();
        related.did = "Lunar-" + mac.replace(":", "").substring(6);
        related.mac = mac;
        Host.onServer(s -> account.lunars.add(related));
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.saveString(context, "did", related.did);
        SharedPreferencesUtils.saveString(context, "lunarmac", mac);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        LunarBle lunar = new LunarBle();
        shadowOf(adapter.getRemoteDevice(mac)).setGattConnectionInterceptor(lunar::connected);
        return lunar;
    }

    private LunarBle() {
        for (int day = 14; day <= 16; day++) {
            parts.add(new byte[]{12, (byte) day, 23, 10, 6, 40});
        }
    }

    /** The phone connects: the Lunar shows its service, hears what the phone writes and answers to its callback. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService service = new BluetoothGattService(DeviceProtocol.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(DeviceProtocol.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(DeviceProtocol.NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(DeviceProtocol.NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        radio.post(() -> shadow.notifyConnection(gatt.getDevice().getAddress()));
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic written, int status) {
        app.onCharacteristicWrite(gatt, written, status);
        byte[] reply = answer(written.getValue());
        if (notifying && reply != null) {
            radio.post(() -> {
                notify.setValue(reply);
                app.onCharacteristicChanged(gatt, notify, reply);
            });
        }
    }

    private byte[] answer(byte[] command) {
        byte[] value;
        switch (command[0]) {
            case 0x0C: clock = command; value = new byte[0]; break;
            case 0x01: value = version.getBytes(); break;
            case 0x08: value = new byte[]{(byte) power, (byte) (power >> 8)}; break;
            case 0x09: value = new byte[]{(byte) parts.size()}; break;
            case 0x0A: value = parts.get(command[1]); break;
            case 0x0B: parts.clear(); value = new byte[0]; break;
            case 0x0D: firmware = new byte[number(command)]; received = 0; value = new byte[0]; break;
            case 0x0F: take(number(command), Arrays.copyOfRange(command, 5, command.length)); value = new byte[0]; break;
            default: return null;
        }
        return ByteArrayUtils.byteAdd(new byte[]{command[0]}, value);
    }

    /** The 4 bytes after the command's, low byte first: a length or an offset. */
    private static int number(byte[] command) {
        return (command[1] & 0xFF) | (command[2] & 0xFF) << 8 | (command[3] & 0xFF) << 16 | (command[4] & 0xFF) << 24;
    }

    private void take(int offset, byte[] piece) {
        System.arraycopy(piece, 0, firmware, offset, piece.length);
        received += piece.length;
        if (received == firmware.length) {
            int end = 0;
            while (firmware[end] != 0) {
                end++;
            }
            version = new String(firmware, 0, end);
        }
    }
}
