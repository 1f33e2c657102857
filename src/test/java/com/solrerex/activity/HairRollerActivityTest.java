package com.solrerex.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.aliyun.alink.business.alink.CloudStore;
import com.solrerex.R;
import com.solrerex.TestSupport;
import com.solrerex.helper.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static com.solrerex.activity.LrpCtrlActivityTest.slide;
import static com.solrerex.activity.LrpCtrlActivityTest.st;
import static com.solrerex.activity.LrpCtrlActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hair curler's control screen; the test plays the curler through CloudStore. */
@RunWith(RobolectricTestRunner.class)
public class HairRollerActivityTest {
    static final String MODEL = "JINDAO_LIVING_HAIRCURLER_KD3886B";
    /**
     * Set by each test to the seeded curler; sent reads this device's status.
     */
    private String uuid;

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0); // animations off, else Robolectric runs the sync dialog's 5 s bar at once
    }

    @After
    public void tearDown() {
        // Drops the accounts, devices and push listeners, so a page left from one test gets no
        // reports meant for the next.
        CloudStore.reset();
    }

    /**
     * Status of a working or idle curler built from the key/value pairs given to st. Shift is the
     * level the page shows as "N档". TimingWork and WorkTime are seconds: 1200 shows as "20分钟", and
     * 300 counts on from "05:00". WorkStatus "1" is working and "0" is standby.
     */
    static String curler(String shift, String timing, String worked, String status) {
        return st("Shift", shift, "TimingWork", timing, "WorkTime", worked, "WorkStatus", status, "ErrorCode", "0", "onlineState", "on");
    }

    /**
     * Reads back what the page's last command set for key, since commands land in the device's
     * status. Throws if the key was never written.
     */
    private String sent(String key) throws Exception {
        return CloudStore.devices.get(uuid).status.getJSONObject(key).getString("value");
    }

    @Test
    public void startsFromTheHomeRowAndBackRefreshesTheRow() throws Exception {
        uuid = TestSupport.device(TestSupport.logIn("13800000013", "pw1234"), MODEL, "AA:BB:CC:00:00:13", "卷发棒",
                curler("0", "1200", "0", "0"));
        Activity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Lets the home list load the seeded device before its first row is read.
        TestSupport.idle(100);
        ViewGroup list = tab.findViewById(R.id.home_devlist);
        assertEquals("待机", text(list.getChildAt(0), R.id.dev_item_des));
        list.getChildAt(0).findViewById(R.id.ctrldev_ll).performClick();
        // The Intent the row click started is replayed, so the screen gets the same extras the app
        // passes it.
        Intent open = shadowOf(tab).getNextStartedActivity();
        HairRollerActivity a = Robolectric.buildActivity(HairRollerActivity.class, open).setup().get();
        TestSupport.idle(100);
        View root = a.findViewById(android.R.id.content);
        assertEquals("卷发棒", text(root, R.id.app_bar_hair_devtitle_tv));
        assertEquals("0档", text(root, R.id.hair_cur_speed));
        assertEquals("--:--", text(root, R.id.hair_cur_timing));

        a.findViewById(R.id.hair_startwork).performClick();
        // With shift 0, start only shows this toast; no command is sent.
        assertEquals(a.getString(R.string.hair_shift_set), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.hair_settiming).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker holds 5 to 60 minutes in 1-minute steps: position 0 is 5, position 55 is 60,
        // so position 25 is 30 minutes.
        assertEquals(56, picker.getListView().getCount());
        assertEquals("5 分", picker.getListView().getItemAtPosition(0));
        assertEquals("60 分", picker.getListView().getItemAtPosition(55));
        shadowOf(picker).clickOnItem(25);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        // The 30 minutes picked become TimingWork 1800 (30 × 60 s) in the start command checked
        // below.
        assertEquals("30分钟", text(root, R.id.hair_worktime));
        slide((SeekBar) a.findViewById(R.id.hair_seekbar), 3);
        a.findViewById(R.id.hair_startwork).performClick();
        TestSupport.idle(100);
        assertEquals("3", sent("Shift"));
        assertEquals("1800", sent("TimingWork"));
        assertEquals("取消", text(root, R.id.hair_startwork));
        // The sync dialog shown after the command.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor(() -> !"--:--".equals(text(root, R.id.hair_cur_timing)));
        // The counter starts from WorkTime 0, so within seconds it reads 00:0x.
        assertTrue(text(root, R.id.hair_cur_timing).matches("00:0\\d"));

        // 125 s of work, checked on the home row below as 02:05.
        CloudStore.reportStatus(uuid, st("Shift", "3", "WorkTime", "125", "WorkStatus", "1"));
        TestSupport.idle(100);
        assertEquals("3档", text(root, R.id.hair_cur_speed));
        assertEquals(a.getString(R.string.hair_working), text(root, R.id.hair_work_status));
        assertFalse(ShadowLog.getLogsForTag("---listerner---").isEmpty()); // the Application's push listener

        a.findViewById(R.id.bar_ctrl_hair_devback).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Constants.NEEDUPDATE, shadowOf(a).getResultCode());
        // Hands the NEEDUPDATE result back to the tab, which reloads the row from CloudStore; the
        // row shows the last report.
        shadowOf(tab).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        TestSupport.idle(100);
        assertEquals("02:05", text(list.getChildAt(0), R.id.dev_item_status));
        assertEquals("工作中", text(list.getChildAt(0), R.id.dev_item_des));
    }

    @Test
    public void reportsAfterAStartFromTheAppReachTheTimer() throws Exception {
        uuid = TestSupport.device(TestSupport.logIn("13800000013", "pw1234"), MODEL, "AA:BB:CC:00:00:13", "卷发棒",
                curler("0", "1200", "0", "0"));
        // Opens the screen directly. jd_data is the device's status JSON at launch, and jd_devflag
        // "0" matches the manager flag that TestSupport.device binds.
        Intent i = new Intent().putExtra("jd_uuid", uuid).putExtra("jd_model", MODEL).putExtra("jd_name", "卷发棒")
                .putExtra("jd_devflag", "0").putExtra("jd_data", CloudStore.devices.get(uuid).status.toString());
        org.robolectric.android.controller.ActivityController<HairRollerActivity> c = Robolectric.buildActivity(HairRollerActivity.class, i).setup();
        HairRollerActivity a = c.get();
        View root = a.findViewById(android.R.id.content);
        slide((SeekBar) a.findViewById(R.id.hair_seekbar), 3);
        a.findViewById(R.id.hair_startwork).performClick();
        TestSupport.waitFor(() -> !"--:--".equals(text(root, R.id.hair_cur_timing)));
        // An empty TimingWork and then a dispatched message with another method. The WorkTime
        // report after them must still reach the timer.
        CloudStore.reportStatus(uuid, st("TimingWork", "")); // an empty TimingWork
        com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher.getInstance().dispatch("{\"method\":\"other\"}");
        TestSupport.idle(100);
        CloudStore.reportStatus(uuid, st("Shift", "3", "WorkTime", "600", "WorkStatus", "1"));
        TestSupport.waitFor(() -> text(root, R.id.hair_cur_timing).startsWith("10:"));
        CloudStore.reportStatus(uuid, st("Shift", "0", "WorkTime", "0", "WorkStatus", "0")); // the curler stops
        TestSupport.idle(100);
        // The counter is a real thread, so it gets over a second of real time to see the stop. The
        // idles before and after deliver the report and the view update.
        Thread.sleep(1100);
        TestSupport.idle(100);
        assertEquals("--:--", text(root, R.id.hair_cur_timing));
        // closing the page ends its counter and its push listening
        Thread counter = a.countTimeThread;
        // Reads the counter thread before destroy so the test can check afterwards that it ends.
        c.destroy();
        CloudStore.reportStatus(uuid, st("Shift", "5"));
        TestSupport.idle(100);
        // Still "0档" from the stop report above, so the Shift 5 report after destroy was not
        // applied.
        assertEquals("0档", text(root, R.id.hair_cur_speed));
        counter.join(3000);
        assertFalse(counter.isAlive());
    }

    @Test
    public void showsAWorkingCurlerAndStopHoldsForFiveSeconds() throws Exception {
        // The curler is already working: shift 2, 1200 s timer, 300 s worked. jd_devflag is "1"
        // here.
        uuid = TestSupport.device(TestSupport.logIn("13800000013", "pw1234"), MODEL, "AA:BB:CC:00:00:13", "卷发棒",
                curler("2", "1200", "300", "1"));
        Intent i = new Intent().putExtra("jd_uuid", uuid).putExtra("jd_model", MODEL).putExtra("jd_name", "卷发棒")
                .putExtra("jd_devflag", "1").putExtra("jd_data", CloudStore.devices.get(uuid).status.toString());
        HairRollerActivity a = Robolectric.buildActivity(HairRollerActivity.class, i).setup().get();
        TestSupport.idle(100);
        View root = a.findViewById(android.R.id.content);
        assertEquals("2档", text(root, R.id.hair_cur_speed));
        assertEquals(2, ((SeekBar) a.findViewById(R.id.hair_seekbar)).getProgress());
        assertEquals("20分钟", text(root, R.id.hair_worktime));
        assertEquals(a.getString(R.string.hair_working), text(root, R.id.hair_work_status));
        assertEquals("取消", text(root, R.id.hair_startwork));
        TestSupport.waitFor(() -> !"--:--".equals(text(root, R.id.hair_cur_timing)));
        assertTrue(text(root, R.id.hair_cur_timing).matches("05:0\\d"));
        a.findViewById(R.id.hair_settiming).performClick();
        assertNull(ShadowDialog.getLatestDialog()); // no timer picker while working
        slide((SeekBar) a.findViewById(R.id.hair_seekbar), 3); // a shift change keeps it working
        TestSupport.idle(100);
        assertEquals("3", sent("Shift"));
        // Kept to check that the stop command's own dialog replaces it.
        Dialog sync = ShadowDialog.getLatestDialog();

        a.findViewById(R.id.hair_startwork).performClick();
        TestSupport.idle(100);
        // Stopping sends Switch "0" rather than a WorkStatus.
        assertEquals("0", sent("Switch"));
        assertFalse(sync.isShowing()); // the next command's sync dialog replaces it
        assertEquals("开始工作", text(root, R.id.hair_startwork));
        assertEquals("待机", text(root, R.id.hair_work_status));
        CloudStore.reportStatus(uuid, st("Shift", "4"));
        // A Shift-only report within 4 s of the stop leaves the page in standby.
        TestSupport.idle(4000);
        assertEquals("开始工作", text(root, R.id.hair_startwork));
        assertEquals("待机", text(root, R.id.hair_work_status));
    }
}
