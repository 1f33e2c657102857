/*
 * Scans for BLE advertisements and passes each device found to a PairSceneListener. Repeat
 * sightings can be dropped, and so can devices whose scan record fails
 * BluetoothUtil.isAlinkDevice. The constructor prepares the scan callbacks. enter uses
 * BluetoothLeScanner above API 21 and the older startLeScan from API 19 to 21, and exit stops
 * whichever path the API level selects. Results from both paths go through onDeviceFound, which
 * records each device and applies the filter set by setfilterSetting.
 */
package com.aliyun.iot.smurfs.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.aliyun.iot.smurfs.listener.PairSceneListener;
import com.aliyun.iot.smurfs.utils.BluetoothUtil;
import com.aliyun.iot.smurfs.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PairScene {

    private BluetoothAdapter bluetoothAdapter;
    private Context context;
    /**
     * By default nothing is filtered.
     */
    private Filtersetting filterSetting = new Filtersetting(false, false);

    private PairSceneListener listener;
    /**
     * Holds every device seen and is never cleared, so duplicate filtering spans separate enter
     * and exit sessions.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<BluetoothDevice>();

    //扫描的兼容设置，callback
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;

    /**
     * 构造函数
     *
     * @param context
     * @param listener
     */

    public PairScene(Context context, PairSceneListener listener) {
        this.listener = listener;
        this.context = context;
        initScanCallbacks(context);
        // The adapter is null on hardware without Bluetooth, and enter then returns false.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 扫描pair的设备
     */
    public Boolean enter() {
        //本次连接是系统通过startScan启动扫描
        //还是startLeScan启动扫描
        Log.v("sps", "fingerprint: " + Build.FINGERPRINT);
        Log.d("sps", "enter");
        Boolean canEnter = true;

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            // API 22 and up use the scanner, API 19 to 21 use startLeScan, and at API 18 or lower
            // nothing starts although enter still returns true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                leScanner = bluetoothAdapter.getBluetoothLeScanner();
                // exit nulls the callback, so a later enter builds it again here.
                if (scanCallback == null) {
                    initScanCallbacks(context);
                }
                if (leScanner != null) {
                    // A null filter list reports every advertisement, using the low-latency
                    // settings.
                    leScanner.startScan(null, scanSettings, scanCallback);
                }
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (leScanCallback == null) {
                    initScanCallbacks(context);
                }
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        } else {
            canEnter = false;
            Log.e("sps", ">>> pariScene enter failed , adapter unable");
        }
        return canEnter;
    }

    /**
     * 退出
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void exit() {
        Log.d("sps", "exit");
        // Only the callback matching the scanner in use is cleared; enter makes it again. A second
        // exit on the older path passes a null callback.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (leScanner != null) {
                Log.i("sps", "-- 设备停止扫描 21");
                leScanner.stopScan(scanCallback);
                scanCallback = null;
            }
        } else if (bluetoothAdapter != null) {
            Log.i("sps", "-- 设备停止扫描");
            bluetoothAdapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }

    /**
     * 初始化扫描的参数并初始化扫描的callback
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initScanCallbacks(Context context) {
        //老式的扫描回调
        if (context != null && context.getPackageManager() != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))  {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    onDeviceFound(device, rssi, scanRecord);
                }
            };
        }

        //扫描参数
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            scanSettings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .build();

            scanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // getScanRecord() may be null for some results; the record is then null.
                        onDeviceFound(result.getDevice(), result.getRssi(),
                                result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
                    }
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                }

                @Override
                public void onScanFailed(
                        int errorCode) {
                    Log.e("sps", "api21+ 启动扫描失败,error:" + errorCode);
                }
            };
        }
    }

    //用于处理扫描到的设备
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d("sps", "mac:" + device.getAddress() + " name:" + device.getName() + " scanRecord:" +
                Util.toHexString(scanRecord));
        if (listener != null) {
            String mac = device.getAddress();

            // These two fixed addresses only trigger a warning log; filtering and reporting do not
            // change.
            if (device.getAddress().toLowerCase().equals("F4:5C:89:96:F0:5A".toLowerCase()) ||
                    device.getAddress().toLowerCase().equals("18:7A:93:06:16:A6".toLowerCase())) {
                Log.w("sps", "找到测试设备!!!!!!!!!");
            }
            // Example: with filterDuplicates true, the first sighting is not yet in the list and
            // passes, while a second sighting is found in the list and suppressed.
            Boolean uniqueCheckReuslt = filterSetting.filterDuplicates;
            if (uniqueCheckReuslt && foundDevices.contains(device)) {
                uniqueCheckReuslt = true;
            } else {
                uniqueCheckReuslt = false;
            }

            Boolean alinkDeviceCheck = filterSetting.filterAlinkOnly;
            // With filterAlinkOnly true, a record that isAlinkDevice rejects sets this flag and
            // the device is suppressed.
            if (alinkDeviceCheck && !BluetoothUtil.isAlinkDevice(scanRecord)) {
                alinkDeviceCheck = true;
            } else {
                alinkDeviceCheck = false;
            }

            // The device is recorded even when suppressed, so a device dropped by the Alink filter
            // counts as seen for later duplicate checks.
            if (!foundDevices.contains(device)) {
                foundDevices.add(device);
            }

            // The listener is called only when neither filter flagged the device.
            if (!uniqueCheckReuslt && !alinkDeviceCheck) {
                listener.onDiscoverPeripheral(device, rssi, scanRecord, mac);
                Log.i("sps", ">>> mac:" + mac);
            }
        }
    }

    public void setfilterSetting(Boolean filterDuplicates, Boolean filterAlinkOnly) {
        // Replaces both flags together; they apply from the next scan result on.
        filterSetting = new Filtersetting(filterDuplicates, filterAlinkOnly);
    }

    class Filtersetting {
        private Boolean filterDuplicates;
        private Boolean filterAlinkOnly;

        public Filtersetting(Boolean filterDuplicates, Boolean filterAlinkOnly) {
            this.filterAlinkOnly = filterAlinkOnly;
            this.filterDuplicates = filterDuplicates;
        }
    }
}
