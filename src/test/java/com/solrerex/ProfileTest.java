/*
 * Tests the profile screen, avatar upload, settings tab, about screen and the animated result
 * dialogs, using helpers statically imported from AccountTest together with TestSupport. The
 * avatar tests run a local HttpServer and point UpdateImage.UPLOAD_URL at it. The server keeps the
 * uploaded picture in a field and serves it back, so a test can wait until the screens show it.
 * Camera and crop pages are answered by writing PNG files to the output URIs the screen passes.
 * tearDown stops the server and resets the static CloudStore so state does not cross tests.
 */
package com.solrerex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.aliyun.alink.business.alink.CloudStore;
import com.solrerex.Dialog.ErrorDialog;
import com.solrerex.Dialog.SuccessDialog;
import com.solrerex.activity.*;
import com.solrerex.helper.SharePreHelper;
import com.solrerex.helper.UpdateImage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;

import static com.solrerex.AccountTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile and avatar, settings tab, about, result dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * Reads values the app saves in its preferences, such as fognick and fogavatar.
     */
    private final SharePreHelper sph = new SharePreHelper(RuntimeEnvironment.getApplication());
    private HttpServer server;
    /**
     * The last picture received at /upload; it stays null until an upload, which lets a test check
     * that none happened.
     */
    private byte[] uploaded;

    @After
    public void tearDown() throws Exception {
        AccountTest.dialogsClosed();
        CloudStore.reset();
        if (server != null) server.stop(0);
    }

    /**
     * Home tab switched to its settings page.
     */
    private static ActivityController<TabActivity> settings() {
        ActivityController<TabActivity> tab = Robolectric.buildActivity(TabActivity.class).setup();
        click(tab.get(), R.id.radio_set);
        return tab;
    }

    /**
     * Class name of the next activity started from this one, or null if none, so "nothing started"
     * is also an answer.
     */
    private static String started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void profile() throws Exception {
        TestSupport.logIn("13800000004", "pw");
        CloudStore.Account account = CloudStore.accounts.get("13800000004");
        // With no nickname, the screen must show its placeholder string.
        account.nickname = null;
        ActivityController<TabActivity> tab = settings();
        click(tab.get(), R.id.userinfo_ly);
        // Pausing and stopping the tab, as a real screen switch would, lets restart() reload the
        // names later.
        tab.pause().stop();
        UserInfoActivity info = open(tab.get(), UserInfoActivity.class);
        TestSupport.idle(0);
        assertEquals(info.getString(R.string.set_birth_ep), text(info, R.id.mine_nick));
        assertEquals("13800000004", text(info, R.id.mine_phone));

        click(info, R.id.userinfo_gender);
        AlertDialog genders = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 in the gender list is stored as "1".
        shadowOf(genders).clickOnItem(1);
        genders.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(info, R.id.userinfo_birth);
        DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 4 is saved as the fifth month: 1990-05-07.
        birth.updateDate(1990, 4, 7);
        birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals("1", account.gender);
        assertEquals("{\"birth\":\"1990-05-07\"}", account.note);
        // A fresh profile screen must show the saved gender and birth date.
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestSupport.idle(0);
        assertEquals("男", text(again, R.id.mine_gender));
        assertEquals("1990-05-07", text(again, R.id.mine_birth));

        click(info, R.id.userinfo_nickname);
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        UserInfoSetNickActivity nick = Robolectric.buildActivity(UserInfoSetNickActivity.class, request.intent).setup().get();
        // A blank nickname shows the empty-input toast and saves nothing.
        type(nick, R.id.ui_nick, " ");
        click(nick, R.id.ui_nick_sub);
        assertEquals(nick.getString(R.string._VERCODE_EMPTY), ShadowToast.getTextOfLatestToast());
        type(nick, R.id.ui_nick, "Rose");
        click(nick, R.id.ui_nick_sub);
        assertEquals("Rose", account.nickname);
        // The rename screen closes only after a delay; by then the nickname is also in
        // preferences.
        TestSupport.idle(3000);
        assertTrue(nick.isFinishing());
        assertEquals("Rose", sph.getData("fognick"));
        shadowOf(info).receiveResult(request.intent, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Rose", text(info, R.id.mine_nick));
        tab.restart().resume();
        TestSupport.idle(0);
        assertEquals("Rose", text(tab.get(), R.id.nickname_tv));
        assertEquals("Rose", text(tab.get(), R.id.app_bar_nickname));
    }

    /** Serves uploads at /upload (answering the picture's URL) and the uploaded picture elsewhere. */
    private String startImageServer() throws Exception {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            // Any path other than /upload returns the last upload, so fetching the avatar URL
            // gives back the picture that was sent.
            byte[] body = uploaded;
            if (exchange.getRequestURI().getPath().equals("/upload")) {
                ByteArrayOutputStream in = new ByteArrayOutputStream();
                for (int b; (b = exchange.getRequestBody().read()) >= 0; ) in.write(b);
                // ISO-8859-1 maps each byte to one char and back unchanged, so the PNG bytes
                // survive the string slicing. The slice runs from after the part's header block to
                // before the final boundary line.
                String all = in.toString("ISO-8859-1");
                uploaded = all.substring(all.indexOf("\r\n\r\n") + 4, all.lastIndexOf("\r\n--")).getBytes("ISO-8859-1");
                body = (base + "/avatar.png").getBytes("UTF-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the app's uploads at this server.
        UpdateImage.UPLOAD_URL = base + "/upload";
        return base + "/avatar.png";
    }

    /**
     * Writes a blank size x size PNG, creating parent folders first.
     */
    private static File picture(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Width x height of the picture the image view shows. */
    private static String size(View image) {
        Drawable d = ((ImageView) image).getDrawable();
        // Returns an empty string while the view shows no bitmap, so a wait simply keeps polling.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
    }

    /** Answers the crop the screen started by writing a cropped picture to its output. */
    private static void answerCrop(UserInfoActivity info) throws Exception {
        // The crop must be started for result with the standard crop action. A 300 px picture is
        // written to the output the screen chose, then the crop is answered OK with no data.
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void avatarFromAlbum() throws Exception {
        String url = startImageServer();
        TestSupport.logIn("13800000005", "pw");
        ActivityController<TabActivity> tab = settings();
        click(tab.get(), R.id.userinfo_ly);
        tab.pause().stop();
        UserInfoActivity info = open(tab.get(), UserInfoActivity.class);
        click(info, R.id.userinfo_avatarly);
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_album_ll).performClick();
        // The album needs storage permission first; the pick starts only once the grant is
        // delivered.
        ShadowActivity.PermissionsRequest ask = shadowOf(info).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ask.requestedPermissions);
        info.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400 px source picture in app storage, returned as a file URI.
        File photo = picture(new File(info.getExternalFilesDir(null), "photo.png"), 400);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // A cancelled crop uploads nothing; the photo picked again and cropped stays as it was.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Gives any upload a cancelled crop might start time to happen before checking that none
        // did.
        Thread.sleep(500);
        TestSupport.idle(0);
        assertNull(uploaded);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        answerCrop(info);
        // The 300 px crop shows as 200x200, while the picked file keeps its 400 px width.
        TestSupport.waitFor(() -> size(info.findViewById(R.id.avatar_icon)).equals("200x200"));
        assertEquals(400, BitmapFactory.decodeFile(photo.getPath()).getWidth());
        assertEquals(url, CloudStore.accounts.get("13800000005").avatar);
        assertEquals(url, sph.getData("fogavatar"));
        // Back on the tab, both avatars load the new picture from the server.
        tab.restart().resume();
        TestSupport.waitFor(() -> size(tab.get().findViewById(R.id.set_frag_avatar)).equals("200x200")
                && size(tab.get().findViewById(R.id.home_avatar_icon)).equals("200x200"));
        UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        TestSupport.waitFor(() -> size(again.findViewById(R.id.avatar_icon)).equals("200x200"));
    }

    /** The media scanner a camera start asks under targetSdk 23: content URI of the file, path kept. */
    public static class MediaScanner extends ContentProvider {
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
            return out;
        }
        /**
         * The remaining provider operations return null or 0.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void avatarFromCamera() throws Exception {
        String url = startImageServer();
        TestSupport.logIn("13800000006", "pw");
        // Marks external storage as mounted and registers MediaScanner under the media authority
        // before the screen is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        click(info, R.id.userinfo_avatarly);
        ShadowDialog.getLatestDialog().findViewById(R.id.avatar_crame_ll).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The 400 px photo is written to the output URI the camera intent carries, as a camera app
        // would do.
        picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        answerCrop(info);
        // Done once the account holds the URL the server answered for the upload.
        TestSupport.waitFor(() -> url.equals(CloudStore.accounts.get("13800000006").avatar));
    }

    @Test
    public void settingsTab() throws Exception {
        ActivityController<TabActivity> tab = settings();
        // Logged out, each of these rows leads to login.
        for (int row : new int[]{R.id.tologin_ly, R.id.userinfo_ly, R.id.sub_set_dev}) {
            click(tab.get(), row);
            assertEquals(LoginActivity.class.getName(), started(tab.get()));
        }
        click(tab.get(), R.id.about_us_ly);
        AboutUsActivity about = open(tab.get(), AboutUsActivity.class);
        assertEquals(about.getString(R.string.set_about), text(about, R.id.app_bar_title_tv));
        click(about, R.id.app_bar_title_back);
        assertTrue(about.isFinishing());
        TestSupport.logIn("13800000007", "pw");
        // Logged in, the login row starts nothing.
        click(tab.get(), R.id.tologin_ly);
        assertNull(started(tab.get()));
        click(tab.get(), R.id.userinfo_ly);
        assertEquals(UserInfoActivity.class.getName(), started(tab.get()));
        click(tab.get(), R.id.sub_set_dev);
        assertEquals(DeviceManagerActivity.class.getName(), started(tab.get()));
    }

    /** Draws the view's next frames; per point (fractions of its width) 1 if painted, else 0. */
    private static String frames(View view, int count, float... xy) {
        // The view's own totalWidth field gives the side of a square canvas. Each frame erases and
        // redraws, so only the last of count frames is sampled. Points are fractions of the side:
        // with a side of 200, (.35, .55) reads pixel (70, 110).
        float w = ReflectionHelpers.getField(view, "totalWidth");
        Bitmap bm = Bitmap.createBitmap((int) w, (int) w, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < count; i++) {
            bm.eraseColor(0);
            view.draw(new Canvas(bm));
        }
        String painted = "";
        // Each point adds one digit in order: 1 for a non-transparent pixel, else 0.
        for (int i = 0; i < xy.length; i += 2) painted += bm.getPixel((int) (xy[i] * w), (int) (xy[i + 1] * w)) != 0 ? 1 : 0;
        return painted;
    }

    @Test
    public void resultDialogs() throws Exception {
        Activity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        SuccessDialog[] dialogs = new SuccessDialog[2];
        for (int i = 0; i < 2; i++) {
            SuccessDialog.Builder builder = new SuccessDialog.Builder(activity);
            dialogs[i] = builder.create();
            dialogs[i].show();
            // The figure is set after show: true on dialog 0 and false on dialog 1.
            builder.setFigure(i == 0);
        }
        // Both dialogs dismiss themselves; the wait ends when neither is showing.
        TestSupport.waitFor(() -> !dialogs[0].isShowing() && !dialogs[1].isShowing());
        // The cross runs through the centre, the check's short leg through (0.35, 0.55).
        assertEquals("01", frames(dialogs[0].findViewById(R.id.drawsuccessid), 70, .5f, .5f, .35f, .55f));
        assertEquals("10", frames(dialogs[1].findViewById(R.id.drawsuccessid), 70, .5f, .5f, .35f, .55f));

        ErrorDialog.Builder builder = new ErrorDialog.Builder(activity);
        ErrorDialog error = builder.create();
        error.show();
        // The percent is set after show, and the frames drawn afterwards follow it.
        builder.setPercent(50);
        // Half the circle (from 235 degrees down) misses its right edge; no cross yet.
        assertEquals("00", frames(error.findViewById(R.id.drawerrid), 100, .5f, .5f, .95f, .5f));
        builder.setPercent(100);
        // At 100, both the centre and the right edge are painted.
        assertEquals("11", frames(error.findViewById(R.id.drawerrid), 100, .5f, .5f, .95f, .5f));
        error.dismiss();
        // Marks sized by a dimension resource, or built in code, draw at size 0.
        android.util.AttributeSet dimen = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "@android:dimen/app_icon_size").build();
        // Passes as long as drawing throws nothing; no pixel is checked.
        for (View v : new View[]{new com.solrerex.Dialog.DrawSuccessView(activity, dimen),
                new com.solrerex.Dialog.DrawErrorView(activity, dimen), new com.solrerex.Dialog.DrawErrorView(activity)}) {
            v.draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        }
    }
}
