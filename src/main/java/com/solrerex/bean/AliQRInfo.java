/*
 * Wraps one string, qrKey, exposed both as a public field and through accessors.
 */
package com.solrerex.bean;

public class AliQRInfo {
    public String qrKey;

    public String getQrKey() {
        return qrKey;
    }

    public void setQrKey(String qrKey) {
        this.qrKey = qrKey;
    }
}
