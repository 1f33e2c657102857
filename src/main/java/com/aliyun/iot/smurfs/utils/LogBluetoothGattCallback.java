package com.aliyun.iot.smurfs.utils;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

/**
 * 记录每个gatt回调的日志；dumpVerbose(true) 时附带数据的hex
 */
public class LogBluetoothGattCallback extends BluetoothGattCallback {
    private static final String TAG = "SmurfsGatt";
    private boolean verbose;

    public void dumpVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    private String value(byte[] data) {
        return verbose ? " value:" + Util.toHexString(data) : "";
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.d(TAG, "onConnectionStateChange status:" + status + " newState:" + newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.d(TAG, "onServicesDiscovered status:" + status);
        if (verbose) {
            for (BluetoothGattService service : gatt.getServices()) {
                Log.d(TAG, "service:" + service.getUuid());
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    Log.d(TAG, "  characteristic:" + c.getUuid() + " properties:" + c.getProperties());
                }
            }
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onCharacteristicRead " + characteristic.getUuid() + " status:" + status + value(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.d(TAG, "onCharacteristicWrite " + characteristic.getUuid() + " status:" + status + value(characteristic.getValue()));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.d(TAG, "onCharacteristicChanged " + characteristic.getUuid() + value(characteristic.getValue()));
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorRead " + descriptor.getUuid() + " status:" + status + value(descriptor.getValue()));
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Log.d(TAG, "onDescriptorWrite " + descriptor.getUuid() + " status:" + status + value(descriptor.getValue()));
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        Log.d(TAG, "onReliableWriteCompleted status:" + status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        Log.d(TAG, "onReadRemoteRssi rssi:" + rssi + " status:" + status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        Log.d(TAG, "onMtuChanged mtu:" + mtu + " status:" + status);
    }
}
