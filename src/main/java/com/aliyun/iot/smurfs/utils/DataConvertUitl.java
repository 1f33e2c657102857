package com.aliyun.iot.smurfs.utils;

import android.util.Base64;

/**
 * uuid 与 base64 的转换
 */
public class DataConvertUitl {
    private static final String BASE_PREFIX = "0000";
    private static final String BASE_SUFFIX = "-0000-1000-8000-00805f9b34fb";

    /** "ff11" -> "0000ff11-0000-1000-8000-00805f9b34fb"; a full uuid is returned as it is */
    public static String to128UUID(String uuid) {
        return uuid.length() == 4 ? BASE_PREFIX + uuid + BASE_SUFFIX : uuid;
    }

    /** a uuid on the Bluetooth base gives its 4 hex digits, any other stays whole */
    public static String to16UUIDOr128UUID(String uuid) {
        String s = uuid.toLowerCase();
        if (s.length() == 36 && s.startsWith(BASE_PREFIX) && s.endsWith(BASE_SUFFIX)) {
            return s.substring(4, 8);
        }
        return uuid;
    }

    public static String encodeBase64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
