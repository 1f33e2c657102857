/*
 * Holds one string, birth, kept as text with no date parsing.
 */
package com.solrerex.bean.child;

public class Note {
    public String birth;

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }
}
