/*
 * Callbacks through which ScriptHandler passes readiness, received data, messages and log lines
 * onward.
 */
package com.aliyun.iot.smurfs.listener;

/**
 * js 回调接口
 */
public interface SmurfsOperateSceneDelegate {
    void onReady();
    void onReceived(String uuid,byte[] value);
    void onMessage(String event, String uuid, String data);
    void onLog(String message);
}
