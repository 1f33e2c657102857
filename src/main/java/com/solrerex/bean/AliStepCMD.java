/*
 * Pairs a WF object with a WorkMode object, each in a public field named like its type, with
 * matching accessors. Both stay null until set.
 */
package com.solrerex.bean;

import com.solrerex.bean.child.WF;
import com.solrerex.bean.child.WorkMode;

public class AliStepCMD {
    public WF WF;
    public WorkMode WorkMode;

    public com.solrerex.bean.child.WF getWF() {
        return WF;
    }

    public void setWF(com.solrerex.bean.child.WF WF) {
        this.WF = WF;
    }

    public com.solrerex.bean.child.WorkMode getWorkMode() {
        return WorkMode;
    }

    public void setWorkMode(com.solrerex.bean.child.WorkMode workMode) {
        WorkMode = workMode;
    }
}
