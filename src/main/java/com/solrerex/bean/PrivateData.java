/*
 * Holds one string, dataString, as a public field with a getter and setter.
 */
package com.solrerex.bean;

public class PrivateData {
    public String dataString;

    public String getDataString() {
        return dataString;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }
}
