package com.aliyun.iot.smurfs.service.scriptable;

import com.aliyun.iot.smurfs.model.CmdModel;
import com.aliyun.iot.smurfs.service.ScriptHandler;

import org.mozilla.javascript.ScriptableObject;

/**
 * js 中的 ble 对象（rhino host object）
 */
public class BLEScriptable extends ScriptableObject {
    private ScriptHandler scriptHandler;

    public BLEScriptable() {
    }

    @Override
    public String getClassName() {
        return "BLEScriptable";
    }

    public void setScriptHandler(ScriptHandler scriptHandler) {
        this.scriptHandler = scriptHandler;
    }

    /** ble.connect() */
    public void jsFunction_connect() {
        scriptHandler.cmdProcess(CmdModel.makelFromMethod("connect"));
    }
}
