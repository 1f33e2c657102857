/*
 * Drives the three ways of adding a device end to end under Robolectric: each test logs in, opens
 * the add screen from the Home tab and then answers the pages it starts with canned results. The
 * WiFi path uses a local HTTP server for the config, the QR path uses zxing scan results and the
 * BLE path uses shadow scan results. Success is read from the static CloudStore maps, the
 * broadcasts sent and the activities started. tearDown resets CloudStore so one test's accounts
 * and devices do not reach the next.
 */
package com.solrerex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.aliyun.alink.business.alink.CloudStore;
import com.google.zxing.integration.android.IntentIntegrator;
import com.solrerex.activity.AddNewDeviceActivity;
import com.solrerex.activity.BsyCtrlActivity;
import com.solrerex.activity.CaptureScanActivity;
import com.solrerex.activity.QRCodeActivity;
import com.solrerex.activity.SearchBLEActivity;
import com.solrerex.activity.TabActivity;
import com.solrerex.helper.Constants;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.solrerex.TestSupport.device;
import static com.solrerex.TestSupport.idle;
import static com.solrerex.TestSupport.logIn;
import static com.solrerex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a device by WiFi, by QR code, by BLE search. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceJobsTest {
    /**
     * Toast text expected when the WiFi row is tapped with no config fetched; it is compared
     * verbatim.
     */
    private static final String CONFIG_FAILED = "喔唷，试试返回上一页再来一次？";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        CloudStore.reset();
    }

    /**
     * Pops the next activity the application recorded as started and checks its class; the tests
     * feed the returned intent to Robolectric to build that screen. If nothing was started, this
     * fails with an exception rather than an assertion, so call it only when a start is expected.
     */
    private Intent next(Class<?> screen) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The add screen as the Home tab's add button opens it. */
    private Activity addScreen() {
        Activity home = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Lets Home finish its start-up work before the add button is tapped.
        idle(0);
        home.findViewById(R.id.add_new_dev).performClick();
        // The add screen is built from the intent Home actually fired, so any extras Home set
        // reach the activity.
        return Robolectric.buildActivity(AddNewDeviceActivity.class, next(AddNewDeviceActivity.class)).setup().get();
    }

    /**
     * Shared check for a finished add: a dialog is up, the first broadcast is the device-list
     * refresh, and the screen is still open until a delay has passed.
     */
    private void assertAddedAndClosing(Activity a) {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("brodevlist", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(a.isFinishing());
        // The screen is still open before this idle, so the close is timed; without the 3000 ms
        // idle, isFinishing stays false.
        idle(3000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void addByWifi() throws Exception {
        logIn("13900000001", "pw1");
        // The URL in this JSON must come back as the data of the page the WiFi row opens.
        HttpServer server = TestSupport.serve("{\"deviceConfigURL\":\"https://p.aliplus.com/deviceConfig\"}");
        try {
            Activity a = addScreen();
            Intent[] page = new Intent[1];
            // The config arrives asynchronously, so the row is tapped again until a page starts.
            // The one-element array carries the intent out of the lambda, which may only capture
            // effectively final locals.
            waitFor(() -> {
                a.findViewById(R.id.adddev_wifi_ll).performClick();
                return (page[0] = shadowOf(app).getNextStartedActivity()) != null;
            });
            assertEquals("https://p.aliplus.com/deviceConfig", page[0].getDataString());
            // Acts as the config page returning: the add screen binds the uuid and model extras of
            // this OK result.
            shadowOf(a).receiveResult(page[0], Activity.RESULT_OK,
                    new Intent().putExtra("uuid", "U1").putExtra("model", Constants._KD2333));
            idle(0);
            assertAddedAndClosing(a);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void addByWifiWithoutConfigToasts() throws Exception {
        logIn("13900000002", "pw2");
        // With null, the server gives no config, so the first toast comes from the failed fetch
        // and the tap adds the second one, CONFIG_FAILED.
        HttpServer server = TestSupport.serve(null);
        try {
            Activity a = addScreen();
            waitFor(() -> ShadowToast.shownToastCount() == 1);
            a.findViewById(R.id.adddev_wifi_ll).performClick();
            assertEquals(2, ShadowToast.shownToastCount());
            assertEquals(CONFIG_FAILED, ShadowToast.getTextOfLatestToast());
            // No page may open while the config is missing.
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    /** Taps the QR row and answers zxing's scan with the contents (null: cancelled). */
    private void scan(Activity a, String contents) {
        a.findViewById(R.id.add_new_dev_byqr).performClick();
        Intent scan = next(CaptureScanActivity.class);
        // The scan must be started for result with zxing's own request code.
        assertEquals(IntentIntegrator.REQUEST_CODE, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A null content maps to RESULT_CANCELED; SCAN_RESULT is the extra in which zxing returns
        // the decoded text.
        shadowOf(a).receiveResult(scan, contents == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", contents));
        idle(0);
    }

    @Test
    public void addByQrShareKey() throws Exception {
        String owner = logIn("13900000003", "pw3");
        // The owner binds a device; opening its QR screen makes the cloud issue a share key, the
        // only entry in qrKeys, which the second user then scans.
        String uuid = device(owner, Constants._KD2333, "AA:11", "n", null);
        Robolectric.buildActivity(QRCodeActivity.class, new Intent(app, QRCodeActivity.class)
                .putExtra("jd_uuid", uuid).putExtra("jd_model", Constants._KD2333)).setup();
        idle(0);
        String key = CloudStore.qrKeys.keySet().iterator().next();
        String me = logIn("13900000004", "pw4");
        Activity a = addScreen();
        scan(a, key);
        assertAddedAndClosing(a);
        // Index 0 of the user entry is the flag the scanner is recorded with; the settings tests
        // show that "1" there hides the share row.
        assertEquals("1", CloudStore.devices.get(uuid).users.get(me)[0]);
    }

    @Test
    public void qrScanBranches() throws Exception {
        logIn("13900000005", "pw5");
        Activity a = addScreen();
        // A string that is not a known share key gives the not-found toast and opens nothing.
        scan(a, "0123456789abcdef");
        assertEquals("二维码不存在", ShadowToast.getTextOfLatestToast());
        // A model= prefix picks the add path by model: this one opens the BLE search, and the next
        // opens the WiFi config page with the model in extraParams.
        scan(a, "model=" + Constants._KD77S);
        next(SearchBLEActivity.class);
        scan(a, "model=" + Constants._KD2333);
        Intent wifi = shadowOf(app).getNextStartedActivity();
        assertEquals("p.aliplus.com/deviceConfig.confirm_wifi", wifi.getDataString());
        assertEquals("{\"model\":\"" + Constants._KD2333 + "\"}", wifi.getStringExtra("extraParams"));
        // A cancelled scan gives the empty-content toast, and the screen stays open for another
        // try.
        scan(a, null);
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    /**
     * Builds a scan result from an advertising record given as ints, so values above 0x7F can be
     * written plainly. The cast keeps the low 8 bits, so 0xFF becomes (byte) -1. RSSI is fixed at
     * -50 and time is the timestamp.
     */
    private static ScanResult advert(String mac, long time, int... record) {
        byte[] b = new byte[record.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) record[i];
        }
        return new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), ScanRecord.parseFromBytes(b), -50, time);
    }

    /**
     * Opens the search the way a user does: Home, then the add screen, then the BLE row.
     */
    private SearchBLEActivity searchScreen() {
        Activity add = addScreen();
        add.findViewById(R.id.adddev_ble_ll).performClick();
        return Robolectric.buildActivity(SearchBLEActivity.class, next(SearchBLEActivity.class)).setup().get();
    }

    @Test
    public void addByBleSearch() throws Exception {
        String me = logIn("13900000006", "pw6");
        // Location is granted before the search screen exists; the denial test shows the screen
        // asks for it when it is missing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // meters around: an Alink one advertising twice, and another maker's device
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The second record differs from this one only in its sixth and seventh bytes.
        int[] alink = {2, 0x01, 0x06, 5, 0xFF, 0xA8, 0x01, 0x10, 0x20};
        scanner.addScanResult(advert("C0:00:00:00:00:01", 1, alink));
        scanner.addScanResult(advert("C0:00:00:00:00:01", 2, alink));
        scanner.addScanResult(advert("C0:00:00:00:00:02", 3, 2, 0x01, 0x06, 5, 0xFF, 0x4C, 0x00, 0x10, 0x20));
        Activity s = searchScreen();
        idle(0);
        ViewGroup list = s.findViewById(R.id.ble_devlist);
        // Three results give one row: the repeated address appears once and the other record is
        // not listed.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.ble_bind_ll).performClick();
        idle(0);
        // Binding sends the list refresh at once; the control screen opens only after the 3000 ms
        // idle.
        assertEquals("brodevlist", shadowOf(app).getBroadcastIntents().get(0).getAction());
        idle(3000);
        Intent ctrl = next(BsyCtrlActivity.class);
        assertTrue(s.isFinishing());
        String uuid = ctrl.getStringExtra("jd_uuid");
        CloudStore.Device d = CloudStore.devices.get(uuid);
        assertEquals("C0:00:00:00:00:01", ctrl.getStringExtra("jd_mac"));
        // The control screen gets the first advert's MAC and the model's name constant; the cloud
        // device matches it and lists this user.
        assertEquals(Constants._KD77S, ctrl.getStringExtra("jd_model"));
        assertEquals(Constants._KD77S_NAME, ctrl.getStringExtra("jd_name"));
        assertEquals("C0:00:00:00:00:01", d.mac);
        assertEquals(Constants._KD77S, d.model);
        assertTrue(d.users.containsKey(me));
    }

    @Test
    public void bleSearchWithoutLocationDoesNotScan() throws Exception {
        logIn("13900000007", "pw7");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        SearchBLEActivity s = searchScreen();
        // The screen asked for coarse location itself because the permission was not granted
        // beforehand.
        String[] asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        // The denial is delivered by hand with request code 1; no scan callback may be registered
        // afterwards.
        s.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
