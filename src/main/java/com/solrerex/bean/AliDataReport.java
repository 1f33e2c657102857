package com.solrerex.bean;

/**
 * A pushed status report: params.uuid names the device, params.data its status.
 */
public class AliDataReport {
    public Params params;

    public Params getParams() {
        return params;
    }

    public void setParams(Params params) {
        this.params = params;
    }

    /**
     * The reporting device and its status.
     */
    public static class Params {
        public String uuid;
        public AliDeviceStatus data;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public AliDeviceStatus getData() {
            return data;
        }

        public void setData(AliDeviceStatus data) {
            this.data = data;
        }
    }
}
