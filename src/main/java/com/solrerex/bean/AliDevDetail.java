package com.solrerex.bean;

import com.solrerex.bean.child.AliRelAccounts;
import java.util.List;

/**
 * Details of one bound device; relAccounts are the accounts bound to it.
 */
public class AliDevDetail {
    public String model;
    public String mac;
    public String bindTime;
    public String managerFlag;
    public List<AliRelAccounts> relAccounts;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public String getManagerFlag() {
        return managerFlag;
    }

    public void setManagerFlag(String managerFlag) {
        this.managerFlag = managerFlag;
    }

    public List<AliRelAccounts> getRelAccounts() {
        return relAccounts;
    }

    public void setRelAccounts(List<AliRelAccounts> relAccounts) {
        this.relAccounts = relAccounts;
    }
}
