/*
 * Robolectric tests of the Smurfs scenes, with the shadow adapter, scanner, device and GATT in
 * place of hardware. The operate-scene tests cover bonded and scanned devices, scripts and dropped
 * links, and the pair-scene tests cover scan reporting and filtering. A shared delegate turns
 * every callback into a string in got, and tests check those strings and the bytes the shadow GATT
 * saw written. Tests also compare live thread sets and active scans before and after to check that
 * scenes leave nothing running. setUp clears the manager singleton and preloads the library before
 * each test, so each test works against that test's adapter.
 */
package com.aliyun.iot.smurfs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.aliyun.iot.smurfs.base.OperateScene;
import com.aliyun.iot.smurfs.base.PairScene;
import com.aliyun.iot.smurfs.base.SmurfsCentralManager;
import com.aliyun.iot.smurfs.listener.SmurfsOperateSceneDelegate;
import com.aliyun.iot.smurfs.service.ScriptHandler;
import com.solrerex.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The library's calls, with Robolectric's Bluetooth shadows playing the device. */
@RunWith(RobolectricTestRunner.class)
public class SmurfsTest {
    /**
     * A script that sets nothing on delegate.
     */
    static final String DEFAULT = "(function(ble,delegate){});";
    BluetoothAdapter adapter;
    /**
     * Copy-on-write, so callbacks arriving on library threads can append while the test thread
     * reads.
     */
    final List<String> got = new CopyOnWriteArrayList<>();
    /**
     * onReceived records the uuid followed by the bytes, e.g. "ff01[5]". onMessage joins its three
     * parts with single spaces, so an event with empty uuid and data reads "connected  " with two
     * trailing spaces.
     */
    final SmurfsOperateSceneDelegate rec = new SmurfsOperateSceneDelegate() {
        public void onReady() { got.add("ready"); }
        public void onReceived(String uuid, byte[] value) { got.add(uuid + Arrays.toString(value)); }
        public void onMessage(String event, String uuid, String data) { got.add(event + " " + uuid + " " + data); }
        public void onLog(String s) { got.add(s); }
    };

    /** The meter's service: ff01 (read), ff11 (notify), ff22 (write), each with its client config. */
    public static BluetoothGattService service() {
        // Six characteristics in all; every one except ff22 carries both notify and read, and each
        // gets a 2902 descriptor.
        BluetoothGattService s = new BluetoothGattService(uuid("fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String id : new String[]{"ff01", "ff11", "ff12", "ff21", "ff22", "ff23"}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid(id), id.equals("ff22")
                    ? BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    : BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, 0);
            c.addDescriptor(new BluetoothGattDescriptor(uuid("2902"), BluetoothGattDescriptor.PERMISSION_WRITE));
            s.addCharacteristic(c);
        }
        return s;
    }

    public static UUID uuid(String id) {
        // Expands a 16-bit id into the Bluetooth base UUID: "ff01" becomes
        // 0000ff01-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Record bytes are given as ints so values above 0x7F need no casts, then each is narrowed to
     * a byte. 2, 1, 6 is one AD structure of length 2, type 1 (flags), value 6.
     */
    static ScanResult result(BluetoothDevice d, int rssi, int... record) {
        byte[] b = new byte[record.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) record[i];
        return new ScanResult(d, ScanRecord.parseFromBytes(b), rssi, 0);
    }

    /** The live threads whose name starts with prefix. */
    static Set<Thread> threads(String prefix) {
        // Comparing two snapshots with containsAll shows that no new matching thread is still
        // alive.
        Set<Thread> s = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getName().startsWith(prefix)) s.add(t);
        }
        return s;
    }

    /**
     * Failures are ignored, so a failed notify only leaves its slot false.
     */
    static OperateScene.OperationCallback acks(boolean[] acked, int i) {
        return new OperateScene.OperationCallback() {
            public void onOperationSuccess() { acked[i] = true; }
            public void onOperationFailed(String errMsg) { }
        };
    }

    @Before
    public void setUp() {
        // The manager keeps the adapter it was made with; Robolectric makes a new one per test.
        ReflectionHelpers.setStaticField(SmurfsCentralManager.class, "instance", null);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Every test starts with Bluetooth on; tests that need it off turn it off themselves.
        adapter.enable();
        Smurfs.preload(RuntimeEnvironment.getApplication());
    }

    /** Connects the bonded device of the scene and makes it ready. */
    BluetoothGatt ready(BluetoothDevice dev, OperateScene scene) {
        // Order matters: enter() must already have opened a GATT for get(0), and the service is
        // added before the simulated connection so it is in place when services are discovered.
        scene.setDelegate(rec);
        scene.enter();
        BluetoothGatt gatt = shadowOf(dev).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(service());
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    @Test
    public void operatesABondedDevice() throws Exception {
        BluetoothDevice dev = adapter.getRemoteDevice("02:11:22:33:44:01");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
        Set<Thread> before = threads("operate-thread");
        OperateScene scene = Smurfs.createOperateScene("meter", dev.getAddress(), DEFAULT);
        // The same name and address give back the same scene object.
        assertSame(scene, Smurfs.createOperateScene("meter", dev.getAddress(), DEFAULT));
        scene.setDelegate(rec);
        // Writing before any connection appends the not-connected log as the latest entry.
        scene.write("ff22", new byte[]{7});
        assertTrue(got.toString(), got.get(got.size() - 1).startsWith(">>> 设备未连接"));

        BluetoothGatt gatt = ready(dev, scene);
        assertTrue(got.toString(), got.contains("connected  ") && got.contains("ready"));
        // Connecting alone writes nothing.
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        // Each of two notifies asked at once acks to its own caller.
        final boolean[] acked = new boolean[2];
        scene.openNotify("ff11", acks(acked, 0));
        scene.openNotify("ff12", acks(acked, 1));
        TestSupport.waitFor(() -> acked[0] && acked[1]);
        // The last descriptor write is the notification-enable value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // The value set on the shadow characteristic comes back through onReceived.
        gatt.getService(uuid("fff0")).getCharacteristic(uuid("ff01")).setValue(new byte[]{5});
        scene.read("ff01");
        assertTrue(got.contains("ff01[5]"));
        BluetoothGattCharacteristic ff22 = gatt.getService(uuid("fff0")).getCharacteristic(uuid("ff22"));
        // write uses the default (acknowledged) write type and reports didWrite with the data in
        // Base64: byte 1 is "AQ==".
        scene.write("ff22", new byte[]{1});
        assertArrayEquals(new byte[]{1}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, ff22.getWriteType());
        assertTrue(got.contains("didWrite ff22 AQ=="));
        // pass writes the same characteristic with the no-response type.
        scene.pass("ff22", new byte[]{2});
        assertArrayEquals(new byte[]{2}, shadowOf(gatt).getLatestWrittenBytes());
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, ff22.getWriteType());
        scene.closeNotify("ff11");
        // No "can not find" log under SmurfsOS means every uuid used above was found in the
        // service.
        assertTrue(ShadowLog.getLogsForTag("SmurfsOS").stream().noneMatch(l -> l.msg.startsWith("can not find")));

        got.clear();
        // exit closes the GATT, reports disconnect, and the scene's operate threads end.
        scene.exit();
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(got.contains("disconnect  "));
        TestSupport.waitFor(() -> before.containsAll(threads("operate-thread")));
    }

    @Test
    public void connectsAfterScanAndReconnectsADroppedLink() throws Exception {
        BluetoothDevice dev = adapter.getRemoteDevice("02:11:22:33:44:02");
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // The device is found by scanning, not by bonding.
        shadowOf(scanner).addScanResult(result(dev, -50, 2, 1, 6));
        OperateScene scene = new OperateScene(dev.getAddress());
        BluetoothGatt gatt = ready(dev, scene);
        assertTrue(got.contains("ready"));
        // Scanning stops once the device is connected.
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());

        Set<Thread> timers = threads("Timer-");
        // A dropped link reports disconnect, closes the old GATT and opens a second one, and the
        // timer threads used on the way all end.
        shadowOf(dev).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(got.contains("disconnect  "));
        TestSupport.waitFor(() -> shadowOf(dev).getBluetoothGatts().size() == 2);
        assertTrue(shadowOf(gatt).isClosed());
        TestSupport.waitFor(() -> timers.containsAll(threads("Timer-")));
        scene.exit();

        // Bluetooth goes off while a connect waits on the scan; leaving the scene stops it.
        OperateScene absent = new OperateScene("02:11:22:33:44:09");
        // An address no scan will find leaves the scan running. The test passes only if exit()
        // returns normally after the adapter is off.
        absent.enter();
        assertFalse(shadowOf(scanner).getActiveScans().isEmpty());
        shadowOf(adapter).setBleScanAlwaysAvailable(false);
        adapter.disable();
        absent.exit();
    }

    @Test
    public void aScriptFunctionNamedLikeACommandRunsInsteadOfIt() throws Exception {
        BluetoothDevice dev = adapter.getRemoteDevice("02:11:22:33:44:03");
        shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
        OperateScene scene = Smurfs.createOperateScene("meter", dev.getAddress(),
                "(function(ble,delegate){ delegate.write = function(){ ble.connect(); }; });");
        BluetoothGatt gatt = ready(dev, scene);
        got.clear();
        scene.write("ff22", new byte[]{9});
        assertTrue(got.contains("ready"));
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        scene.exit();
    }

    @Test
    public void aScriptByUrlIsFetchedThenEvaluated_aFailingUrlIsLogged() throws Exception {
        // Port 0 lets the system pick a free port. Paths with no context, such as /missing.js, get
        // a 404 from HttpServer.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/meter.js", x -> {
            byte[] b = "(function(ble,delegate){ ble.connect(); });".getBytes("UTF-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            BluetoothDevice dev = adapter.getRemoteDevice("02:11:22:33:44:04");
            BluetoothDevice other = adapter.getRemoteDevice("02:11:22:33:44:05");
            shadowOf(adapter).setBondedDevices(new java.util.HashSet<>(Arrays.asList(dev, other)));
            // A script URL that fails to load is logged under smurfsLog, and that device never
            // gets a connection; the working script connects its device exactly once.
            Smurfs.createOperateScene("meter", other.getAddress(), base + "/missing.js");
            Smurfs.createOperateScene("meter", dev.getAddress(), base + "/meter.js");
            TestSupport.waitFor(() -> shadowOf(dev).getBluetoothGatts().size() == 1);
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("smurfsLog").stream()
                    .anyMatch(l -> l.msg.contains("/missing.js")));
            assertTrue(shadowOf(other).getBluetoothGatts().isEmpty());
            // Waiting on a script that failed to load ends at once, leaving no timer behind.
            ScriptHandler gone = new ScriptHandler(null, base + "/gone.js");
            TestSupport.waitFor(() -> ShadowLog.getLogsForTag("smurfsLog").stream()
                    .anyMatch(l -> l.msg.contains("/gone.js")));
            Set<Thread> timers = threads("Timer-");
            gone.execute();
            // execute() on the failed script starts no timer thread.
            assertTrue(timers.containsAll(threads("Timer-")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pairSceneReportsFoundDevicesOnlyWithBluetoothOn() {
        List<String> found = new ArrayList<>();
        adapter.disable();
        // enter() returns false while Bluetooth is off.
        assertFalse(Smurfs.creatPairScene(RuntimeEnvironment.getApplication(), (d, r, s, mac) -> found.add(mac)).enter());
        adapter.enable();
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // A record with only the flags structure is still reported under the default filter
        // settings.
        shadowOf(scanner).addScanResult(result(adapter.getRemoteDevice("02:11:22:33:44:06"), -50, 2, 1, 6));
        PairScene scene = Smurfs.creatPairScene(RuntimeEnvironment.getApplication(), (d, r, s, mac) -> found.add(mac));
        assertTrue(scene.enter());
        // Reported exactly once for one scan result.
        assertEquals(Collections.singletonList("02:11:22:33:44:06"), found);
        scene.exit();
        assertTrue(shadowOf(scanner).getActiveScans().isEmpty());
        // A scene left can scan again.
        assertTrue(scene.enter());
        // Reports are not deduplicated across entries, so the same device is added a second time.
        assertEquals(2, found.size());
        scene.exit();
    }

    @Test
    public void pairSceneFiltersRepeatsAndNonAlinkDevices() {
        BluetoothDevice alink = adapter.getRemoteDevice("02:11:22:33:44:07");
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        // Device 07 is seen twice with different RSSI; device 08 differs only in one
        // manufacturer-data byte (type 0xFF).
        shadowOf(scanner).addScanResult(result(alink, -50, 5, 0xFF, 0xA8, 0x01, 1, 2));
        shadowOf(scanner).addScanResult(result(alink, -60, 5, 0xFF, 0xA8, 0x01, 1, 2));
        shadowOf(scanner).addScanResult(result(adapter.getRemoteDevice("02:11:22:33:44:08"), -50, 5, 0xFF, 0xA8, 0x02, 1, 2));
        List<String> found = new ArrayList<>();
        PairScene scene = Smurfs.creatPairScene(RuntimeEnvironment.getApplication(), (d, r, s, mac) -> found.add(mac));
        // With (true, false) the repeat of 07 is dropped and 08 is kept; with (false, true) both
        // sightings of 07 are kept and 08 is rejected.
        scene.setfilterSetting(true, false);
        scene.enter();
        // Sorted so the assertion does not depend on report order.
        Collections.sort(found);
        assertEquals(Arrays.asList("02:11:22:33:44:07", "02:11:22:33:44:08"), found);
        scene.exit();
        found.clear();
        scene = Smurfs.creatPairScene(RuntimeEnvironment.getApplication(), (d, r, s, mac) -> found.add(mac));
        scene.setfilterSetting(false, true);
        scene.enter();
        assertEquals(Arrays.asList("02:11:22:33:44:07", "02:11:22:33:44:07"), found);
        scene.exit();
    }
}
