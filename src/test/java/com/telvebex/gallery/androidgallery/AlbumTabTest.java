/*
 * Robolectric tests that set up a device with photos in two folders, let MediaStoreProvider index
 * them, start MainActivity and inspect the album tab's ListView. Rows are read by asking the
 * adapter for a view and joining its name and count text. The checks cover the row count and text,
 * the photos a tapped album hands to the viewer, and whether hiding a photo from the photos tab
 * updates the album counts.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.telvebex.gallery.androidgallery.activities.ImageSlidingActivity;
import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.videos.AlbumFragment;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;

import java.io.File;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ALBUM tab: one row per folder with its count; a tap opens the viewer on that album. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTabTest {

    MainActivity activity;
    ListView albums;

    @Before
    public void startWithTwoFolders() throws Exception {
        AppHarness.prepareDevice();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        File screens = AppHarness.storageFolder("Pictures/Screens");
        AppHarness.writePhoto(camera, "a.jpg", 0xff0000, 1700000000000L);
        AppHarness.writePhoto(camera, "b.jpg", 0x00ff00, 1700000000000L);
        AppHarness.writePhoto(screens, "s.jpg", 0x0000ff, 1700000000000L);
        // Indexing the storage root puts all three files into MediaStore before MainActivity
        // starts and loads its lists.
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), AppHarness.storageFolder(""));
        activity = AppHarness.start().get();
        // The list comes from the AlbumFragment inside the running activity, not from a standalone
        // fragment.
        albums = (ListView) AppHarness.fragment(activity, AlbumFragment.class).getView().findViewById(R.id.listAlbum);
    }

    private String row(int position) {
        // Passing null as convertView makes the adapter inflate a fresh row.
        android.view.View row = albums.getAdapter().getView(position, null, albums);
        return ((TextView) row.findViewById(R.id.tvAlbum)).getText() + " " + ((TextView) row.findViewById(R.id.tvAlbumCount)).getText();
    }

    @Test
    public void listsEachFolderWithItsCount() {
        assertEquals(2, albums.getAdapter().getCount());
        String both = row(0) + ", " + row(1);
        // The test does not fix the row order, so both orders are accepted; the count text is the
        // folder's photo count in brackets.
        assertEquals(true, both.equals("Camera (2), Screens (1)") || both.equals("Screens (1), Camera (2)"));
    }

    @Test
    public void aTapOpensTheViewerOnThatAlbumsPhotos() {
        // Finds the Screens row wherever it landed.
        int screens = row(0).startsWith("Screens") ? 0 : 1;
        // A null view is enough, because the click handler uses only the position.
        albums.performItemClick(null, screens, screens);

        // Robolectric records the started intent instead of launching it, so the test builds the
        // viewer from it.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), opened.getComponent().getClassName());
        // Building the viewer in the same process works because openAlbum stored its list in
        // ImageSlidingActivity's static field.
        ImageSlidingActivity viewer = Robolectric.buildActivity(ImageSlidingActivity.class, opened).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        // Screens holds one photo, so the pager has exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void hidingAPhotoReloadsTheCounts() {
        // The assert below needs the first cell to be one of the two Camera photos; hiding s.jpg
        // would remove the Screens row instead.
        AppHarness.cell(AppHarness.fragment(activity, PhotosFragment.class), 0).performLongClick();
        AppHarness.clickMenu(activity, R.id.menu_hide);

        // Read after the hide, so the rows reflect the reloaded lists, with Camera dropping from 2
        // to 1.
        String both = row(0) + ", " + row(1);
        assertEquals(true, both.contains("Camera (1)") && both.contains("Screens (1)"));
    }
}
