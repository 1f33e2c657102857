/*
 * Tests the moisture meter screen BsyCtrlActivity and its history screen BsyHistoryActivity, with
 * Robolectric's Bluetooth shadows acting as the meter. setUp clears the Smurfs manager singleton,
 * enables the adapter, logs in and registers the meter in CloudStore, and open() starts the screen
 * as the home list would. connect() lets one of the screen's GATT attempts succeed, and send()
 * feeds notifications straight into the screen's GATT callback. Saved measurements appear in
 * CloudStore.readings, which the history screen later reads. tearDown resets CloudStore.
 */
package com.solrerex.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.alink.business.alink.CloudStore;
import com.aliyun.iot.smurfs.SmurfsTest;
import com.aliyun.iot.smurfs.base.SmurfsCentralManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.TestSupport;
import com.solrerex.helper.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Measuring with the moisture meter (played by the Bluetooth shadows) and the history. */
@RunWith(RobolectricTestRunner.class)
public class MoistureMeterTest {
    /**
     * Made fresh in setUp for every test, together with the logged-in user id and the device uuid.
     */
    BluetoothAdapter adapter;
    BluetoothDevice meter;
    String user, uuid;

    @Before
    public void setUp() throws Exception {
        // The library's manager keeps the adapter it was made with; Robolectric makes one per test.
        ReflectionHelpers.setStaticField(SmurfsCentralManager.class, "instance", null);
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The screen scans and connects through this adapter, so it is switched on first.
        adapter.enable();
        meter = adapter.getRemoteDevice("02:77:77:00:00:01");
        user = TestSupport.logIn("13800000077", "pw777777");
        // Registered with a null status, since the meter reports through Bluetooth rather than
        // through CloudStore.
        uuid = TestSupport.device(user, Constants._KD77S, meter.getAddress(), "meter", null);
    }

    @After
    public void tearDown() {
        CloudStore.reset();
    }

    /** Opens the meter's row as HomeFragment does. */
    BsyCtrlActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BsyCtrlActivity.class).putExtra("jd_mac", meter.getAddress())
                .putExtra("jd_model", Constants._KD77S).putExtra("jd_name", "meter").putExtra("jd_uuid", uuid);
        return Robolectric.buildActivity(BsyCtrlActivity.class, i).setup().get();
    }

    /** The meter accepts the n-th connection attempt: services found, notifications answered at once. */
    BluetoothGatt connect(BsyCtrlActivity a, int n) throws Exception {
        // Each GATT connection the screen opens adds one entry to the shadow's list. n picks the
        // attempt, so after retries the test answers the newest one.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(n);
        // SmurfsTest.service() supplies the service the screen will discover.
        shadowOf(gatt).addDiscoverableService(SmurfsTest.service());
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // Connected means the label reads "已连接" and the last write to the meter was the single
        // byte 1.
        TestSupport.waitFor(() -> text(a, R.id.isconnect_tv).equals("已连接")
                && Arrays.equals(new byte[]{1}, shadowOf(gatt).getLatestWrittenBytes()));
        return gatt;
    }

    static void send(BluetoothGatt gatt, String id, int... bytes) {
        BluetoothGattCharacteristic c = gatt.getService(SmurfsTest.uuid("fff0")).getCharacteristic(SmurfsTest.uuid(id));
        byte[] b = new byte[bytes.length];
        // The cast keeps the low 8 bits, so callers can pass 0xFF, which is stored as -1.
        for (int i = 0; i < b.length; i++) b[i] = (byte) bytes[i];
        c.setValue(b);
        // Calls the screen's callback directly, as if the meter had notified.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        // idle(0) runs the work the callback posted to the main looper.
        TestSupport.idle(0);
    }

    /** Starts a measurement on the meter and sends the reading. */
    static void measure(BluetoothGatt gatt, int reading) {
        // ff11 with 1 comes first and then the reading on ff12, the order the first test checks
        // step by step.
        send(gatt, "ff11", 1);
        send(gatt, "ff12", reading);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void measuresAfterScanningForTheMeter() throws Exception {
        // The meter appears only in the scan results, so the screen must find it by scanning. The
        // other tests list it as bonded instead.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new android.bluetooth.le.ScanResult(meter,
                android.bluetooth.le.ScanRecord.parseFromBytes(new byte[]{2, 1, 6}), -40, 0));
        BsyCtrlActivity a = open();
        // A connecting dialog opens at once, and the label reads "未连接" until the link is up.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue(connecting.isShowing());
        assertEquals("未连接", text(a, R.id.isconnect_tv));

        BluetoothGatt gatt = connect(a, 0);
        assertFalse(connecting.isShowing());
        // After connecting, the screen has enabled notifications on all four characteristics
        // through their 2902 descriptors.
        for (String id : new String[]{"ff11", "ff12", "ff21", "ff23"}) {
            assertArrayEquals(id, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, gatt.getService(SmurfsTest.uuid("fff0"))
                    .getCharacteristic(SmurfsTest.uuid(id)).getDescriptor(SmurfsTest.uuid("2902")).getValue());
        }
        send(gatt, "ff11", 1);
        // A 1 on ff11 opens the SuccessDialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SuccessDialog && ShadowDialog.getLatestDialog().isShowing());
        // With the default hand part, reading 0x00 shows 29.3, puts the bar at 29 and picks the
        // hand's first status and suggestion.
        send(gatt, "ff12", 0x00);
        assertEquals("29.3", text(a, R.id.watercontent_tv));
        assertEquals(29, ((SeekBar) a.findViewById(R.id.bsy_seekbar)).getProgress());
        assertEquals(a.getString(R.string._BSY_HAND_SATAUS_1), text(a, R.id.bsy_tip_status));
        assertEquals(a.getString(R.string._BSY_HAND_SUGGES_1), text(a, R.id.bsy_tip_suggest));
        assertEquals("-475.00", text(a, R.id.passHuman_tv));
        // The reading is not saved by the time send returns, so wait for it. Part "2" is the hand.
        TestSupport.waitFor(() -> CloudStore.readings.size() == 1);
        CloudStore.Reading r = CloudStore.readings.get(0);
        assertEquals(Arrays.asList(user, "2", "29.3"), Arrays.asList(r.userId, r.part, r.value));

        // Battery levels on ff21: these two byte pairs are expected to show 84.0% and 100%.
        send(gatt, "ff21", 0x3C, 0x02);
        assertEquals("剩余电量：84.0%", text(a, R.id.bsy_last_power));
        send(gatt, "ff21", 0x90, 0x02);
        assertEquals("剩余电量：100%", text(a, R.id.bsy_last_power));
        // A 1 on ff23 puts the label back to "未连接".
        send(gatt, "ff23", 1);
        assertEquals("未连接", text(a, R.id.isconnect_tv));
    }

    @Test
    public void partsPickTipsAndIconsAndTheTitleBarOpensSettingsAndHistory() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
        BsyCtrlActivity a = open();
        BluetoothGatt gatt = connect(a, 0);
        a.findViewById(R.id.bsy_eye_ll).performClick();
        // Order is eye, hand, face, and only the tapped part's icon is active.
        assertEquals(Arrays.asList(R.mipmap.yan_wo_active, R.mipmap.shou_bu, R.mipmap.lian_bu), icons(a));
        measure(gatt, 100);
        // Eye reading 100 gives 34.6 and the eye's second status. Face reading 0xFF gives 42.8 and
        // the face's third suggestion.
        assertEquals("34.6", text(a, R.id.watercontent_tv));
        assertEquals(a.getString(R.string._BSY_EYE_SATAUS_2), text(a, R.id.bsy_tip_status));
        a.findViewById(R.id.bsy_face_ll).performClick();
        assertEquals(Arrays.asList(R.mipmap.yan_wo, R.mipmap.shou_bu, R.mipmap.lian_bu_active), icons(a));
        measure(gatt, 0xFF);
        assertEquals("42.8", text(a, R.id.watercontent_tv));
        assertEquals(a.getString(R.string._BSY_FACE_SUGGES_3), text(a, R.id.bsy_tip_suggest));
        TestSupport.waitFor(() -> CloudStore.readings.size() == 2);
        // Part codes follow the tapped area: eye "1", face "3", and hand "2" as in the first test.
        assertEquals("1", CloudStore.readings.get(0).part);
        assertEquals("3", CloudStore.readings.get(1).part);

        // The title bar's settings button carries the uuid, and the history row opens
        // BsyHistoryActivity.
        a.findViewById(R.id.app_bar_set).performClick();
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(uuid, set.getStringExtra("jd_uuid"));
        a.findViewById(R.id.bsy_history_ll).performClick();
        assertEquals(BsyHistoryActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Resource ids of the three part icons, in eye, hand, face order.
     */
    static java.util.List<Integer> icons(BsyCtrlActivity a) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.bsy_eye_img, R.id.bsy_hand_img, R.id.bsy_face_img}) {
            ids.add(shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId());
        }
        return ids;
    }

    @Test
    public void reconnectsAfterAFailedLinkAndFromTheTimeoutDialog() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
        BsyCtrlActivity a = open();
        BluetoothGatt first = shadowOf(meter).getBluetoothGatts().get(0);
        // A failed connect makes the screen open a second GATT at once, without waiting for the
        // timeout.
        shadowOf(meter).simulateGattConnectionChange(BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
        TestSupport.idle(0);
        assertEquals(2, shadowOf(meter).getBluetoothGatts().size());

        // A minute without a link shows the timeout dialog. Its start button closes it, opens a
        // third GATT and shows the connecting dialog again.
        TestSupport.idle(60000);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.bsy_dialog_start).performClick();
        assertFalse(again.isShowing());
        assertEquals(3, shadowOf(meter).getBluetoothGatts().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        BluetoothGatt gatt = connect(a, 2);
        // Once connected, another minute passes without the timeout dialog returning.
        TestSupport.idle(60000);
        assertFalse(again.isShowing());
        send(gatt, "ff11", 5); // a reading and a "5" before any "1" (no success dialog yet)
        send(gatt, "ff12", 0x00);
        assertEquals("29.3", text(a, R.id.watercontent_tv));

        // without a valid "jd_mac" no scene is made: retrying from the timeout dialog and closing the page
        org.robolectric.android.controller.ActivityController<BsyCtrlActivity> noMac = Robolectric.buildActivity(BsyCtrlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BsyCtrlActivity.class)).setup();
        // The 60 s idle reaches the timeout dialog. Its retry and the page's destroy must run
        // without throwing.
        TestSupport.idle(60000);
        ShadowDialog.getLatestDialog().findViewById(R.id.bsy_dialog_start).performClick();
        noMac.destroy();
    }

    @Test
    public void historyShowsTodayWeekAndMonthFromTheReadings() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(meter));
        BsyCtrlActivity a = open();
        BluetoothGatt gatt = connect(a, 0);
        // Hand reading 0x00 (29.3), which is then moved a day back.
        measure(gatt, 0x00);
        TestSupport.waitFor(() -> CloudStore.readings.size() == 1);
        // That measurement was yesterday's (the cloud stand-in keeps real time).
        ReflectionHelpers.setField(CloudStore.readings.get(0), "time", CloudStore.readings.get(0).time - 24 * 3600 * 1000L);
        // Today's readings: hand 38, then eye 0xFF, for three readings in all.
        measure(gatt, 38);
        a.findViewById(R.id.bsy_eye_ll).performClick();
        measure(gatt, 0xFF);
        TestSupport.waitFor(() -> CloudStore.readings.size() == 3);

        a.findViewById(R.id.bsy_history_ll).performClick();
        // The history screen is built from the intent the history button started.
        BsyHistoryActivity h = Robolectric.buildActivity(BsyHistoryActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        // The data arrives in the background, so wait for the eye summary.
        TestSupport.waitFor(() -> !text(h, R.id.bsy_his_eye_info).isEmpty());
        assertEquals("手部状态：正常", text(h, R.id.bsy_his_hand_status));
        // The expected 6.8% matches the 2.0 rise from yesterday's 29.3 to today's 31.3, divided by
        // 29.3. The face summary stays empty because no face reading exists.
        assertEquals("平均水分：31.3%，较昨天提升了6.8%", text(h, R.id.bsy_his_hand_info));
        assertEquals("眼部状态：湿润", text(h, R.id.bsy_his_eye_status));
        assertEquals("", text(h, R.id.bsy_his_face_info));

        // The week tab shows the week/month panel and hides today's. The hand average of 30.3 is
        // the mean of 29.3 and 31.3.
        h.findViewById(R.id.bsy_rb_02).performClick();
        assertEquals(View.VISIBLE, h.findViewById(R.id.bsy_his_week_month).getVisibility());
        assertEquals(View.GONE, h.findViewById(R.id.bsy_his_today).getVisibility());
        TestSupport.waitFor(() -> !text(h, R.id.bsy_his_hand_wm_info).isEmpty());
        assertEquals("平均水分：30.3%，较上周提升了0%", text(h, R.id.bsy_his_hand_wm_info));
        // The two hand readings fall on two days and give two bars. The two eye readings, both
        // from today, give one bar.
        assertEquals(2, bars(h, R.id.bsy_hand_barChart));
        assertEquals(1, bars(h, R.id.bsy_eys_barChart));
        // the hand's first reading moved 27 days back: the month's bars keep date order across the month boundary
        ReflectionHelpers.setField(CloudStore.readings.get(0), "time", CloudStore.readings.get(0).time - 27 * 24 * 3600 * 1000L);
        h.findViewById(R.id.bsy_rb_03).performClick();
        // Wait until the hand text compares with last month ("上月").
        TestSupport.waitFor(() -> text(h, R.id.bsy_his_hand_wm_info).contains("上月"));
        assertEquals("眼部状态：湿润", text(h, R.id.bsy_his_eye_wm_status));
        BarData month = ReflectionHelpers.getField(h.findViewById(R.id.bsy_hand_barChart), "data");
        // The older reading's entry comes first on the x axis.
        assertTrue(month.dataSets[0].entries.get(0).getX() < month.dataSets[0].entries.get(1).getX());
        BarChart chart = h.findViewById(R.id.bsy_hand_barChart); // labelled with the reading's day of the month
        assertEquals(new java.text.SimpleDateFormat("d").format(CloudStore.readings.get(0).time), chart.getXAxis().valueFormatter.getFormattedValue(0, null));
    }

    /**
     * Reads the chart's data by reflection and counts the first data set's entries, one per bar.
     */
    static int bars(BsyHistoryActivity h, int chart) {
        BarData data = ReflectionHelpers.getField(h.findViewById(chart), "data");
        return data.dataSets[0].entries.size();
    }
}
