/*
 * Holds the byte frames and BLE UUIDs used to talk to the device. Callers write a frame to the
 * WRITE characteristic and read the reply from NOTIFY notifications, after enabling them through
 * NOTIFY_CONFIG. Fixed commands are static arrays, while TIMESTAMP is rebuilt from the clock each
 * time an instance is created.
 */
package com.talrozo.lunar.protocol;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class DeviceProtocol {

    public  static byte[] MAC = {0x02,0x00};
    public  static byte[] OTAVERSION = {0x01,0x00};
    public  static byte[] SLEEPNUM = {0x09,0x00};
    public  static byte[] DELETEDATA = {0x0B,0x00};
    public static byte[] GETPOWER = {0x08,0x00};

    /**
     * This is an instance field, so it captures the time at which this DeviceProtocol is
     * constructed; an instance kept for a long time sends that older time.
     */
    public byte[] TIMESTAMP = getTimeStamp();
    public static byte[] PARTREAD;
    public static byte[] OPENBRO = {(byte)0x0E, (byte)0x01};
    //固件升级：OTASTART = {0x0D, 文件长度}，然后逐块OTADATA = {0x0F, 这一块的偏移, 这一块}，长度和偏移4字节、低字节在前；
    //一次写入最多20个字节，一块最多OTAPIECE个字节
    public static byte[] OTASTART;
    public static byte[] OTADATA;
    /**
     * With a 1-byte command and a 4-byte offset, a 15-byte chunk gives 1 + 4 + 15 = 20 bytes,
     * which is the per-write limit described above.
     */
    public static int OTAPIECE = 15;

    //Lunar的蓝牙服务：命令写入WRITE，应答由NOTIFY通知（命令的第一个字节，后面是它的值）
    public static UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static UUID NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * This is the standard Client Characteristic Configuration descriptor; notifications on NOTIFY
     * only arrive once it has been written.
     */
    public static UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    //编辑时间戳
    private static byte[] getTimeStamp() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar months are zero-based, so January (0) becomes 1.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Date today = new Date();
        SimpleDateFormat f = new SimpleDateFormat("HH");
        String iHour = f.format(today);
        int hour = Integer.parseInt(iHour);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        byte[] b2 = new byte[2];
        short s = (short)year;
        // The year is split little-endian: the low byte goes first, then the high byte.
        b2[0] = (byte) (s & 0xff);
        b2[1] = (byte) ((s & 0xff00) >> 8);
        byte year1 = b2[0];
        byte year2 = b2[1];
        byte month1 = (byte)month;
        byte day1 = (byte)day;
        byte hour1 = (byte)hour;
        byte minute1 = (byte)minute;
        byte second1 = (byte)second;

        byte sHour = 22;
        byte sMin = 0x00;
        byte uHour = 0x09;
        byte uMin = 0x00;

        // The 13-byte frame is command 0x0C, year low, year high, month, day, hour, minute, second
        // and a zero byte, followed by the fixed sHour:sMin (22:00) and uHour:uMin (09:00).
        byte[] timestamp = {0x0C,year1,year2,month1,day1,hour1,minute1,second1,0x00,sHour,sMin,uHour,uMin};
                return timestamp;
    }
}
