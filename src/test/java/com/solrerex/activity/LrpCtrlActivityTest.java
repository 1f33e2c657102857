/*
 * Drives LrpCtrlActivity, the steamer's control screen, under Robolectric while CloudStore holds
 * the device's status. Commands the screen sends land in that status, and report() pushes device
 * reports back through CloudStore.reportStatus. Each test logs in, registers one device and opens
 * the screen with jd_* extras, either from the Home tab or directly through open(). It then taps
 * views and dialogs and checks both the keys sent and the rendered banner, step list and dialogs.
 * TestSupport.idle advances the looper clock so handlers, countdowns and dialog timers run, and
 * CloudStore.reset after each test clears the shared device state.
 */
package com.solrerex.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.alink.business.alink.CloudStore;
import com.solrerex.R;
import com.solrerex.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The facial steamer's control screen; the test plays the steamer through CloudStore. */
@RunWith(RobolectricTestRunner.class)
public class LrpCtrlActivityTest {
    /**
     * Sent as jd_model and used when registering the device.
     */
    static final String MODEL = "JINDAO_HEALTH_FACIALSTEAMER_KD2333";
    /**
     * Starting status for a fresh device: idle mode and status, no time left, no error, online. It
     * is built with st, so each key maps to {"value": ...}.
     */
    static final String IDLE = st("WorkMode", "0", "WorkStatus", "0", "WorkTime_Left", "0", "ErrorCode", "0", "onlineState", "on");
    private String uuid;
    /**
     * Kept so a test can destroy the activity itself, as the countdown check does.
     */
    private org.robolectric.android.controller.ActivityController<LrpCtrlActivity> ctl;

    @Before
    public void setUp() {
        ValueAnimator.setDurationScale(0); // animations off, else Robolectric runs the sync dialog's 5 s bar at once
    }

    @After
    public void tearDown() {
        // CloudStore's devices are reached statically, so without this the next test would still
        // see this test's device.
        CloudStore.reset();
    }

    /** A status report: key, value, key, value ... */
    static String st(String... kv) {
        // Pairs are read two at a time, and an odd count throws ArrayIndexOutOfBoundsException at
        // kv[i + 1]. Example: st("WorkMode", "1", "ErrorCode", "0") gives
        // {"WorkMode":{"value":"1"},"ErrorCode":{"value":"0"}}.
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            b.append(i == 0 ? "" : ",").append('"').append(kv[i]).append("\":{\"value\":\"").append(kv[i + 1]).append("\"}");
        }
        return b.append('}').toString();
    }

    static String text(View root, int id) {
        // Throws ClassCastException if id is not a TextView, and NullPointerException if it is
        // absent under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int icon(View root, int id) {
        // Compares icons by the resource id the drawable was created from, so tests can assert
        // against R.mipmap ids.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Whether a dialog holding view id is showing. */
    static boolean showing(int id) {
        // The shown-dialogs list can hold dialogs dismissed since, so each one must still be
        // showing as well as contain the view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) return true;
        }
        return false;
    }

    /** Drags the bar to value and lifts the finger there. */
    static void slide(SeekBar bar, int value) {
        // Maps value linearly onto the track between the paddings. Example: paddings 10 and 10,
        // width 320, min 0, max 60, value 20 gives x = 10 + 300 * 20 / 60 = 110. The int product
        // is taken before the float division.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                * (value - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            // A down and then an up at the same point, halfway down the bar's height, so the bar
            // takes that progress and ends tracking as a tap would.
            bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }

    private String sent(String key) throws Exception {
        // Reads the last value the screen wrote for key into the device's status. Throws
        // JSONException if that key was never sent.
        return CloudStore.devices.get(uuid).status.getJSONObject(key).getString("value");
    }

    private void report(String... kv) {
        CloudStore.reportStatus(uuid, st(kv));
        // The 100 ms idle lets the screen take the report and redraw before the caller asserts.
        TestSupport.idle(100);
    }

    /** The screen as the Home tab's row opens it (same jd_* extras), with the given status flag. */
    private LrpCtrlActivity open(String flag) throws Exception {
        // The device is made once per test, so repeated calls to open reuse one account and one
        // uuid.
        if (uuid == null) {
            uuid = TestSupport.device(TestSupport.logIn("13800000012", "pw1234"), MODEL, "AA:BB:CC:00:00:12", "蒸脸仪", IDLE);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LrpCtrlActivity.class).putExtra("jd_uuid", uuid)
                .putExtra("jd_model", MODEL).putExtra("jd_name", "蒸脸仪").putExtra("jd_devflag", flag)
                .putExtra("jd_data", CloudStore.devices.get(uuid).status.toString());
        LrpCtrlActivity a = (ctl = Robolectric.buildActivity(LrpCtrlActivity.class, i).setup()).get();
        TestSupport.idle(100);
        return a;
    }

    @Test
    public void runsAModeFromTheGridAndCancels() throws Exception {
        uuid = TestSupport.device(TestSupport.logIn("13800000012", "pw1234"), MODEL, "AA:BB:CC:00:00:12", "蒸脸仪", IDLE);
        // The Home tab lists the device. Tapping its row's control area starts LrpCtrlActivity,
        // and the started intent is replayed so the screen gets exactly the tab's extras.
        Activity tab = Robolectric.buildActivity(TabActivity.class).setup().get();
        TestSupport.idle(100);
        ((ViewGroup) tab.findViewById(R.id.home_devlist)).getChildAt(0).findViewById(R.id.ctrldev_ll).performClick();
        LrpCtrlActivity a = Robolectric.buildActivity(LrpCtrlActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
        TestSupport.idle(100);
        View root = a.findViewById(android.R.id.content);
        assertEquals("蒸脸仪", text(root, R.id.app_bar_title_tv));
        assertEquals("待机", text(root, R.id.lrp_workmode_tv));

        GridView grid = a.findViewById(R.id.lrp_mode_grid);
        // The six default modes in grid order, each with its inactive icon.
        String[] names = {"卸妆模式", "深层补水", "肌肤SPA", "晒后恢复", "敏感肌肤护理", "控油模式"};
        int[] icons = {R.mipmap.xie_zhuang_mo_shi_inactive, R.mipmap.shen_ceng_bu_shui_inactive, R.mipmap.ji_fu_spa_inactive,
                R.mipmap.shai_hou_hui_fu_inactive, R.mipmap.min_gan_ji_fu_hu_li_inactive, R.mipmap.kong_you_mo_shi_inactive};
        assertEquals(6, grid.getChildCount());
        for (int k = 0; k < 6; k++) {
            assertEquals(names[k], text(grid.getChildAt(k), R.id.ItemText));
            assertEquals(icons[k], icon(grid.getChildAt(k), R.id.ItemImage));
        }
        // Tapping the first mode sends WorkMode 1 and a WF workflow whose first step runs 600 s.
        grid.getChildAt(0).findViewById(R.id.mode_ll).performClick();
        TestSupport.idle(100);
        JSONObject status = CloudStore.devices.get(uuid).status;
        assertEquals("1", sent("WorkMode"));
        assertEquals("600", status.getJSONObject("WF").getJSONObject("extra").getJSONArray("Steps")
                .getJSONObject(0).getJSONObject("Action").getString("WorkTime"));
        // The mode tap opens an on/off choice. Tapping on sends KG_Action 1, closes that dialog
        // and opens a second one for sync.
        Dialog onOff = ShadowDialog.getLatestDialog();
        onOff.findViewById(R.id.lrp_kgaction_on).performClick();
        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync != onOff && sync.isShowing());
        TestSupport.idle(100);
        assertEquals("1", sent("KG_Action"));
        assertFalse(onOff.isShowing());
        // The sync dialog is still up 4900 ms after the tap (100 + 4800) and gone by 5100 ms.
        TestSupport.idle(4800);
        assertTrue(sync.isShowing());
        TestSupport.idle(200);
        assertFalse(sync.isShowing());

        // 780 s left is 13 minutes, hence "13:00". With WF_CurrentStep 1 the preheat row and the
        // first step show active icons, and the last step stays inactive.
        report("WorkMode", "1", "WorkStatus", "2", "WorkTime_Left", "780", "WF_CurrentStep", "1", "WF_TimeLeft", "780");
        assertEquals("卸妆模式", text(root, R.id.lrp_workmode_tv));
        assertEquals("13:00", text(root, R.id.lrp_last_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lrp_step_sv).getVisibility());
        ViewGroup steps = a.findViewById(R.id.lrp_worklist);
        String[] des = {"预热", "热喷 10分钟", "冷喷 3分钟"};
        int[] stepIcons = {R.mipmap.setp_icon_first_active, R.mipmap.setp_icon_active, R.mipmap.setp_icon_last_inactive};
        assertEquals(3, steps.getChildCount());
        for (int k = 0; k < 3; k++) {
            assertEquals(des[k], text(steps.getChildAt(k), R.id.lrp_ws_des));
            assertEquals(stepIcons[k], icon(steps.getChildAt(k), R.id.lrp_ws_icon));
        }
        // The countdown runs by itself, so wait until the label leaves 13:00, then check it is now
        // within the 12:5x minute.
        TestSupport.waitFor(() -> !"13:00".equals(text(root, R.id.lrp_last_time)));
        assertTrue(text(root, R.id.lrp_last_time).matches("12:5\\d"));

        // Cancel sends KG_Action 0, and the banner returns to idle at once, without waiting for a
        // report.
        a.findViewById(R.id.lrp_cancelwork_btn).performClick();
        TestSupport.idle(100);
        assertEquals("0", sent("KG_Action"));
        assertEquals("待机", text(root, R.id.lrp_workmode_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lrp_unwork_ll).getVisibility());
    }

    @Test
    public void offMaskAndDiyDialogsSendTheirCommands() throws Exception {
        LrpCtrlActivity a = open("0");
        ((GridView) a.findViewById(R.id.lrp_mode_grid)).getChildAt(1).findViewById(R.id.mode_ll).performClick();
        TestSupport.idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.lrp_kgaction_off).performClick();
        TestSupport.idle(100);
        assertEquals("2", sent("WorkMode"));
        assertEquals("0", sent("KG_Action"));

        a.findViewById(R.id.lrp_facemode_ll).performClick();
        Dialog mask = ShadowDialog.getLatestDialog();
        TestSupport.idle(100);
        // Sliding to 20 shows "20分钟". Starting then sends WorkMode 9 with 1200 s (20 × 60) on the
        // second step and closes the dialog.
        slide((SeekBar) mask.findViewById(R.id.lrp_seekbar), 20);
        assertEquals("20分钟", text(mask.getWindow().getDecorView(), R.id.lrp_face_dialog_time));
        mask.findViewById(R.id.lrp_face_dialog_startwork).performClick();
        TestSupport.idle(100);
        JSONObject extra = CloudStore.devices.get(uuid).status.getJSONObject("WF").getJSONObject("extra");
        assertEquals("9", sent("WorkMode"));
        assertEquals("1200", extra.getJSONArray("Steps").getJSONObject(1).getJSONObject("Action").getString("WorkTime"));
        assertFalse(mask.isShowing());

        a.findViewById(R.id.lrp_diymode_ll).performClick();
        Dialog diy = ShadowDialog.getLatestDialog();
        TestSupport.idle(100);
        ((RadioButton) diy.findViewById(R.id.lrp_diy_cold)).performClick();
        View wheel = diy.findViewById(R.id.main_wv);
        wheel.scrollTo(0, 2 * ((ViewGroup) ((ViewGroup) wheel).getChildAt(0)).getChildAt(0).getHeight()); // third row: "3 分"
        // 300 ms lets the wheel settle on that row before start is tapped.
        TestSupport.idle(300);
        diy.findViewById(R.id.lrp_diy_start).performClick();
        TestSupport.idle(100);
        JSONObject action = CloudStore.devices.get(uuid).status.getJSONObject("WF").getJSONObject("extra")
                .getJSONArray("Steps").getJSONObject(0).getJSONObject("Action");
        assertEquals("7", sent("WorkMode"));
        assertEquals("2", action.getString("Type"));
        assertEquals("180", action.getString("WorkTime"));
    }

    @Test
    public void reportsUpdateTheBannerAndOpenDialogs() throws Exception {
        LrpCtrlActivity a = open("0");
        View root = a.findViewById(android.R.id.content);
        // Mask mode with 1380 s left shows "23:00" (1380 / 60 = 23). WorkStatus 6 opens the
        // face-start prompt, and the third step row reads "敷面膜 20分钟".
        report("WorkMode", "9", "WorkStatus", "6", "WorkTime_Left", "1380", "WF_CurrentStep", "1", "WF_TimeLeft", "1560");
        assertEquals("面膜模式", text(root, R.id.lrp_workmode_tv));
        assertEquals("23:00", text(root, R.id.lrp_last_time));
        assertEquals("敷面膜 20分钟", text(((ViewGroup) a.findViewById(R.id.lrp_worklist)).getChildAt(2), R.id.lrp_ws_des));
        assertTrue(showing(R.id.face_start_dialog_start));
        // startFaceDialog is read straight off the activity's field.
        a.startFaceDialog.findViewById(R.id.face_start_dialog_start).performClick();
        report("WorkStatus", "6"); // the prompt shows again after a tap on it
        assertTrue(showing(R.id.face_start_dialog_start));
        // Pushes an empty JSON event through the SDK's dispatcher. Nothing is asserted, so it only
        // has to pass without throwing.
        com.aliyun.alink.sdk.net.anet.api.persistentnet.EventDispatcher.getInstance().dispatch("{}");

        // ErrorCode 1 opens the hydropenia dialog. Once it is dismissed, a repeat of the same
        // error does not open it again.
        report("ErrorCode", "1");
        assertTrue(showing(R.id.hydropenia_dismiss));
        ShadowDialog.getLatestDialog().findViewById(R.id.hydropenia_dismiss).performClick();
        report("ErrorCode", "1", "WorkTime_Left", "1300");
        assertFalse(showing(R.id.hydropenia_dismiss));

        // WorkStatus 5 opens the finish dialog, and the screen itself sends KG_Action 0.
        report("WorkStatus", "5", "ErrorCode", "0");
        assertTrue(showing(R.id.lrp_finish_tv));
        assertEquals("0", sent("KG_Action"));

        // Back to idle: with no time left the timer shows "--:--" and the idle panel is visible.
        report("WorkMode", "0", "WorkStatus", "0", "WorkTime_Left", "0");
        assertEquals("待机", text(root, R.id.lrp_workmode_tv));
        assertEquals("--:--", text(root, R.id.lrp_last_time));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lrp_unwork_ll).getVisibility());

        report("WorkMode", "10", "WorkStatus", "1", "WorkTime_Left", "600"); // a mode with no template
        assertEquals("面膜模式（品牌合作版）", text(root, R.id.lrp_workmode_tv));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lrp_step_sv).getVisibility());
        // The countdown thread is captured before destroy so it can be joined afterwards. join
        // waits at most 3 s.
        Thread counter = a.countTimeThread;
        ctl.destroy(); // ends the countdown
        counter.join(3000);
        assertFalse(counter.isAlive());
    }

    @Test
    public void oneTemplateWithoutPreheatStartsAndListsEachStep() throws Exception {
        LrpCtrlActivity a = open("0");
        // Template for WorkMode 2 with two steps, 300 s of Type 3 and then 180 s of Type 2, and no
        // preheat step.
        String json = "{\"WorkMode\":{\"value\":\"2\"},\"WF\":{\"extra\":{\"StepNum\":\"2\",\"Type\":\"1\",\"Steps\":["
                + "{\"Action\":{\"Type\":\"3\",\"WorkTime\":\"300\"},\"ID\":\"1\"},{\"Action\":{\"Type\":\"2\",\"WorkTime\":\"180\"},\"ID\":\"2\"}]},\"value\":\"1\"}}";
        a.elhandler.obtainMessage(9, "{\"data\":{\"results\":[" + new JSONObject().put("template_name", "深层补水")
                .put("template_json", json) + "]}}").sendToTarget(); // the cloud's answer with one template
        // After the answer, the grid's first cell carries the template's name. Its steps render as
        // "温喷 5分钟" and "冷喷 3分钟" (300 / 60 and 180 / 60), with the first row already a real step.
        TestSupport.idle(100);
        GridView grid = a.findViewById(R.id.lrp_mode_grid);
        assertEquals("深层补水", text(grid.getChildAt(0), R.id.ItemText));
        grid.getChildAt(0).findViewById(R.id.mode_ll).performClick();
        TestSupport.idle(100);
        assertEquals("2", sent("WorkMode"));
        report("WorkMode", "2", "WorkStatus", "2", "WorkTime_Left", "400", "WF_CurrentStep", "1");
        ViewGroup steps = a.findViewById(R.id.lrp_worklist);
        assertEquals("温喷 5分钟", text(steps.getChildAt(0), R.id.lrp_ws_des));
        assertEquals("冷喷 3分钟", text(steps.getChildAt(1), R.id.lrp_ws_des));
    }

    @Test
    public void statusFlagOpensItsDialogOnArrival() throws Exception {
        // dialogs[k] pairs with flags[k]: flag 1 opens the hydropenia dialog, 6 the face-start
        // prompt and 8 the face-stop prompt.
        int[] dialogs = {R.id.hydropenia_dismiss, R.id.face_start_dialog_start, R.id.face_stop_dialog_start};
        String[] flags = {"1", "6", "8"};
        for (int k = 0; k < 3; k++) {
            // Each pass opens a fresh screen on the same device and finishes it. The latest dialog
            // must hold only its own flag's view, and the message names the flag and dialog index
            // that failed.
            open(flags[k]).finish();
            for (int d = 0; d < 3; d++) {
                assertEquals(flags[k] + " " + d, d == k, ShadowDialog.getLatestDialog().findViewById(dialogs[d]) != null);
            }
        }
    }

    @Test
    public void settingsRenameAndUnbind() throws Exception {
        LrpCtrlActivity a = open("0");
        // The settings button starts DeviceSetActivity with this device's uuid.
        a.findViewById(R.id.app_bar_set).performClick();
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(DeviceSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals(uuid, set.getStringExtra("jd_uuid"));
        // Result code 11 with a nickname retitles the bar, and result code 12 finishes the screen.
        shadowOf(a).receiveResult(set, 11, new Intent().putExtra("nickname", "卧室蒸脸仪"));
        assertEquals("卧室蒸脸仪", text(a.findViewById(android.R.id.content), R.id.app_bar_title_tv));
        shadowOf(a).receiveResult(set, 12, new Intent());
        assertTrue(a.isFinishing());
    }
}
