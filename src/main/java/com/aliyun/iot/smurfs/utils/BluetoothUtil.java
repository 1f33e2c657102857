package com.aliyun.iot.smurfs.utils;

public class BluetoothUtil {
    /** Alibaba's Bluetooth SIG company identifier, little-endian in the record */
    private static final int ALIBABA_COMPANY_ID = 0x01A8;

    /**
     * True when the advertisement holds manufacturer-specific data (type 0xFF) of Alibaba's
     * company id; false for anything else, short or malformed records included.
     */
    public static boolean isAlinkDevice(byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int i = 0;
        while (i < scanRecord.length) {
            int len = scanRecord[i] & 0xff;
            if (len == 0 || i + len >= scanRecord.length) {
                return false;
            }
            if ((scanRecord[i + 1] & 0xff) == 0xff && len >= 3
                    && ((scanRecord[i + 2] & 0xff) | (scanRecord[i + 3] & 0xff) << 8) == ALIBABA_COMPANY_ID) {
                return true;
            }
            i += len + 1;
        }
        return false;
    }
}
