package com.aliyun.iot.smurfs.service.scriptable;

import android.util.Log;

import org.mozilla.javascript.ScriptableObject;

/**
 * js 中的 delegate 对象，脚本在上面定义回调函数（delegate.init = ...）
 */
public class BLEDelegateScriptable extends ScriptableObject {

    public BLEDelegateScriptable() {
    }

    @Override
    public String getClassName() {
        return "BLEDelegateScriptable";
    }

    /** fallback for a delegate method the script left out */
    public void runDefaultDelegate(String name) {
        Log.d("smurfsLog", "script defines no delegate method: " + name);
    }
}
