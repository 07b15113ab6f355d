/*
 * Checks that turning on the brightness switch in SettingActivity makes the photo grid draw
 * brighter. A dark grey photo is loaded and its drawn red level measured. Then the settings screen
 * is opened from the menu and the switch is pressed. The settings' result is passed back to
 * MainActivity, and the test waits for a brighter pixel. Native graphics mode makes draw produce
 * real pixels.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.Switch;

import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.activities.SettingActivity;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;

import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The brightness switch of the settings reaches the photo grid once settings return RESULT_OK. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrightnessTest {

    /** The red level of the middle of the first grid cell's picture as drawn, -1 while it shows nothing. */
    private static int shownRed(MainActivity activity) {
        ImageView photo = (ImageView) AppHarness.cell(AppHarness.fragment(activity, PhotosFragment.class), 0).findViewById(R.id.ivPhoto);
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap drawn = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        photo.draw(new Canvas(drawn));
        int middle = drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2);
        // Alpha 0 means the picture has not loaded yet, which the waitFor calls keep polling
        // through.
        return Color.alpha(middle) == 0 ? -1 : Color.red(middle);
    }

    @Test
    public void switchingBrightnessOnBrightensTheGrid() throws Exception {
        AppHarness.prepareDevice();
        AppHarness.writePhoto(AppHarness.storageFolder("DCIM"), "grey.jpg", 0x404040, 1700000000000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), AppHarness.storageFolder("DCIM"));
        final MainActivity activity = AppHarness.start().get();
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shownRed(activity) >= 0;
            }
        });
        // The photo's red level is 0x40 (64); the bound 72 allows for JPEG loss while showing that
        // no brightening has happened yet.
        assertTrue(shownRed(activity) < 72);

        AppHarness.clickMenu(activity, R.id.menu_setting);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // SettingActivity is built from the captured intent, so it sees the same extras
        // MainActivity sent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        ((Switch) settings.findViewById(R.id.switchBrightness)).performClick();
        settings.finish();
        // The preference is already written when the switch is pressed, before any result reaches
        // MainActivity.
        assertEquals(1, AppConstants.getIntPref(activity, "param_valid_brightness"));
        // receiveResult calls MainActivity's onActivityResult with the settings' result code, as
        // happens when the started activity finishes.
        shadowOf(activity).receiveResult(opened, shadowOf(settings).getResultCode(), null);
        AppHarness.settle();

        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Above 80 is clearly brighter than the original 64 even with JPEG loss, so the
                // grid now follows the setting.
                return shownRed(activity) > 80;
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
