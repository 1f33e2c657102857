/*
 * Exercises the device list screens against the in-memory CloudStore. Each test logs in, binds
 * devices with status JSON through TestSupport.device, builds the screens under Robolectric and
 * checks what rows show and which screens they start. Results between screens are passed by hand:
 * a screen's result code and intent are delivered to its opener, so a chain such as manager,
 * settings and rename is checked at each hop. tearDown resets CloudStore because the tests also
 * read and change its static maps directly.
 */
package com.solrerex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.aliyun.alink.business.alink.CloudStore;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solrerex.activity.AddNewDeviceActivity;
import com.solrerex.activity.BsyCtrlActivity;
import com.solrerex.activity.DeviceManagerActivity;
import com.solrerex.activity.DeviceSetActivity;
import com.solrerex.activity.DeviceSetNickActivity;
import com.solrerex.activity.HairRollerActivity;
import com.solrerex.activity.LoginActivity;
import com.solrerex.activity.LrpCtrlActivity;
import com.solrerex.activity.QRCodeActivity;
import com.solrerex.activity.TabActivity;
import com.solrerex.helper.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.solrerex.TestSupport.device;
import static com.solrerex.TestSupport.idle;
import static com.solrerex.TestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home device list, device manager, device settings (rename, unbind), share by QR. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListJobsTest {
    /**
     * Status of a working steamer, reused and edited with string replace. WorkTime_Left 125 is
     * shown as 02:05 (2 x 60 + 5).
     */
    private static final String STEAMER = "{\"WorkStatus\":{\"value\":\"2\"},\"WorkTime_Left\":{\"value\":\"125\"},"
            + "\"ErrorCode\":{\"value\":\"0\"},\"onlineState\":{\"value\":\"on\"}}";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        CloudStore.reset();
    }

    /**
     * Home with its first load already run.
     */
    private Activity home() {
        Activity a = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle(0);
        return a;
    }

    /**
     * Row i of a list view; it is null when the list has fewer children.
     */
    private static View row(Activity a, int list, int i) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    private static int rows(Activity a, int list) {
        return ((ViewGroup) a.findViewById(list)).getChildCount();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next started activity, checks its class and returns the intent for building it.
     */
    private Intent next(Class<?> screen) {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void homeListShowsEachDeviceAndOpensItsScreen() throws Exception {
        String me = logIn("13800000001", "pw1");
        String steamer = device(me, Constants._KD2333, "AA:01", "客厅喷雾", STEAMER);
        // The second device reports a water value, which its row shows with a percent sign
        // appended (35.5 becomes 35.5%).
        device(me, Constants._KD77S, "AA:02", "补水仪", "{\"WaterValue\":{\"value\":\"35.5\"},\"Part\":{\"value\":\"3\"}}");
        Activity a = home();
        assertEquals(2, rows(a, R.id.home_devlist));
        View r = row(a, R.id.home_devlist, 0);
        assertEquals("客厅喷雾", text(r, R.id.dev_item_name));
        assertEquals("02:05", text(r, R.id.dev_item_status));
        assertEquals("热喷", text(r, R.id.dev_item_des));
        // The icon is checked by the resource it was created from, through the drawable's shadow.
        assertEquals(R.mipmap.leng_re_pen_icon,
                shadowOf(((ImageView) r.findViewById(R.id.image_view_icon)).getDrawable()).getCreatedFromResId());
        View m = row(a, R.id.home_devlist, 1);
        assertEquals("35.5%", text(m, R.id.dev_item_status));
        assertEquals("最近一次脸部水分含量", text(m, R.id.dev_item_des));
        // Row 0 opens the steamer control with its uuid, model, name, a device flag and the raw
        // status JSON.
        r.performClick();
        Intent i = next(LrpCtrlActivity.class);
        assertEquals(steamer, i.getStringExtra("jd_uuid"));
        assertEquals(Constants._KD2333, i.getStringExtra("jd_model"));
        assertEquals("客厅喷雾", i.getStringExtra("jd_name"));
        assertEquals("2", i.getStringExtra("jd_devflag"));
        assertTrue(i.getStringExtra("jd_data").contains("WorkTime_Left"));
        m.performClick();
        // The meter's row opens its own screen and passes the MAC.
        assertEquals("AA:02", next(BsyCtrlActivity.class).getStringExtra("jd_mac"));
    }

    @Test
    public void homeRowsWithoutLoginOrDevices() throws Exception {
        // Logged out, the list still has one row, and tapping it leads to login.
        Activity a = home();
        assertEquals(1, rows(a, R.id.home_devlist));
        row(a, R.id.home_devlist, 0).performClick();
        next(LoginActivity.class);
        logIn("13800000002", "pw2");
        a = home();
        // Logged in with no devices, the single row's inner button opens the add screen instead.
        assertEquals(1, rows(a, R.id.home_devlist));
        row(a, R.id.home_devlist, 0).findViewById(R.id.unbind_device_ll).performClick();
        next(AddNewDeviceActivity.class);
    }

    /** Pulls the home list down. */
    private static void pull(Activity a) {
        // A touch down near the top, then a drag and a release further down, all with one
        // timestamp, sent in this order as one gesture.
        View swipe = a.findViewById(R.id.swipe_box);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
    }

    @Test
    public void homeStatusWordsPullToReloadAndCurlerReturn() throws Exception {
        String me = logIn("13800000003", "pw3");
        // The 125 is removed from the time and ErrorCode is set to 1, so the row shows the dashed
        // time and the error's description instead of a clock.
        String s1 = device(me, Constants._KD23333, "AA:03", "s1", STEAMER.replace("125", "").replace(
                "\"ErrorCode\":{\"value\":\"0\"}", "\"ErrorCode\":{\"value\":\"1\"}"));
        // the curler has reported its timing but no work time yet
        String curler = device(me, Constants._KD3886B, "AA:04", "卷发棒", "{\"WorkStatus\":{\"value\":\"0\"},"
                + "\"TimingWork\":{\"value\":\"600\"},\"ErrorCode\":{\"value\":\"0\"},"
                + "\"onlineState\":{\"value\":\"off\"}}");
        // The controller is kept so the screen can later be paused and resumed.
        ActivityController<TabActivity> tc = Robolectric.buildActivity(TabActivity.class).setup();
        idle(0);
        Activity a = tc.get();
        assertEquals("缺水", text(row(a, R.id.home_devlist, 0), R.id.dev_item_des));
        assertEquals("--:--", text(row(a, R.id.home_devlist, 0), R.id.dev_item_status));
        View c = row(a, R.id.home_devlist, 1);
        assertEquals("离线", text(c, R.id.dev_item_des));
        // Only TimingWork is reported, so the status stays empty and 600 is not shown as a time.
        assertEquals("", text(c, R.id.dev_item_status));
        assertEquals(R.mipmap.juan_fa_bang_icon,
                shadowOf(((ImageView) c.findViewById(R.id.image_view_icon)).getDrawable()).getCreatedFromResId());
        // a pull on the list fetches it again
        device(me, Constants._KD77S, "AA:05", "new", null);
        // The device bound just before appears only after this pull's reload.
        pull(a);
        idle(0);
        assertEquals(3, rows(a, R.id.home_devlist));
        // back from the curler's screen its row shows what the device reports now
        row(a, R.id.home_devlist, 1).performClick();
        Intent i = next(HairRollerActivity.class);
        assertEquals(curler, i.getStringExtra("jd_uuid"));
        CloudStore.reportStatus(curler, "{\"WorkStatus\":{\"value\":\"1\"},\"onlineState\":{\"value\":\"on\"}}");
        // Returning NEEDUPDATE as the result code is what makes Home refresh the curler's row with
        // the new status.
        shadowOf(a).receiveResult(i, Constants.NEEDUPDATE, new Intent());
        idle(0);
        assertEquals("工作中", text(row(a, R.id.home_devlist, 1), R.id.dev_item_des));
        // This report carries only WorkTime, yet the row keeps the working description, so the row
        // reflects the earlier report together with this one; 300 shows as 05:00.
        CloudStore.reportStatus(curler, "{\"WorkTime\":{\"value\":\"300\"}}");
        shadowOf(a).receiveResult(i, Constants.NEEDUPDATE, new Intent());
        idle(0);
        c = row(a, R.id.home_devlist, 1);
        assertEquals("05:00", text(c, R.id.dev_item_status));
        assertEquals("工作中", text(c, R.id.dev_item_des));
        // a reload on resume, then a pull answered before the statuses of the first, s1 unbound between
        idle(2000);
        // The refresh broadcast arrives while Home is paused, then the resume and a pull start two
        // loads close together.
        tc.pause();
        app.sendBroadcast(new Intent("brodevlist"));
        idle(0);
        tc.resume();
        pull(a);
        // A single main-looper task runs before s1 loses this user and the rest run after; the
        // list must end with two rows and without s1, whichever load answers last.
        shadowOf(Looper.getMainLooper()).runOneTask();
        CloudStore.devices.get(s1).users.remove(me);
        idle(0);
        assertEquals(2, rows(a, R.id.home_devlist));
        // The curler is now first and keeps the 05:00 from its last report; the device added
        // earlier shows no status.
        assertEquals("05:00", text(row(a, R.id.home_devlist, 0), R.id.dev_item_status));
        assertEquals("new", text(row(a, R.id.home_devlist, 1), R.id.dev_item_name));
        assertEquals("", text(row(a, R.id.home_devlist, 1), R.id.dev_item_status));
    }

    @Test
    public void managerListsDevicesShowsARenameAndEmptiesAfterUnbind() throws Exception {
        String me = logIn("13800000004", "pw4");
        String uuid = device(me, Constants._KD2333, "AA:06", "old", null);
        // A manager row shows the model's display name and the nickname.
        ActivityController<DeviceManagerActivity> mc = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
        Activity m = mc.get();
        idle(0);
        View r = row(m, R.id.devman_list, 0);
        assertEquals("金稻冷热喷蒸脸仪 KD2333", text(r, R.id.devman_item_name));
        assertEquals("old", text(r, R.id.devman_item_nick));
        r.performClick();
        Intent toSet = next(DeviceSetActivity.class);
        Activity set = Robolectric.buildActivity(DeviceSetActivity.class, toSet).setup().get();
        idle(0);
        set.findViewById(R.id.bsy_set_dev_name_ly).performClick();
        Intent toNick = next(DeviceSetNickActivity.class);
        Activity nick = Robolectric.buildActivity(DeviceSetNickActivity.class, toNick).setup().get();
        EditText name = nick.findViewById(R.id.bsyset_devname_id);
        // A blank name is rejected: the rename screen stays open and nothing is saved.
        name.setText("  ");
        nick.findViewById(R.id.bsyset_update_nick).performClick();
        idle(0);
        assertFalse(nick.isFinishing());
        name.setText("新名字");
        nick.findViewById(R.id.bsyset_update_nick).performClick();
        idle(0);
        assertTrue(nick.isFinishing());
        assertEquals("新名字", CloudStore.devices.get(uuid).nickName);
        // Results are carried by hand up the chain: the rename result reaches settings, whose
        // result code 11 then goes to the manager, which updates the nickname in its row.
        shadowOf(set).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("新名字", text(set.getWindow().getDecorView(), R.id.bsyset_devname_min));
        assertEquals(11, shadowOf(set).getResultCode());
        shadowOf(m).receiveResult(toSet, 11, shadowOf(set).getResultIntent());
        assertEquals("新名字", text(row(m, R.id.devman_list, 0), R.id.devman_item_nick));
        // unbinding the only device leaves the manager's list empty once it is back in front
        mc.pause();
        set.findViewById(R.id.bsy_unbind).performClick();
        idle(0);
        mc.resume();
        idle(0);
        assertEquals(0, rows(m, R.id.devman_list));
    }

    /**
     * Opens settings for a device directly, always passing model _KD77S whatever the device's
     * bound model.
     */
    private Activity settings(String uuid) {
        Intent i = new Intent(app, DeviceSetActivity.class).putExtra("jd_uuid", uuid)
                .putExtra("jd_model", Constants._KD77S).putExtra("jd_name", "n");
        Activity a = Robolectric.buildActivity(DeviceSetActivity.class, i).setup().get();
        idle(0);
        return a;
    }

    @Test
    public void settingsShowDetailsAndUnbind() throws Exception {
        String me = logIn("13800000006", "pw6");
        String uuid = device(me, Constants._KD77S, "AA:07", "n", null);
        // A second user on the device raises the displayed user count to 2.
        CloudStore.devices.get(uuid).users.put("other", new String[]{"1", "2026-12-02 10:00:00"});
        Activity a = settings(uuid);
        View v = a.getWindow().getDecorView();
        assertEquals(Constants._KD77S, text(v, R.id.bsyset_devmodel_min));
        assertEquals("AA:07", text(v, R.id.bsyset_mac_min));
        assertEquals("2026-12-01 10:00:00", text(v, R.id.bsyset_bindtime_min));
        assertEquals("2", text(v, R.id.bsyset_devuser_min));
        // The share-by-QR row is visible here, where this user is the one device() bound.
        assertEquals(View.VISIBLE, a.findViewById(R.id.bsy_set_qr_ly).getVisibility());
        a.findViewById(R.id.bsy_unbind).performClick();
        idle(0);
        assertFalse(CloudStore.devices.get(uuid).users.containsKey(me));
        // Unbinding sets result code 12, broadcasts a list refresh and closes only after the
        // delayed idle, as adding does.
        assertEquals(12, shadowOf(a).getResultCode());
        assertEquals("brodevlist", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertFalse(a.isFinishing());
        idle(3000);
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsHideQrRowFromSharedUser() throws Exception {
        String me = logIn("13800000007", "pw7");
        String uuid = device(me, Constants._KD77S, "AA:08", "n", null);
        // Flag "1" at index 0, which a QR share gives, hides the row; a missing flag hides it as
        // well.
        CloudStore.devices.get(uuid).users.put(me, new String[]{"1", "2026-12-02 10:00:00"});
        assertEquals(View.GONE, settings(uuid).findViewById(R.id.bsy_set_qr_ly).getVisibility());
        CloudStore.devices.get(uuid).users.put(me, new String[]{null, "2026-12-02 10:00:00"}); // a reply without managerFlag
        assertEquals(View.GONE, settings(uuid).findViewById(R.id.bsy_set_qr_ly).getVisibility());
    }

    /**
     * NATIVE graphics so the bitmap holds real pixels that zxing can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeShowsTheShareKey() throws Exception {
        String me = logIn("13800000008", "pw8");
        String uuid = device(me, Constants._KD2333, "AA:09", "n", null);
        Intent i = new Intent(app, QRCodeActivity.class).putExtra("jd_uuid", uuid).putExtra("jd_model", Constants._KD2333);
        Activity a = Robolectric.buildActivity(QRCodeActivity.class, i).setup().get();
        idle(0);
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode_img)).getDrawable()).getBitmap();
        // the shown bitmap reads as the cloud's share key through the logo over its centre fifth
        assertEquals(1, CloudStore.qrKeys.size());
        String key = CloudStore.qrKeys.keySet().iterator().next();
        assertEquals(uuid, CloudStore.qrKeys.get(key));
        assertEquals(200, b.getWidth());
        // 200 x 200 = 40000 ARGB ints, read row by row with stride 200, in the form
        // RGBLuminanceSource takes.
        int[] pixels = new int[200 * 200];
        b.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        BinaryBitmap shown = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals(key, new QRCodeReader().decode(shown).getText());
        // The centre pixel (100, 100) lies under the logo, so it is neither pure black nor pure
        // white.
        int logo = b.getPixel(100, 100);
        assertTrue(logo != Color.BLACK && logo != Color.WHITE);
    }
}
