/*
 * Robolectric tests that drive the login, register, forgotten-password and logout screens by
 * typing into fields and clicking views. CloudStore holds the accounts, Fog logs each verify code
 * under the Fog tag, and TestSupport seeds accounts, devices and logged-in state. Results are read
 * from toasts, the result dialog, views on the tab screens and the values SharePreHelper stores.
 * After each test, tearDown waits for open dialogs to close and resets CloudStore, so no test sees
 * another test's accounts.
 */
package com.solrerex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.aliyun.alink.business.alink.CloudStore;
import com.aliyun.alink.business.login.AlinkLoginBusiness;
import com.aliyun.alink.business.login.IAlinkLoginCallback;
import com.solrerex.activity.ForgetPasswordActivity;
import com.solrerex.activity.LoginActivity;
import com.solrerex.activity.TabActivity;
import com.solrerex.activity.UserInfoActivity;
import com.solrerex.helper.SharePreHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.fogcloud.sdk.fog.api.Fog;
import io.fogcloud.sdk.fog.callback.FogCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset a forgotten password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Reads the same stored values the app writes, under keys such as fogtoken, foguserid and
     * fognick.
     */
    private final SharePreHelper sph = new SharePreHelper(RuntimeEnvironment.getApplication());

    @After
    public void tearDown() throws Exception {
        dialogsClosed();
        CloudStore.reset();
    }

    /** Waits for the result dialogs to dismiss themselves, so none is left for a later test. */
    static void dialogsClosed() throws Exception {
        TestSupport.waitFor(() -> {
            // Still false while any dialog shown during the test is on screen.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) return false;
            return true;
        });
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        TestSupport.idle(0);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the screen the activity started last, as the system would. */
    static <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent the activity last started, checks its class, and builds the activity
        // from that intent so its extras arrive.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The verify code the Fog stand-in "sent" to name. */
    static String code(String name) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Fog")) {
            if (item.msg.startsWith("verify code for " + name + ": ")) code = item.msg.substring(item.msg.length() - 6);
        }
        return code;
    }

    /** A Fog whose first verify code request fails, as on a network error. */
    static Fog failingOnce() {
        return new Fog() {
            boolean failed;

            public void getVerifyCode(String name, String appId, FogCallBack callback) {
                if (failed) super.getVerifyCode(name, appId, callback);
                else callback.onFailure(999, "network");
                // Set after the first call on either path, so the first call fails with 999 and
                // every later call takes the normal path.
                failed = true;
            }
        };
    }

    /** Opens LoginActivity from the Home tab's login row. */
    static LoginActivity loginFromHome(ActivityController<TabActivity> tab) {
        click(tab.get(), R.id.app_bar_home_ll);
        // Pauses and stops the tab as happens when another screen covers it, so a later restart
        // and resume go through the normal lifecycle.
        tab.pause().stop();
        return open(tab.get(), LoginActivity.class);
    }

    @Test
    public void logIn() throws Exception {
        String userId = TestSupport.account("13800000001", "pw1", "Lily").clientid;
        // The device is stored under the new account's client id, so its name shows on the home
        // tab after login.
        TestSupport.device(userId, "JINDAO_HEALTH_FACIALSTEAMER_KD2333", "AA:BB", "My steamer", null);
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        LoginActivity login = loginFromHome(tab);
        type(login, R.id.username_id, "13800000001");
        type(login, R.id.password_id, "pw1");
        click(login, R.id.login_ly);
        // The stored nickname is what the test waits on before checking the result.
        TestSupport.waitFor(() -> !sph.getData("fognick").isEmpty());
        Dialog shown = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !shown.isShowing());
        // The dialog's drawing view keeps its outcome in the field isSuccess.
        assertEquals(true, ReflectionHelpers.getField(shown.findViewById(R.id.drawsuccessid), "isSuccess"));
        assertEquals(userId, sph.getData("foguserid"));
        assertTrue(sph.getData("fogtoken").length() > 0);
        assertEquals("Lily", sph.getData("fognick"));
        // Advances three seconds, after which the login screen is finishing.
        TestSupport.idle(3000);
        assertTrue(login.isFinishing());
        // Returning to the tab shows the nickname and the account's device, and the settings tab
        // shows the nickname too.
        tab.restart().resume();
        TestSupport.idle(0);
        assertEquals("Lily", text(tab.get(), R.id.app_bar_nickname));
        assertEquals("My steamer", text(tab.get(), R.id.dev_item_name));
        click(tab.get(), R.id.radio_set);
        assertEquals("Lily", text(tab.get(), R.id.nickname_tv));
    }

    @Test
    public void loginScreenErrors() throws Exception {
        TestSupport.account("a@b.cn", "pw1", "Lily");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds a username, a password and the expected toast: an empty username, a name
        // that is neither a phone number nor an email, an unknown phone number, and a wrong
        // password.
        String[][] cases = {{"", "pw1", login.getString(R.string._USER_PSW_EMPTY)},
                {"lily", "pw1", login.getString(R.string._USER_TYPE)},
                {"13900000000", "pw1", "用户不存在"}, {"a@b.cn", "bad", "用户密码错误"}};
        for (String[] c : cases) {
            type(login, R.id.username_id, c[0]);
            type(login, R.id.password_id, c[1]);
            click(login, R.id.login_ly);
            TestSupport.idle(0);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        click(login, R.id.register_item);
        type(login, R.id.rg_username_id, "13900000000");
        click(login, R.id.getvercide_tv);
        // Picks a code that cannot match the one sent: 111111 if 000000 was sent, otherwise
        // 000000.
        type(login, R.id.rg_vercode_id, "000000".equals(code("13900000000")) ? "111111" : "000000");
        type(login, R.id.rg_password_id, "pw2");
        click(login, R.id.login_ly);
        TestSupport.idle(0);
        // A rejected code stores no token and creates no account.
        assertEquals("验证码不对或已失效", ShadowToast.getTextOfLatestToast());
        assertEquals("", sph.getData("fogtoken"));
        assertNull(CloudStore.accounts.get("13900000000"));
    }

    @Test
    public void register() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.register_item);
        type(login, R.id.rg_username_id, "new@b.cn");
        // Replaces the activity's fog field, so the first code request fails with a toast; the
        // second succeeds and starts the countdown, whose label ends with "(59)".
        ReflectionHelpers.setField(login, "fog", failingOnce());
        click(login, R.id.getvercide_tv);
        assertEquals("不知道发生了什么", ShadowToast.getTextOfLatestToast());
        click(login, R.id.getvercide_tv);
        TestSupport.waitFor(() -> text(login, R.id.getvercide_tv).endsWith("(59)"));
        type(login, R.id.rg_vercode_id, code("new@b.cn"));
        type(login, R.id.rg_password_id, "pw2");
        click(login, R.id.login_ly);
        // Registration ends with both the user id and the new password stored.
        TestSupport.waitFor(() -> !sph.getData("foguserid").isEmpty() && "pw2".equals(sph.getData("fogpsw")));
        assertEquals("pw2", CloudStore.accounts.get("new@b.cn").password);
        assertEquals(CloudStore.accounts.get("new@b.cn").clientid, sph.getData("foguserid"));
        TestSupport.idle(3000);
        assertTrue(login.isFinishing());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        TestSupport.account("13800000002", "old", "Lily");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_id, "13800000002");
        click(login, R.id.fogetpsw_ly);
        ForgetPasswordActivity forget = open(login, ForgetPasswordActivity.class);
        // The username typed on the login screen is carried into the reset screen.
        assertEquals("13800000002", text(forget, R.id.fg_user_et));
        ReflectionHelpers.setField(forget, "fog", failingOnce());
        click(forget, R.id.fg_getvercode);
        assertEquals("不知道发生了什么", ShadowToast.getTextOfLatestToast());
        click(forget, R.id.fg_getvercode);
        type(forget, R.id.fg_vercode, code("13800000002"));
        type(forget, R.id.fg_password, "new");
        click(forget, R.id.fg_resetpassword);
        TestSupport.idle(0);
        // The extra 1800 ms lets the delayed move to TabActivity happen, which open() then checks.
        TestSupport.idle(1800);
        open(forget, TabActivity.class);
        // After the reset the old password fails with code 10251 and the new one succeeds.
        assertEquals(10251, logIn("13800000002", "old"));
        assertEquals(0, logIn("13800000002", "new"));
    }

    /** Logs in through the app's login adaptor; 0 or the failure code. */
    private int logIn(String name, String password) {
        // The login adaptor is given the name and password through these stored keys; the result
        // stays -1 if neither callback has run once idle returns.
        sph.addData("foguser", name);
        sph.addData("fogpsw", password);
        final int[] result = {-1};
        AlinkLoginBusiness.getInstance().login(RuntimeEnvironment.getApplication(), new IAlinkLoginCallback() {
            public void onSuccess() {
                result[0] = 0;
            }

            public void onFailure(int code, String message) {
                result[0] = code;
            }
        });
        TestSupport.idle(0);
        return result[0];
    }

    @Test
    public void logOut() throws Exception {
        // The seeded session's nickname is expected to read "nick0003" on the home tab.
        TestSupport.logIn("13800000003", "pw");
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        click(tab.get(), R.id.radio_set);
        click(tab.get(), R.id.radio_home);
        assertEquals("nick0003", text(tab.get(), R.id.app_bar_nickname));
        click(tab.get(), R.id.app_bar_home_ll);
        tab.pause().stop();
        UserInfoActivity info = open(tab.get(), UserInfoActivity.class);
        // Logging out finishes the info screen and empties all four session keys.
        click(info, R.id.logout_ll);
        assertTrue(info.isFinishing());
        for (String key : new String[]{"fogtoken", "foguserid", "fognick", "fogavatar"}) {
            assertEquals("", sph.getData(key));
        }
        // Back on the tab, home shows the placeholder nickname and the logged-out row, and the
        // settings nickname is empty.
        tab.restart().resume();
        TestSupport.idle(0);
        assertEquals(tab.get().getString(R.string.set_nick_ep), text(tab.get(), R.id.app_bar_nickname));
        assertTrue(tab.get().findViewById(R.id.unlogin_ll).isShown());
        assertEquals("", text(tab.get(), R.id.nickname_tv));
    }
}
