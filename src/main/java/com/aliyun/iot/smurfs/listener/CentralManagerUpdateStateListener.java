/*
 * Callback receiving Bluetooth power changes as powerOn or powerOff strings.
 */
package com.aliyun.iot.smurfs.listener;

public interface CentralManagerUpdateStateListener {
    void onStateUpdate(String state);
}
