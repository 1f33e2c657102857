/*
 * Tests the hair profile page (HairSetActivity) and the manual (HairManualActivity), both opened
 * by clicking on a live curler screen and building the Intent it started. The profile is read from
 * and written to CloudStore.privateData under the user id plus "\nhair_length", as JSON whose
 * hair_length and hair_quality hold the index of the chosen radio button. Saving shows a
 * SuccessDialog, and 3 s later a dialog that suggests a shift.
 */
package com.solrerex.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.aliyun.alink.business.alink.CloudStore;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.R;
import com.solrerex.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.solrerex.activity.HairRollerActivityTest.MODEL;
import static com.solrerex.activity.HairRollerActivityTest.curler;
import static com.solrerex.activity.LrpCtrlActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hair profile and the manual, opened from the curler's screen. */
@RunWith(RobolectricTestRunner.class)
public class HairSetActivityTest {
    /**
     * Client id from logIn; it also prefixes the privateData key of the profile.
     */
    private String user;
    private HairRollerActivity roller;
    /**
     * Controller of the last opened profile, so a test can destroy that page.
     */
    private org.robolectric.android.controller.ActivityController<HairSetActivity> ctl;

    @Before
    public void setUp() throws Exception {
        ValueAnimator.setDurationScale(0);
        user = TestSupport.logIn("13800000014", "pw1234");
        String uuid = TestSupport.device(user, MODEL, "AA:BB:CC:00:00:14", "卷发棒", curler("0", "1200", "0", "0"));
        Intent i = new Intent().putExtra("jd_uuid", uuid).putExtra("jd_model", MODEL).putExtra("jd_name", "卷发棒")
                .putExtra("jd_devflag", "0").putExtra("jd_data", CloudStore.devices.get(uuid).status.toString());
        // Each test starts on the curler screen of a standby curler.
        roller = Robolectric.buildActivity(HairRollerActivity.class, i).setup().get();
    }

    @After
    public void tearDown() {
        CloudStore.reset();
    }

    private HairSetActivity openProfile() {
        roller.findViewById(R.id.app_bar_hairset).performClick();
        HairSetActivity a = (ctl = Robolectric.buildActivity(HairSetActivity.class, shadowOf(roller).getNextStartedActivity()).setup()).get();
        // Lets the page load the saved profile and set its radio buttons.
        TestSupport.idle(100);
        return a;
    }

    private boolean checked(HairSetActivity a, int id) {
        return ((RadioButton) a.findViewById(id)).isChecked();
    }

    /** Taps the two choices and save; returns the suggestion dialog that shows 3 s later. */
    private Dialog save(HairSetActivity a, int length, int quality) {
        a.findViewById(length).performClick();
        a.findViewById(quality).performClick();
        a.findViewById(R.id.hair_setmyhair).performClick();
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success instanceof SuccessDialog && success.isShowing());
        // At 2.9 s the success dialog is still the latest; 0.2 s more passes the 3 s mark, and the
        // suggestion must be showing.
        TestSupport.idle(2900);
        assertTrue(ShadowDialog.getLatestDialog() == success);
        TestSupport.idle(200);
        Dialog suggest = ShadowDialog.getLatestDialog();
        assertTrue(suggest.isShowing());
        return suggest;
    }

    @Test
    public void profileShowsSavesAndSuggestsTheShift() throws Exception {
        // Stored indexes 1 and 2 check the second length button and the third quality button.
        CloudStore.privateData.put(user + "\nhair_length", "{\"hair_length\":\"1\",\"hair_quality\":\"2\"}");
        HairSetActivity a = openProfile();
        assertTrue(checked(a, R.id.hair_long_rb02) && checked(a, R.id.hair_status_rb_03));
        Dialog suggest = save(a, R.id.hair_long_rb01, R.id.hair_status_rb_02);
        // Saving the first length and second quality buttons stores indexes "0" and "1". That pair
        // suggests shift 3.
        assertEquals("{\"hair_length\":\"0\",\"hair_quality\":\"1\"}", CloudStore.privateData.get(user + "\nhair_length"));
        assertEquals("3", text(suggest.getWindow().getDecorView(), R.id.hair_suggest_switch));
        suggest.findViewById(R.id.hair_finish_tv).performClick();
        TestSupport.idle(100);
        assertFalse(suggest.isShowing());
        assertTrue(a.isFinishing());
    }

    @Test
    public void suggestionFollowsLengthAndQuality() throws Exception {
        HairSetActivity a = openProfile();
        // No stored profile, so the first button of each group is checked.
        assertTrue(checked(a, R.id.hair_long_rb01) && checked(a, R.id.hair_status_rb_01)); // nothing saved yet
        // Checked pairs of (length, quality) indexes: (0,0) gives 2, (1,1) gives 4, (1,2) gives 5,
        // and (0,1) gives 3 above.
        assertEquals("2", text(save(a, R.id.hair_long_rb01, R.id.hair_status_rb_01).getWindow().getDecorView(), R.id.hair_suggest_switch));
        assertEquals("4", text(save(a, R.id.hair_long_rb02, R.id.hair_status_rb_02).getWindow().getDecorView(), R.id.hair_suggest_switch));
        assertEquals("5", text(save(a, R.id.hair_long_rb02, R.id.hair_status_rb_03).getWindow().getDecorView(), R.id.hair_suggest_switch));
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.hair_setmyhair).performClick(); // saved, then the page closes within the 3 s
        Dialog success = ShadowDialog.getLatestDialog();
        TestSupport.idle(100);
        a.findViewById(R.id.bar_ctrl_back).performClick();
        ctl.destroy();
        // The page was closed before its 3 s ran out, so after 3.1 s no suggestion has shown and
        // the success dialog is still the latest.
        TestSupport.idle(3100);
        assertTrue(ShadowDialog.getLatestDialog() == success);
    }

    @Test
    public void manualLoadsItsPageAndCloses() {
        roller.findViewById(R.id.hair_manual).performClick();
        HairManualActivity m = Robolectric.buildActivity(HairManualActivity.class, shadowOf(roller).getNextStartedActivity()).setup().get();
        android.webkit.WebView web = m.findViewById(R.id.hair_manual_webview);
        View bar = m.findViewById(R.id.progressBar);
        // The manual is a bundled asset page shown in a WebView.
        assertEquals("file:///android_asset/hairmanual.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The progress bar stays visible below 100% and is hidden at 100%.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        m.findViewById(R.id.app_bar_title_back).performClick();
        assertTrue(m.isFinishing());
    }
}
