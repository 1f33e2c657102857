/*
 * Holds three strings: auid, managerFlag and uid. Only managerFlag has a getter and setter; the
 * other two are read and written as public fields.
 */
package com.solrerex.bean.child;

public class AliRelAccounts {
    public String auid;
    public String managerFlag;
    public String uid;

    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }
}
