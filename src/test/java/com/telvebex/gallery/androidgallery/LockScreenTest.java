/*
 * Exercises the PIN-locked private screen reached from the navigation drawer. Before each test the
 * app starts with two photos and a video in DCIM/Camera, and the first photo cell is hidden, which
 * moves a.jpg into the hidden folder. The tests open OpenLockScreenActivity through the drawer,
 * enter a PIN and tap hidden items to move them back. The first PIN entered is saved, so later
 * unlocks must use 1234. Checks cover files on disk, MediaStore rows and the main screen's reload.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.security.OpenLockScreenActivity;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;

import java.io.File;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's private screen: a PIN lock over the hidden folder, and putting a file back. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * Kept as a controller so tests can pause and resume MainActivity to trigger a reload.
     */
    ActivityController<MainActivity> main;
    File photoA;
    File photoB;
    File video;

    @Before
    public void startAndHideAPhoto() throws Exception {
        AppHarness.prepareDevice();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        // Distinct colours keep the two photos apart; only their names and paths matter to the
        // assertions.
        photoA = AppHarness.writePhoto(camera, "a.jpg", 0xff0000, 1700000000000L);
        photoB = AppHarness.writePhoto(camera, "b.jpg", 0x00ff00, 1700000000000L);
        video = AppHarness.writeVideo(camera, "c.mp4", 4000, 10, 10, 1700000000000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), camera);
        main = AppHarness.start();
        // A long press selects the first cell, which holds a.jpg, as the later checks on the
        // hidden folder show; Hide then acts on that selection.
        AppHarness.cell(AppHarness.fragment(main.get(), PhotosFragment.class), 0).performLongClick();
        AppHarness.clickMenu(main.get(), R.id.menu_hide);
    }

    private OpenLockScreenActivity openPrivate() {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_private, 0);
        // The drawer item only records the started intent; the lock activity is built from it by
        // hand.
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        return Robolectric.buildActivity(OpenLockScreenActivity.class, opened).setup().get();
    }

    private void enterPin(OpenLockScreenActivity lock, String pin) {
        ((EditText) lock.findViewById(R.id.etPin)).setText(pin);
        // Each call sets the PIN text and taps Unlock once; toasts and the grid's visibility show
        // the outcome.
        lock.findViewById(R.id.btnUnlock).performClick();
    }

    @Test
    public void theFirstPinIsSavedAndLaterOnesMustMatch() {
        OpenLockScreenActivity lock = openPrivate();
        // An empty PIN is refused before anything is saved, so 1234 below is the first stored PIN.
        enterPin(lock, "");
        assertEquals("Enter your PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lock.findViewById(R.id.gridHidden).getVisibility());
        enterPin(lock, "1234");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.gridHidden).getVisibility());

        // A new lock screen starts locked again, with the grid gone until the saved PIN is
        // entered.
        lock = openPrivate();
        enterPin(lock, "4321");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, lock.findViewById(R.id.gridHidden).getVisibility());
        enterPin(lock, "1234");
        GridView hidden = (GridView) lock.findViewById(R.id.gridHidden);
        assertEquals(View.VISIBLE, hidden.getVisibility());
        // Only a.jpg was hidden in setup, so the grid holds one item.
        assertEquals(1, hidden.getAdapter().getCount());
    }

    @Test
    public void aTapPutsTheFileBackAndTheMainScreenReloadsIt() {
        // Before restoring, only b.jpg remains in the photo tab.
        assertEquals(1, AppHarness.gridCount(AppHarness.fragment(main.get(), PhotosFragment.class)));
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.pager);
        // Moving to the second tab lets the test check afterwards that the reload keeps it.
        pager.setCurrentItem(1);
        OpenLockScreenActivity lock = openPrivate();
        enterPin(lock, "1234");
        GridView hidden = (GridView) lock.findViewById(R.id.gridHidden);
        // Tapping a hidden item moves the file back to its original path and re-adds its
        // MediaStore row, as the next checks show.
        hidden.performItemClick(null, 0, 0);

        assertTrue(photoA.exists());
        assertFalse(new File(AppConstants.hiddenFolderPath, "a.jpg").exists());
        assertEquals(0, hidden.getAdapter().getCount());
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(photoA.getPath()));

        lock.finish();
        // Pausing and resuming MainActivity requests LoardData, which is then run and settled, so
        // the tab shows both photos.
        main.pause().resume();
        AppHarness.runStartedServices();
        AppHarness.settle();
        assertEquals(2, AppHarness.gridCount(AppHarness.fragment(main.get(), PhotosFragment.class)));
        // the reload keeps the tab the user is on, and closes the one progress dialog it opens
        assertEquals(1, pager.getCurrentItem());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void twoHiddenPhotosOfTheSameNameAreBothKept() throws Exception {
        // A second a.jpg in another folder, with the same name as the photo already hidden.
        File other = AppHarness.writePhoto(AppHarness.storageFolder("Pictures"), "a.jpg", 0x0000ff, 1700000000000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), other.getParentFile());
        // Setting the flag before resume forces a full reload, so the new photo reaches the grid.
        AppConstants.reloadData = true;
        main.pause().resume();
        AppHarness.runStartedServices();
        AppHarness.settle();
        AppHarness.cell(AppHarness.fragment(main.get(), PhotosFragment.class), 0).performLongClick();
        AppHarness.clickMenu(main.get(), R.id.menu_hide);
        // The assertion shows the new photo sat at cell 0; hiding it removes it from Pictures
        // while the first a.jpg is still hidden.
        assertFalse(other.exists());

        OpenLockScreenActivity lock = openPrivate();
        enterPin(lock, "1234");
        GridView hidden = (GridView) lock.findViewById(R.id.gridHidden);
        assertEquals(2, hidden.getAdapter().getCount());
        // Position 1 is restored first, so removing it cannot shift the item at position 0.
        hidden.performItemClick(null, 1, 1);
        hidden.performItemClick(null, 0, 0);
        assertTrue(photoA.exists() && other.exists());
    }

    @Test
    public void filesHiddenInEarlierRunsCanAllBePutBack() {
        // Hides b.jpg, now the only photo left in the tab.
        AppHarness.cell(AppHarness.fragment(main.get(), PhotosFragment.class), 0).performLongClick();
        AppHarness.clickMenu(main.get(), R.id.menu_hide);
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(2);
        AppHarness.cell(AppHarness.fragment(main.get(), VideoFragment.class), 0).performLongClick();
        AppHarness.settle();
        // Settling after the long press lets the video tab's selection reach the menu before Hide
        // is tapped.
        AppHarness.clickMenu(main.get(), R.id.menu_hide);
        assertFalse(photoB.exists());
        assertFalse(video.exists());

        OpenLockScreenActivity lock = openPrivate();
        enterPin(lock, "1234");
        GridView hidden = (GridView) lock.findViewById(R.id.gridHidden);
        assertEquals(3, hidden.getAdapter().getCount());
        // Restoring from the last position down keeps each remaining item at its position while
        // the later ones are removed.
        for (int position = 2; position >= 0; position--) {
            hidden.performItemClick(null, position, position);
        }
        assertEquals(0, hidden.getAdapter().getCount());
        assertTrue(photoA.exists() && photoB.exists() && video.exists());
        // Both photos return to the images table and the video to the video table.
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).containsAll(java.util.Arrays.asList(photoA.getPath(), photoB.getPath())));
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).contains(video.getPath()));
    }
}
