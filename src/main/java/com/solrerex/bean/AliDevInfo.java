package com.solrerex.bean;

/**
 * A device as the cloud answers its registration; the mac sits in deviceInfo.
 */
public class AliDevInfo {
    public String uuid;
    public DeviceInfo deviceInfo;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * The device's own data.
     */
    public static class DeviceInfo {
        public String mac;

        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }
    }
}
