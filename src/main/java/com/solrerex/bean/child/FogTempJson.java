/*
 * Wraps a single WorkMode object in a public field named like its type, with a getter and setter.
 */
package com.solrerex.bean.child;

public class FogTempJson {
    public WorkMode WorkMode;

    public com.solrerex.bean.child.WorkMode getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(com.solrerex.bean.child.WorkMode workMode) {
        WorkMode = workMode;
    }
}
