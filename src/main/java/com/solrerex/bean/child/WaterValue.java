package com.solrerex.bean.child;

/**
 * One status value of a device, held as text under the key "value".
 */
public class WaterValue {
    public String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
