/*
 * Drives one BLE device, named by its MAC, through a JavaScript script held by ScriptHandler.
 * enter issues a connect command, and cmdProcess turns named commands into GATT reads, writes and
 * notification changes. The callback built in initGattCallback sends connection state, received
 * values and write results back to the script. The callbacks and exit share the fields gatt,
 * device, isReady and entered, and these gate every characteristic command, so reads and writes do
 * nothing until service discovery succeeds. openNotify runs on a per-scene handler thread and
 * blocks it until onDescriptorWrite signals the shared lock or 17 seconds pass; a disconnect while
 * entered schedules a reconnect 500 ms later.
 */
package com.aliyun.iot.smurfs.base;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.aliyun.iot.smurfs.listener.CentralManagerUpdateStateListener;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.aliyun.iot.smurfs.model.CmdModel;
import com.aliyun.iot.smurfs.service.CmdHandler;
import com.aliyun.iot.smurfs.service.ScriptHandler;
import com.aliyun.iot.smurfs.utils.BluetoothGattCallbackProxy;
import com.aliyun.iot.smurfs.utils.DataConvertUitl;
import com.aliyun.iot.smurfs.utils.LogBluetoothGattCallback;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class OperateScene implements CentralManagerUpdateStateListener {
    /**
     * Monitor shared by the openNotify task, which waits on it, and onDescriptorWrite, which
     * notifies it.
     */
    private Object lock = new Object();
    /**
     * Cleared when each openNotify task starts and set by any descriptor write completion; it is
     * checked before and after the wait, so an ack that lands before wait is called is not lost.
     */
    private AtomicBoolean ackReceived = new AtomicBoolean(false);
    /**
     * Written on each openNotify call; the posted task reports through the method's final
     * parameter, not through this field.
     */
    private OperationCallback callback;


    /**
     * True only after a successful service discovery; a failed status, a disconnect or exit clears
     * it, and connect answers with onReady at once while it is set.
     */
    public boolean isReady = false;
    /**
     * MAC-only variant: the module name is empty and the default script's init does nothing but
     * connect.
     */
    public OperateScene(String mac) {
        this.mac = mac;
        moduleName = "";
        script = "(function(ble,delegate){\n" +
                "    delegate.init = function(){\n" +
                "        ble.connect();\n" +
                "    };\n" +
                "});\n" +
                "\n";
        cmdHandler = new CmdHandler(this);
        centralManager = SmurfsCentralManager.getInstance();
        // Registers this scene so onStateUpdate receives the central manager's state strings.
        centralManager.addUpdateStateListener(this);
        scriptHandler = new ScriptHandler(this, script);
        // The GATT callback is built here, before any connect can pass it to the central manager.
        this.initGattCallback();

        // Each scene starts its own thread; exit quits it and openNotify starts it again.
        HandlerThread handlerThread = new HandlerThread("operate-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }
    /**
     * 操作场景构造函数
     *
     * @param moduleName
     * @param mac
     * @param script
     */
    public OperateScene(String moduleName, String mac, String script) {
        this.moduleName = moduleName;
        this.mac = mac;
        this.script = script;
        cmdHandler = new CmdHandler(this);
        centralManager = SmurfsCentralManager.getInstance();
        centralManager.addUpdateStateListener(this);
        scriptHandler = new ScriptHandler(this, script);
        this.initGattCallback();

        // openNotify posts its work to this handler
        HandlerThread handlerThread = new HandlerThread("operate-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMoudleName() {
        return moduleName;
    }

    public void setMoudleName(String moudleName) {
        this.moduleName = moudleName;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setDelegate(SmurfsOperateSceneDelegate delegate) {
        // The delegate is stored straight into the handler's bridge field, replacing any earlier
        // one.
        scriptHandler.bridge = delegate;
    }


    private CmdHandler cmdHandler;
    private ScriptHandler scriptHandler;
    private BluetoothGatt gatt;
    private BluetoothDevice device;
    private Handler handler;
    private String moduleName;
    private String mac;
    private String script;
    private SmurfsCentralManager centralManager;
    private BluetoothGattCallbackProxy gattCallback;
    /**
     * Descriptor that the notify command writes to switch on indications or notifications.
     */
    private static final UUID clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Set true when discovery is started, not when it completes; cleared on failure and on
     * disconnect.
     */
    private boolean servicesDiscovered = false;
    /**
     * Set by enter and cleared by exit; a connection callback that arrives while this is false
     * calls exit instead of being handled.
     */
    private boolean entered = false;
    /**
     * When true, each successful characteristic write is followed by executeReliableWrite.
     */
    private boolean reliableWrite = false;

    /**
     * 进入操作场景
     */
    public void enter() {
        Log.v("SmurfsOS", "fingerprint: " + Build.FINGERPRINT);
        Log.v("SmurfsOS", "Version:0.1.2");
        // Routed through cmdProcess so the power-off notice and the already-ready shortcut also
        // apply to enter.
        CmdModel model = CmdModel.makelFromMethod("connect");
        scriptHandler.cmdProcess(model);
        entered = true;
    }

    /**
     * 退出
     */
    public void exit() {
        // Below API 18 exit does nothing: state, the GATT client and the worker thread stay as
        // they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            centralManager.stopScanRequest(mac);
            if (gatt != null) {
                gatt.close();
                String msg = " device is null";
                if(device != null){
                    msg = "mac:"+device.getAddress() + " ||  name:"+device.getName();
                }
                Log.d("SmurfsOS", "断开连接到设备-- " + msg);
            }

            scriptHandler.notifyJsOnMessage("disconnect", "", "");
            scriptHandler.notifyJsOnLog(">>>  断开连接,mac:" + mac);

            // Clearing device stops a pending reconnect timer from calling connectGatt, and
            // clearing entered makes any later connection callback call exit again.
            device = null;
            isReady = false;
            gatt = null;
            entered = false;
            if (handler != null) {
                // quitSafely ends the worker thread once its due messages are handled; a notify
                // task already waiting keeps running until its wait ends, and the next openNotify
                // builds a new thread.
                handler.getLooper().quitSafely();
                handler = null;
            }
        }
    }

    /**
     * 打开notify
     *
     * @param uuid
     * @param callback
     */
    public void openNotify(final String uuid, final OperationCallback callback) {
        // Each request reports its result to its own callback.
        this.callback = callback;
        // The constructors always create a handler, so it is null only after exit.
        if (handler == null) {
            HandlerThread handlerThread = new HandlerThread("operate-thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        // Posting moves the wait of up to 17 s off the caller; tasks run one at a time, so a
        // second openNotify starts only after the first has reported.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared as this request starts, so an ack from an earlier descriptor write does
                // not count for it.
                ackReceived.set(false);
                CmdModel cmdModel = CmdModel.makeFromJson("{'method':'notify', 'uuid':'" + uuid + "'}");
                // If the scene is not ready or the uuid matches no characteristic, cmdProcess
                // writes no descriptor; unless some other descriptor write completes, the task
                // then reports "timeout" after 17 s.
                cmdProcess(cmdModel);
                synchronized (lock) {
                    try {
                        // Waits up to 17 s for any descriptor write ack, unless it already came.
                        if (!ackReceived.get()) lock.wait(17000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The flag, not how the wait ended, decides the result, because the wait can
                    // also end by timeout, interrupt or a spurious wakeup.
                    if (!ackReceived.get()) {
                        Log.e("SmurfsOS", "notify has not acked.");
                        if (callback != null) {
                            callback.onOperationFailed("timeout");
                        }
                    } else {
                        Log.v("SmurfsOS", "notify has acked.");
                        if (callback != null) {
                            callback.onOperationSuccess();
                        }
                    }
                }
            }
        });
    }

    /**
     * 关闭notify
     *
     * @param uuid
     */
    public void closeNotify(String uuid) {
        // Only calls setCharacteristicNotification with false; no descriptor is written and
        // nothing waits for an ack.
        CmdModel cmdModel = CmdModel.makeFromJson("{'method':'stopNotify', 'uuid':'" + uuid + "'}");
        cmdProcess(cmdModel);
    }

    /**
     * 读取
     *
     * @param uuid
     */
    public void read(String uuid) {
        CmdModel cmdModel = CmdModel.makeFromJson("{'method':'read', 'uuid':'" + uuid + "'}");
        cmdProcess(cmdModel);
    }


    /**
     * 写操作
     *
     * @param uuid
     * @param data
     */
    public void write(String uuid, byte[] data) {
        // The bytes travel Base64-encoded inside the command JSON and are decoded again in
        // cmdProcess; this is an acknowledged write whose success reaches the script as
        // "didWrite".
        CmdModel cmdModel = CmdModel.makeFromJson("{'method':'write', 'uuid':'" + uuid + "','data':'" + DataConvertUitl.encodeBase64(data) + "'}");
        cmdProcess(cmdModel);
    }

    /**
     * 无ACK写
     *
     * @param uuid
     * @param data
     */
    public void pass(String uuid, byte[] data) {
        // Same path as write, but cmdProcess sets the write-without-response type.
        CmdModel cmdModel = CmdModel.makeFromJson("{'method':'pass', 'uuid':'" + uuid + "','data':'" + DataConvertUitl.encodeBase64(data) + "'}");
        cmdProcess(cmdModel);
    }

    /**
     * 对场景的动作进行处理
     *
     * @param cmdModel
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void cmdProcess(CmdModel cmdModel) {
        try {
            // Every exception inside is caught and logged under another tag, so a failing command
            // returns normally to its caller.
            Log.d("SmurfsOS", "cmdProcess:" + cmdModel.toString());
            scriptHandler.notifyJsOnLog(">>> received cmd:" + cmdModel.toString());
            String method = cmdModel.getMethod();


            if (method.equals("enter")) {
                enter();
            } else if (method.equals("exit")) {
                exit();
            } else if (method.equals("connect")) {
                // The power-off notice is only a message to the script; the connect attempt below
                // still runs.
                if (SmurfsCentralManager.getInstance().centralStatus == "powerOff") {
                    scriptHandler.notifyJsOnMessage("powerOff", "", "");
                }

                // When already ready, connect just repeats onReady; otherwise any old GATT client
                // is closed first so that a new connect leaves only one client open.
                if (isReady) {
                    scriptHandler.notifyJsOnReady();
                } else {
                    if (gatt != null) {
                        gatt.close();
                    }
                    centralManager.connect(mac, gattCallback);
                }
            } else if (method.equals("disconnect")) {
                // nothing to do here
            } else {
                // "info" returns with no effect, ahead of the connection check.
                if (method.equals("info")) {
                    return;
                }

                // All three must be set, which happens only after a connection callback and a
                // successful discovery; otherwise the command is logged to the script and dropped.
                if (device == null || !isReady || gatt == null) {
                    scriptHandler.notifyJsOnLog(">>> 设备未连接 cmd:" + cmdModel.toString());
                    return;
                }

                // A method that the script defines overrides the built-in commands; for example,
                // if the script has "read", read(uuid) runs the script method and the uuid is not
                // passed on.
                if (scriptHandler.hasMethod(method)) {
                    scriptHandler.executeMethod(method);
                } else {
                    BluetoothGattCharacteristic gattCharacteristic = null;
                    UUID uuid = cmdModel.get128UUID();
                    // UUIDs are compared as full 128-bit strings; within one service the last
                    // match wins, and the search stops after the first service that holds a match.
                    for (BluetoothGattService itemService : gatt.getServices()) {
                        List<BluetoothGattCharacteristic> gattCharacteristics = itemService.getCharacteristics();
                        for (BluetoothGattCharacteristic itemCharacteristic : gattCharacteristics) {
                            if (itemCharacteristic.getUuid().toString().equals(uuid.toString())) {
                                Log.v("SmurfsOS", "find characteristic");
                                gattCharacteristic = itemCharacteristic;
                            }
                        }
                        if (gattCharacteristic != null) {
                            break;
                        }
                    }

                    // An unknown uuid is only logged; the script gets no message.
                    if (gattCharacteristic == null) {
                        Log.e("SmurfsOS", "can not find characteristic. uuid:" + cmdModel.getUUIDString());
                        return;
                    }

                    if (method.equals("write")) {
                        // The write type is set every time, because write and pass share the same
                        // characteristic object.
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                        gattCharacteristic.setValue(DataConvertUitl.decodeBase64(cmdModel.getData()));
                        gatt.writeCharacteristic(gattCharacteristic);

                    } else if (method.equals("pass")) {
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                        gattCharacteristic.setValue(DataConvertUitl.decodeBase64(cmdModel.getData()));
                        gatt.writeCharacteristic(gattCharacteristic);
                    } else {
                        if (method.equals("read")) {
                            gatt.readCharacteristic(gattCharacteristic);

                        } else if (method.equals("notify")) {
                            BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(clientConfigUuid);
                            // If the characteristic supports both, indication is chosen.
                            if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

                            } else if ((gattCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            }
                            // Completion of this descriptor write fires onDescriptorWrite, which
                            // ends openNotify's wait; enabling notification locally is what lets
                            // onCharacteristicChanged receive values.
                            gatt.writeDescriptor(gattDescriptor);
                            gatt.setCharacteristicNotification(gattCharacteristic, true);


                        } else if (method.equals("stopNotify")) {
                            gatt.setCharacteristicNotification(gattCharacteristic, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("smurfsLog", e.toString());
        }
    }

    /**
     * 初始化蓝牙ＧＡＴＴ的回调处理
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initGattCallback() {
        gattCallback = new BluetoothGattCallbackProxy() {

            @Override
            public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                // Callbacks after exit, or before enter, close the scene again and are otherwise
                // ignored.
                if (!entered) {
                    OperateScene.this.exit();
                    return;
                }

                // Every connection callback stores the device and client, which is how gatt and
                // device become set after a connect.
                OperateScene.this.device = gatt.getDevice();
                OperateScene.this.gatt = gatt;

                Log.i("SmurfsOS", "设备状态-- status:" + status + " ||  newState:" + newState);

                // Status is checked before newState, so a failed status never starts discovery or
                // a reconnect and only sends "failToConnect".
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Log.e("SmurfsOS", "连接到设备失败！！！:" + device.getAddress() + " ||  name:" + device.getName());
                    servicesDiscovered = false;
                    isReady = false;


                    scriptHandler.notifyJsOnLog(">>>连接到设备失败");
                    scriptHandler.notifyJsOnMessage("failToConnect", "", "");

                } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                    scriptHandler.notifyJsOnLog(">>>  连接到设备,mac:" + device.getAddress());
                    scriptHandler.notifyJsOnMessage("connected", "", "");
                    if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    }
                    Log.i("SmurfsOS", "连接到设备-- mac:" + device.getAddress() + " ||  name:" + device.getName());

                    // optional delay before service discovery, read from a properties file
                    try {
                        Properties config = new Properties();
                        // The file is optional; when it, its key or a numeric value is missing the
                        // exception is logged and discovery starts with no delay. The value goes to
                        // Thread.sleep as milliseconds, e.g. 1500 waits 1.5 s, and it blocks the
                        // GATT callback thread.
                        try (FileReader reader = new FileReader(new File("/sdcard/smurfs.properties"))) {
                            config.load(reader);
                        }
                        long delayMillis = Long.parseLong(config.getProperty("timeout_before_discover_service"));
                        try {
                            Log.v("SmurfsOS", "sleep " + delayMillis + "s before discover service.");
                            Thread.sleep(delayMillis);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } catch (IOException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Readiness is reported later, by onServicesDiscovered, not here.
                    gatt.discoverServices();
                    servicesDiscovered = true;
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    Log.e("SmurfsOS", "断开连接到设备-- mac:" + device.getAddress() + " ||  name:" + device.getName());

                    scriptHandler.notifyJsOnMessage("disconnect", "", "");
                    scriptHandler.notifyJsOnLog(">>>  断开连接,mac:" + device.getAddress() + "正常尝试重连");


                    isReady = false;
                    servicesDiscovered = false;
                    // Reconnects 500 ms later with the same callback and autoConnect false; this
                    // repeats on every disconnect until exit clears device. The timer ends its
                    // thread after the one run.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The client from the lost connection is closed before a new one is
                            // opened; gatt is replaced when the new connection reports its state.
                            if (OperateScene.this.gatt != null) {
                                OperateScene.this.gatt.close();
                            }
                            Context context = SmurfsCentralManager.getInstance().context;
                            // With no context in the central manager, or after exit has cleared
                            // device, no reconnect is made.
                            if (context != null && OperateScene.this.device != null) {
                                try {
                                    OperateScene.this.device.connectGatt(context, false, OperateScene.this.gattCallback);

                                } catch (Exception e) {
                                    Log.e("SmurfsOS", "initDelegate(): reconnect-timer", e);
                                }
                            }
                            timer.cancel();
                        }
                    }, 500);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // A failed discovery is reported as a failed connection, not as ready.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    scriptHandler.notifyJsOnMessage("failToConnect", "", "");
                    return;
                }
                // Setting isReady here is what allows characteristic commands in cmdProcess.
                isReady = true;
                scriptHandler.notifyJsOnReady();
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
                // Read results and notified values both reach the script through
                // notifyJsOnReceived, with the UUID passed through to16UUIDOr128UUID.
                scriptHandler.notifyJsOnReceived(DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()), characteristic.getValue());

            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                // Only successful writes are reported, as "didWrite" with the written bytes in
                // Base64 and the UUID; a failed write produces no message.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    scriptHandler.notifyJsOnMessage("didWrite", DataConvertUitl.encodeBase64(characteristic.getValue()), DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()));
                    if (reliableWrite) {
                        gatt.executeReliableWrite();
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                scriptHandler.notifyJsOnReceived(DataConvertUitl.to16UUIDOr128UUID(characteristic.getUuid().toString()), characteristic.getValue());
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);

                //信道打开
                synchronized (lock) {
                    // Any descriptor write, whatever its status or descriptor, counts as the ack;
                    // the flag is set while the lock is still held, so the woken waiter always
                    // sees it as true.
                    if (lock != null) {
                        lock.notifyAll();
                        ackReceived.set(true);
                    }
                }
            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
                Log.d("SmurfsOS", status + "");
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
            }
        };

        LogBluetoothGattCallback logger = new LogBluetoothGattCallback();
        logger.dumpVerbose(true);
        // The logger is attached to the proxy through setProxy, with verbose dumping on.
        gattCallback.setProxy(logger);
    }

    @Override
    public void onStateUpdate(String state) {
        // Central state strings are forwarded only while a GATT client exists, that is after a
        // connection callback and before exit.
        if (gatt != null && scriptHandler != null) {
            scriptHandler.notifyJsOnMessage(state, "", "");
        }
    }

    /**
     * operate的回调接口
     */
    public interface OperationCallback {
        /**
         * Called from the scene's worker thread, not the thread that called openNotify.
         */
        void onOperationSuccess();

        void onOperationFailed(String errMsg);
    }
}
