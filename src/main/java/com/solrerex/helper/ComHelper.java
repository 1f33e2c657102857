package com.solrerex.helper;

/**
 * Small checks and conversions shared by the screens.
 */
public class ComHelper {

    /**
     * True when every argument is non-null and not empty after trimming.
     */
    public static boolean checkPara(String... paras) {
        if (paras == null) return false;
        for (String p : paras) {
            if (p == null || p.trim().isEmpty()) return false;
        }
        return true;
    }

    /**
     * Two upper-case hex digits per byte, in order.
     */
    public static String byte2HexStr(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }
}
