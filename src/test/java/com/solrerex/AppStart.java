/*
 * Renders the app's first screen once for a quick look. It builds and idles the launcher activity,
 * lays out its window at a fixed 720 by 1280 pixels, prints every visible non-empty text in
 * reading order and saves the frame as a PNG.
 */
package com.solrerex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrerex.activity.TabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (mvn -q test -Dtest=AppStart): launches the launcher activity under
 * Robolectric with the real Application, prints each visible text top to bottom and writes
 * target/screen.png. It asserts nothing and is no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Runs queued main-thread work so that texts loaded after setup are present before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // 720 x 1280 px matches the configured w360dp-h640dp at xhdpi, whose scale is 2 (360 x 2 =
        // 720). Measuring and laying out by hand gives every view a screen position.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<int[]> places = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        collect(root, places, texts);
        // Selection sort of both lists in step: for each slot i, any later entry that is higher,
        // or on the same row and further left, is moved to i. Slot i therefore ends with the
        // topmost-leftmost remaining text. Remove-then-insert shifts entries i..j-1 down by one
        // and leaves the unseen entries after j in place.
        for (int i = 0; i < texts.size(); i++) {
            for (int j = i + 1; j < texts.size(); j++) {
                if (places.get(j)[1] < places.get(i)[1]
                        || places.get(j)[1] == places.get(i)[1] && places.get(j)[0] < places.get(i)[0]) {
                    places.add(i, places.remove(j));
                    texts.add(i, texts.remove(j));
                }
            }
        }
        for (String text : texts) {
            System.out.println(text);
        }
        // NATIVE graphics mode is what makes draw produce real pixels here.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist for FileOutputStream; quality 100 is ignored for
        // lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    /**
     * Walks the tree depth first, and an invisible or gone view skips its whole subtree. Any
     * TextView subclass with text, buttons and edit fields included, is recorded with its
     * on-screen top-left corner. places and texts are kept at the same index.
     */
    private static void collect(View view, List<int[]> places, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] place = new int[2];
            view.getLocationOnScreen(place);
            places.add(place);
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), places, texts);
            }
        }
    }
}
