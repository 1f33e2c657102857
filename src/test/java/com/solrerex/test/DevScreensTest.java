/*
 * Exercises the developer screens TestActivity, BleActivity, AddBLEDeviceActivity,
 * BLEDiscoveryActivity and BLEOperateActivity against CloudStore, a local HTTP server from
 * TestSupport.serve, and Robolectric's Bluetooth shadows. Results are mostly checked through logs:
 * logged() matches message prefixes per tag, and cmds() rebuilds the Smurfs command sequence from
 * the "cmdProcess:" JSON lines under the SmurfsOS tag. meter() bonds a device to the enabled
 * adapter. connect() answers the GATT the screen opened with a service and waits for the final
 * write, and changed() pushes a notification into the screen's callback. The manager singleton is
 * cleared before each test and CloudStore is reset after it.
 */
package com.solrerex.test;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.aliyun.alink.business.alink.CloudStore;
import com.aliyun.iot.smurfs.base.SmurfsCentralManager;
import com.solrerex.R;
import com.solrerex.TestSupport;
import com.solrerex.activity.AddBLEDeviceActivity;
import com.solrerex.helper.SharePreHelper;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import static com.solrerex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer screens, with the cloud stand-ins and Robolectric's Bluetooth as the devices. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {
    private static final String METER = "F6:23:A0:5F:9E:28";
    private static final String OTHER = "C4:7F:51:0A:33:B2";
    /**
     * The toast TestActivity shows when no configuration comes back.
     */
    private static final String TOAST = "喔唷，试试返回上一页再来一次？";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshCentral() {
        // Robolectric hands each test a new BluetoothAdapter; a process keeps one, so does the manager.
        ReflectionHelpers.setStaticField(SmurfsCentralManager.class, "instance", null);
    }

    @After
    public void tearDown() {
        CloudStore.reset();
    }

    @Test
    public void testActivityLogsInListsSendsAndOpensScreens() throws Exception {
        // The server answers with a config holding the Wi-Fi setup URL and an empty app list. It
        // is stopped in finally even when an assertion fails.
        HttpServer server = TestSupport.serve("{\"deviceConfigURL\":\"https://cfg.test/wifi\",\"boneAppList\":[]}");
        try {
            String uid = TestSupport.account("13800000001", "pw1", "dev").clientid;
            // The login button takes its credentials from SharePreHelper under foguser and fogpsw.
            // Success stores the user id under foguserid.
            new SharePreHelper(app).addData("foguser", "13800000001");
            new SharePreHelper(app).addData("fogpsw", "pw1");
            CloudStore.Device d = new CloudStore.Device();
            d.uuid = "F74C72AFCE4FC6E2103E011D9E025A1D";
            // The device is bound to the new account's id before the screen opens.
            d.users.put(uid, new String[]{"0", "2026-12-01 10:00:00"});
            CloudStore.devices.put(d.uuid, d);
            final TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();

            a.findViewById(R.id.loginid).performClick();
            waitFor(() -> logged("---login---", "success"));
            assertEquals(uid, new SharePreHelper(app).getData("foguserid"));
            a.findViewById(R.id.getdevlist).performClick();
            // A successful device list is logged under the BindTaobaoActivity tag.
            waitFor(() -> logged("BindTaobaoActivity", "onSuccess"));

            a.findViewById(R.id.sendcmd).performClick();
            // The send button starts a thread that writes KG_Action into the device's status, and
            // the first value it writes is 0.
            waitFor(() -> d.status.has("KG_Action"));
            a.count = 20; // ends the sending thread early
            assertEquals(0, d.status.getJSONObject("KG_Action").getInt("value"));

            final Intent[] next = new Intent[1];
            // The config URL arrives from the server in the background, so the click repeats until
            // a start happens. That start must be an ACTION_VIEW of the URL.
            waitFor(() -> {
                a.findViewById(R.id.wificonfigid).performClick();
                return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
            });
            assertEquals(Intent.ACTION_VIEW, next[0].getAction());
            assertEquals("https://cfg.test/wifi", next[0].getDataString());
            // The two BLE buttons start BleActivity and BLEDiscoveryActivity.
            a.findViewById(R.id.bleconfigid).performClick();
            assertEquals(BleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            a.findViewById(R.id.blebindid).performClick();
            assertEquals(BLEDiscoveryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void testActivityWithoutConfigOnlyToasts() throws Exception {
        // With no config served, one toast shows on start and a second on the Wi-Fi button, and
        // nothing is started.
        HttpServer server = TestSupport.serve(null);
        try {
            TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
            waitFor(() -> TOAST.equals(ShadowToast.getTextOfLatestToast()));
            a.findViewById(R.id.wificonfigid).performClick();
            assertEquals(2, ShadowToast.shownToastCount());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bleActivityOpensNotifiesWritesAndLogsReadings() throws Exception {
        BluetoothDevice meter = meter(METER);
        Activity a = Robolectric.buildActivity(BleActivity.class).setup().get();
        a.findViewById(R.id.connect_dev).performClick();
        BluetoothGatt gatt = connect(meter);
        // Connect, then the notifications, a read of ff11 and a write to ff22, in this order.
        // BleActivity subscribes to ff10 where the other screen uses ff21.
        assertEquals("connect ;notify ff10;notify ff11;notify ff12;notify ff23;read ff11;write ff22;", cmds());
        // A notification of 16 on ff12 is logged as "16/16/30.12".
        changed(gatt, "ff12", 0x10);
        assertTrue(logged("---ble---", "onReceived - ff12 / 16/16/30.12"));
        a.findViewById(R.id.send_cmd).performClick();
        assertTrue(logged("---ble---", "0x8F8F"));
    }

    @Test
    public void addBleDeviceActivityOpensNotifiesWritesAndLogsConversions() throws Exception {
        BluetoothDevice meter = meter("02:00:00:00:00:01");
        Activity a = Robolectric.buildActivity(AddBLEDeviceActivity.class).setup().get();
        a.findViewById(R.id.ble_connect_dev).performClick();
        BluetoothGatt gatt = connect(meter);
        // AddBLEDeviceActivity subscribes to ff21 instead of ff10.
        assertEquals("connect ;notify ff11;notify ff12;notify ff21;notify ff23;read ff11;write ff22;", cmds());
        changed(gatt, "ff12", 0xFF);
        // 0xFF is logged as signed -1 and unsigned 255, then 42.8.
        assertTrue(logged("---ble---", "onReceived - ff12 / -1/255/42.8"));
        a.findViewById(R.id.ble_send_cmd).performClick();
        // The send button logs these three values.
        assertTrue(logged("---ble---", "-118") && logged("---ble---", "-280") && logged("---ble---", "0x8F8F"));
    }

    @Test
    public void discoveryListsAlinkDevicesOnceAndTapOpensOperateOnIt() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BLEDiscoveryActivity a = Robolectric.buildActivity(BLEDiscoveryActivity.class).setup().get();
        // Location permission is requested on start, and the scan results are taken after the
        // grant below.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(adapter.getRemoteDevice(METER)).setName("KD77S");
        shadowOf(adapter.getRemoteDevice(OTHER)).setName("KD2333");
        byte[] alink = {2, 1, 6, 5, (byte) 0xFF, (byte) 0xA8, 1, 1, 2};
        byte[] other = {2, 1, 6, 5, (byte) 0xFF, 0x4C, 0, 2, 0x15};
        // The meter is scanned twice and the other device once with the first record, and one more
        // address with the second record. Two rows remain, so repeats and the device with the
        // second record are left out.
        scan(adapter, METER, alink, 1);
        scan(adapter, METER, alink, 2);
        scan(adapter, "11:22:33:44:55:66", other, 3);
        scan(adapter, OTHER, alink, 4);
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, a.data.size()); // the scanner's order is not fixed
        // Picks whichever row holds the other device.
        int tap = OTHER.equals(a.data.get(0).get("mac")) ? 0 : 1;
        // Each row is a map of mac and "name:… | rssi:-50", the -50 coming from scan().
        assertEquals("{mac=F6:23:A0:5F:9E:28, info=name:KD77S | rssi:-50}{mac=" + OTHER
                + ", info=name:KD2333 | rssi:-50}", String.valueOf(a.data.get(1 - tap)) + a.data.get(tap));

        // Tapping a row stops the scan and starts BLEOperateActivity for that device.
        shadowOf(a.listView).performItemClick(tap);
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BLEOperateActivity.class.getName(), next.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<BLEOperateActivity> oc =
                Robolectric.buildActivity(BLEOperateActivity.class, next).setup();
        BLEOperateActivity o = oc.get();
        BluetoothDevice tapped = adapter.getRemoteDevice(OTHER);
        // The operate screen connects after it starts, so wait for its GATT.
        waitFor(() -> !shadowOf(tapped).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = connect(tapped);
        // Only the tapped device gets a connection.
        assertTrue(shadowOf(adapter.getRemoteDevice(METER)).getBluetoothGatts().isEmpty());
        changed(gatt, "ff12", 0x10);
        // The rows record the write to ff22 and the notified byte as [16].
        waitFor(() -> rows(o).contains("didWrite=uuid:ff22| data:AQ==") && rows(o).contains("\nonReceived=[16]\n"));
        String rows = rows(o);
        assertTrue(rows, rows.startsWith("开始连接=aa\nconnected=") && rows.contains("onReady="));
        int before = o.data.size();
        // Tapping a row writes once more and adds exactly one row.
        shadowOf(o.listView).performItemClick(0);
        waitFor(() -> o.data.size() == before + 1);
        assertTrue(rows(o).endsWith("didWrite=uuid:ff22| data:AQ==\n"));
        // Tearing the screen down closes its GATT.
        oc.pause().stop().destroy();
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** The meter, bonded to the enabled adapter. */
    private static BluetoothDevice meter(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice d = adapter.getRemoteDevice(mac);
        shadowOf(adapter).setBondedDevices(Collections.singleton(d));
        return d;
    }

    /** The meter answers the gatt the screen opened: ff10..ff23 (notify, read, write), then connects. */
    private static BluetoothGatt connect(BluetoothDevice meter) throws Exception {
        // Only the first GATT the screen opened is answered.
        final BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        BluetoothGattService s = new BluetoothGattService(uuid("ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String u : "ff10 ff11 ff12 ff21 ff22 ff23".split(" ")) {
            // Properties 2|8|16 are Android's read, write and notify, and permissions 1|16 are
            // read and write. Each characteristic also gets a writable 2902 descriptor.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(u), 2 | 8 | 16, 1 | 16);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), 16));
            // Every characteristic starts holding the single byte 1.
            c.setValue(new byte[]{1});
            s.addCharacteristic(c);
        }
        shadowOf(gatt).addDiscoverableService(s);
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Done when the last logged command is the ff22 write and the byte 1 has been written.
        waitFor(() -> cmds().endsWith("write ff22;") && Arrays.equals(new byte[]{1}, shadowOf(gatt).getLatestWrittenBytes()));
        return gatt;
    }

    /** The meter notifies a value on a characteristic. */
    private static void changed(BluetoothGatt gatt, String u, int value) throws Exception {
        // The test service is the only one offered, so index 0 finds it without its uuid.
        BluetoothGattCharacteristic c = gatt.getServices().get(0).getCharacteristic(uuid(u));
        c.setValue(new byte[]{(byte) value});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        TestSupport.idle(0);
    }

    private static void scan(BluetoothAdapter adapter, String mac, byte[] record, long time) {
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(
                new ScanResult(adapter.getRemoteDevice(mac), ScanRecord.parseFromBytes(record), -50, time));
    }

    private static UUID uuid(String u) {
        // Puts the 16-bit id into the Bluetooth base UUID: "ff12" becomes
        // 0000ff12-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + u + "-0000-1000-8000-00805f9b34fb");
    }

    /** The scene's commands in order, "method uuid;" each. */
    private static String cmds() throws Exception {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("SmurfsOS")) {
            if (i.msg.startsWith("cmdProcess:")) {
                // substring(11) drops the 11-character "cmdProcess:" prefix.
                JSONObject o = new JSONObject(i.msg.substring(11));
                // optString gives "" for a command without a uuid, so connect appears as "connect
                // ;".
                b.append(o.getString("method")).append(' ').append(o.optString("uuid")).append(';');
            }
        }
        return b.toString();
    }

    /**
     * True if any message logged under tag starts with start.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag(tag)) {
            if (i.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    private static String rows(BLEOperateActivity a) {
        StringBuilder b = new StringBuilder();
        for (Map<String, Object> row : a.data) {
            // One "mac=info" line per row of the operate screen's list, in list order.
            b.append(row.get("mac")).append('=').append(row.get("info")).append('\n');
        }
        return b.toString();
    }
}
