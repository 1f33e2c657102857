/*
 * Holds two strings, hair_length and hair_quality, stored as given with no check on their content.
 * Both are public fields whose accessor names keep the underscore.
 */
package com.solrerex.bean.child;

public class DataString {
    public String hair_length;
    public String hair_quality;

    public String getHair_length() {
        return hair_length;
    }

    public void setHair_length(String hair_length) {
        this.hair_length = hair_length;
    }

    public String getHair_quality() {
        return hair_quality;
    }

    public void setHair_quality(String hair_quality) {
        this.hair_quality = hair_quality;
    }
}
