package com.talrozo.lunar.utils;

/**
 * Byte array helpers for the lamp protocol.
 */
public class ByteArrayUtils {

    /**
     * "0A1b" gives {0x0A, 0x1B}: each two hex digits, either case, make one byte.
     */
    public static byte[] hexStr2ByteArray(String hexStr) {
        byte[] bytes = new byte[hexStr.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hexStr.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The bytes of first followed by those of second.
     */
    public static byte[] byteAdd(byte[] first, byte[] second) {
        byte[] bytes = new byte[first.length + second.length];
        System.arraycopy(first, 0, bytes, 0, first.length);
        System.arraycopy(second, 0, bytes, first.length, second.length);
        return bytes;
    }

    /**
     * Two upper-case hex digits per byte, without separators.
     */
    public static String byteToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
