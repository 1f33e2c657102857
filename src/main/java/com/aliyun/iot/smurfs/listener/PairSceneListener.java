/*
 * Callback for a discovered peripheral with its RSSI, raw advertising record and MAC.
 */
package com.aliyun.iot.smurfs.listener;

import android.bluetooth.BluetoothDevice;

public interface PairSceneListener {
    void onDiscoverPeripheral(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord, String mac);
}
