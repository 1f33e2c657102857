package com.aliyun.iot.smurfs.utils;

public class Util {
    /** the bytes as hex for the log; null gives "null" */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
