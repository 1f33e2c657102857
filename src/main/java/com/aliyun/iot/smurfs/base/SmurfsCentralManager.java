/*
 * Wraps the default Bluetooth adapter as a single shared instance that tracks power state and
 * opens GATT connections by MAC address. preload must run first. It stores the Context, records
 * the initial power state and registers a receiver that passes on/off changes to the registered
 * listeners. connect first tries a bonded device directly. Otherwise it queues a ConnectParam and
 * starts a BLE scan; each scan result is matched against the queue, connected and removed from it,
 * and scanning stops once the queue is empty. The queue, the two scan callbacks, context and
 * centralStatus are mutable state shared across these methods.
 */
package com.aliyun.iot.smurfs.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.aliyun.iot.smurfs.listener.CentralManagerUpdateStateListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SmurfsCentralManager
 * 封装BluetoothAdapter对象
 */

public class SmurfsCentralManager {

    private BluetoothAdapter bluetoothAdapter;
    private static SmurfsCentralManager instance;
    public boolean isBroadcase = false;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    /**
     * Reported power state, either powerOn or powerOff. It starts as powerOn, preload can lower
     * it, and the state receiver updates it on each final on/off change.
     */
    public String centralStatus = "powerOn";

    //进行中的连接请求对象列表
    private ArrayList<ConnectParam> pendingConnects;
    /**
     * Scanner callback used above LOLLIPOP. initScanCallbacks builds it lazily, and stopScan
     * resets it to null so the next scan builds a fresh one.
     */
    private ScanCallback scanCallback;
    private ScanSettings scanSettings;


    //蓝牙状态更新监听器
    private List<CentralManagerUpdateStateListener> updateStateListeners;

    /**
     * 蓝牙状态广播
     */
    private BroadcastReceiver stateReceiver;

    /**
     * The adapter is null on hardware without Bluetooth; preload reports that case as powerOff.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private SmurfsCentralManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        pendingConnects = new ArrayList<>();
    }

    /**
     * The listener list is created here on the first call rather than in the private constructor,
     * so the instance only has a list once it comes from this method.
     */
    public static SmurfsCentralManager getInstance() {
        if (SmurfsCentralManager.instance == null) {
            instance = new SmurfsCentralManager();
            instance.updateStateListeners = new ArrayList<>();
        }
        return instance;
    }

    /**
     * A listener that is already registered is ignored, so each one is notified at most once per
     * state change.
     */
    public void addUpdateStateListener(CentralManagerUpdateStateListener listener) {
        if (!updateStateListeners.contains(listener)) {
            updateStateListeners.add(listener);
        }
    }

    public void removeUpdateStateListener(CentralManagerUpdateStateListener listener) {
        updateStateListeners.remove(listener);
    }

    public Context context;

    /**
     * Must run before connect or scanning, because it supplies the Context used to register the
     * receiver, open GATT connections and check BLE support. A missing or disabled adapter sets
     * centralStatus to powerOff; an enabled one keeps the current value.
     */
    public void preload(Context aContext) {
        this.context = aContext;
        if (this.bluetoothAdapter != null) {
            if (this.bluetoothAdapter.isEnabled()) {

            } else {
                centralStatus = "powerOff";
            }
        } else {
            centralStatus = "powerOff";
        }

        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final String action = intent.getAction();
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing extra yields BluetoothAdapter.ERROR, which matches no case and
                    // leaves stateValue empty.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    Log.i("SmurfsCentralManager", "onReceive,state=" + state);
                    String stateValue = "";
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            centralStatus = "powerOff";
                            stateValue = "powerOff";

                            break;
                        // Transitional states leave centralStatus unchanged and stateValue empty,
                        // so listeners hear only the final powerOff or powerOn.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            stateValue = "";

                            break;
                        case BluetoothAdapter.STATE_ON:
                            centralStatus = "powerOn";
                            stateValue = "powerOn";

                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            stateValue = "";

                            break;
                    }
                    // Listeners are notified only for STATE_OFF and STATE_ON. For example,
                    // STATE_TURNING_ON followed by STATE_ON produces exactly one powerOn callback.
                    if (!stateValue.equals("")) {
                        JSONObject dicResult = new JSONObject();
                        try {
                            dicResult.put("event", stateValue);
                            dicResult.put("data", "");
                            dicResult.put("uuid", "");

                            for (CentralManagerUpdateStateListener listener : updateStateListeners) {
                                listener.onStateUpdate(stateValue);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        };

        //注册蓝牙开启广播
        context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


    }

    /**
     * 建立与指定设备的gatt连接，会尝试先直接连接再尝试扫描
     *
     * @param macAddress
     * @param callback
     * @return
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothGatt connect(String macAddress, BluetoothGattCallback callback) {
        // Bonded devices can be connected by address without scanning, so they are tried first.
        // MACs are compared case-insensitively.
        Set<BluetoothDevice> bondDevices = bluetoothAdapter.getBondedDevices();
        if (bondDevices != null) {
            Iterator<BluetoothDevice> it = bondDevices.iterator();
            while (it.hasNext()) {
                BluetoothDevice device = it.next();
                if (device.getAddress().toLowerCase().equals(macAddress.toLowerCase())) {
                    Log.i("SmurfsCentralManager", "尝试直接连接设备");
                    if (context != null) {
                        // autoConnect is false, so the returned BluetoothGatt makes a direct
                        // connection attempt and reports its progress on the callback.
                        return device.connectGatt(context, false, callback);
                    }

                }
            }
        }

        // A null return covers two cases: a queued scan-and-connect whose outcome arrives only
        // through the callback, or, with no Context set, no attempt at all.
        if (context != null) {
            enqueueConnect(context, callback, macAddress);
        }

        Log.i("SmurfsCentralManager", "-- 尝试扫描连接设备");
        return null;
    }

    private void enqueueConnect(Context ctx, BluetoothGattCallback callback, String macAddress) {
        //删除同一设备的连接任务
        ArrayList<ConnectParam> remove = new ArrayList<>();
        for (ConnectParam item : pendingConnects) {
            // Drops any earlier request for the same device, so at most one callback waits per
            // MAC. For example, a pending AA:BB:CC:DD:EE:FF is removed when aa:bb:cc:dd:ee:ff is
            // queued.
            if (item.mac.toLowerCase().equals(macAddress.toLowerCase())) {
                remove.add(item);
            }
        }
        pendingConnects.removeAll(remove);


        ConnectParam param = new ConnectParam(ctx, callback, macAddress);
        pendingConnects.add(param);
        // A scan is started on every enqueue. onDeviceFound later matches scan results against
        // this queue.
        startScan();


    }

    /**
     * 扫描到设备
     *
     * @param device
     * @param rssi
     * @param scanRecord
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
        Log.d("SmurfsCentralManager", "扫描到设备-- mac:" + device.getAddress() + " ||  name:" + device.getName() );

        // Only logs a warning when the address equals either of two fixed addresses; it has no
        // effect on matching.
        if (device.getAddress().toLowerCase().equals("02:00:00:00:00:01".toLowerCase())
                || device.getAddress().toLowerCase().equals("02:00:00:00:00:02".toLowerCase())
                ) {
            Log.w("SmurfsCentralManager", "找到测试设备!!!!!!!!!");
        }



        // Serves only the first queued request for this address per result; enqueueConnect keeps
        // at most one per address anyway.
        Iterator<ConnectParam> it = pendingConnects.iterator();
        ConnectParam resultCon = null;
        while (it.hasNext()) {
            ConnectParam next = it.next();
            Log.d("SmurfsCentralManager", "task item mac:" + next.mac);
            if (next.mac.toLowerCase().equals(device.getAddress().toLowerCase())) {
                Log.d("SmurfsCentralManager", "启动连接到设备-- mac:" + device.getAddress() + " ||  name:" + device.getName());
                device.connectGatt(next.context, false, next.callback);
                resultCon = next;
                break;
            }
        }

        if (resultCon != null) {
            // Removed from the queue so that a later result for the same device does not open a
            // second connection.
            pendingConnects.remove(resultCon);
        }

        // Runs for every scan result, matched or not, but scanning stops only once no requests
        // remain.
        stopScanRequest();


    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScan() {
        Log.i("SmurfsCentralManager", "-- 设备开始扫描");
        // The check is strictly greater, so API 21 itself takes the legacy startLeScan path and
        // only API 22 and above use BluetoothLeScanner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scaner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanCallback == null) {
                // Builds the callbacks on first use and again after stopScan has cleared them.
                initScanCallbacks();
            }
            if (scaner != null) {
                // A null filter list reports every advertising device; onDeviceFound does the
                // filtering. The settings select low-power mode.
                scaner.startScan(null, scanSettings, scanCallback);
            }

        } else {

            if (leScanCallback == null) {
                initScanCallbacks();
            }
            bluetoothAdapter.startLeScan(leScanCallback);

        }


    }

    /**
     * Stops whichever scanner startScan used and nulls its callback, so the next startScan creates
     * new callbacks. On the legacy path, a null callback makes this a no-op.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void stopScan() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && scanCallback != null) {
            BluetoothLeScanner scaner = bluetoothAdapter.getBluetoothLeScanner();
            if (scaner != null) {
                scaner.stopScan(scanCallback);
            }
            Log.i("SmurfsCentralManager", "-- 设备停止扫描");
            scanCallback = null;
        } else {
            if (leScanCallback != null) {
                bluetoothAdapter.stopLeScan(leScanCallback);
                Log.i("SmurfsCentralManager", "-- 设备停止扫描");
                leScanCallback = null;
            }
        }
    }

    /**
     * Stops scanning only when the pending queue is empty, so a running scan continues while any
     * request still waits.
     */
    public void stopScanRequest() {
        if (pendingConnects.size() == 0) {
            stopScan();
        }
    }

    /**
     * 移除进行中的连接请求
     *
     * @param macAddress
     */
    public void stopScanRequest(String macAddress) {
        // Cancels every queued request for this MAC (compared case-insensitively), then stops the
        // scan if nothing else is waiting. Connections already opened are not touched.
        ArrayList<ConnectParam> remove = new ArrayList<>();
        for (ConnectParam item : pendingConnects) {
            if (item.mac.toLowerCase().equals(macAddress.toLowerCase())) {
                remove.add(item);
            }
        }
        pendingConnects.removeAll(remove);
        stopScanRequest();
    }

    /**
     * The legacy callback is built only when a Context is set and the device reports BLE support.
     * Above LOLLIPOP, the ScanSettings and ScanCallback are built regardless. Both callbacks
     * forward results to onDeviceFound.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initScanCallbacks() {
        //手机不支持蓝牙4.0
        if (context == null || context.getPackageManager() == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

        } else {
            leScanCallback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    onDeviceFound(device, rssi, scanRecord);
                }
            };
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            scanCallback = new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        // Passes the raw advertising record as bytes, or null when the result
                        // carries no record.
                        onDeviceFound(result.getDevice(), result.getRssi(),
                                result.getScanRecord() == null ? null : result.getScanRecord().getBytes());

                    }


                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    // Batch results are not forwarded, so only single-result delivery reaches
                    // onDeviceFound.
                    super.onBatchScanResults(results);

                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    // Only logs the error code; the pending queue is left as it is.
                    Log.e("SmurfsCentralManager", "api21+ 启动扫描失败" + ",error:" + errorCode);
                }
            };
        }

    }


    /**
     * One queued connection request: the Context and GATT callback to use once a scan finds the
     * device with this MAC.
     */
    public class ConnectParam {
        Context context;
        BluetoothGattCallback callback;
        String mac;

        public ConnectParam(Context ctx, BluetoothGattCallback cb, String strMac) {
            context = ctx;
            callback = cb;
            mac = strMac;
        }
    }
}
