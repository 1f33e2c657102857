/*
 * Wraps a single Extra object in a public field with accessors.
 */
package com.solrerex.bean.child;

public class WF {
    public Extra extra;

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }
}
