/*
 * Checks that LoardData copies MediaStore rows into the stored photo list and into the photo and
 * video tabs, and that each sort item of the options menu reorders those lists. Each test writes
 * files and scans them into the provider. Some tests then edit rows through the content resolver
 * to set orientation or date added. Only after that do they start the app, so LoardData reads the
 * edited rows. Orders are compared as lists of titles.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.videos.AlbumFragment;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LoardData builds the tabs from MediaStore; the sort orders of the options menu. */
@RunWith(RobolectricTestRunner.class)
public class LoadAndSortTest {

    /**
     * Titles are the file names without extension, so b.jpg gives b, as the expected lists show.
     */
    private static List<String> titles(List<PhotoItem> items) {
        List<String> titles = new ArrayList<>();
        for (PhotoItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    @Test
    public void loardDataStoresMediaStoreAndFillsPhotoAndVideoTabs() throws Exception {
        AppHarness.prepareDevice();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        File turned = AppHarness.writePhoto(camera, "turned.jpg", 0x808080, 1700000000000L);
        // 3725000 ms is 3725 s, that is 1 h, 2 min and 5 s, which gives the duration text expected
        // below.
        AppHarness.writeVideo(camera, "clip.mp4", 3725000, 640, 480, 1700000000000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), camera);
        ContentValues rotated = new ContentValues();
        rotated.put("orientation", 90);
        // The row is edited after the scan and before start, so LoardData reads orientation 90
        // from MediaStore rather than from the file.
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                rotated, "_data=?", new String[]{turned.getPath()});

        MainActivity activity = AppHarness.start().get();

        // Only the photo is in the stored photo list; the video is not stored there.
        List<PhotoItem> storedPhotos = new Gson().fromJson(AlbumPrefs.getPhotosJson(activity), new TypeToken<List<PhotoItem>>() {}.getType());
        assertEquals(1, storedPhotos.size());
        assertEquals("0", storedPhotos.get(0).getMediaType());
        // The orientation column ends up as the item's status.
        assertEquals(90, storedPhotos.get(0).getStatus());
        assertEquals(1, AppHarness.gridCount(AppHarness.fragment(activity, PhotosFragment.class)));
        VideoFragment videos = AppHarness.fragment(activity, VideoFragment.class);
        assertEquals(1, AppHarness.gridCount(videos));
        assertEquals("1", videos.videos.get(0).getMediaType());
        assertEquals("640x480", videos.videos.get(0).getResolution());
        // The duration text has no zero padding: 1 h, 2 min, 5 s gives 1:2:5.
        assertEquals("1:2:5", videos.videos.get(0).getDurationText());
    }

    @Test
    public void aSortChosenInTheMenuReordersBothTabs() throws Exception {
        AppHarness.prepareDevice();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        // The modification times make b the newest photo, then c, then a; for videos, x is newer
        // than y.
        AppHarness.writePhoto(camera, "b.jpg", 0, 1700000300000L);
        AppHarness.writePhoto(camera, "a.jpg", 0, 1700000100000L);
        AppHarness.writePhoto(camera, "c.jpg", 0, 1700000200000L);
        AppHarness.writeVideo(camera, "y.mp4", 1000, 10, 10, 1700000100000L);
        AppHarness.writeVideo(camera, "x.mp4", 1000, 10, 10, 1700000300000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), camera);
        // Date added is set in this order, b at +0 s, a at +1 s, c at +2 s, so the added order
        // differs from both the name order and the modification order.
        String[] addedOrder = {"b", "a", "c"};
        for (int i = 0; i < addedOrder.length; i++) {
            ContentValues added = new ContentValues();
            added.put(MediaStore.Images.Media.DATE_ADDED, 1700000000 + i);
            RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    added, "title=?", new String[]{addedOrder[i]});
        }
        MainActivity activity = AppHarness.start().get();
        PhotosFragment photos = AppHarness.fragment(activity, PhotosFragment.class);
        VideoFragment videos = AppHarness.fragment(activity, VideoFragment.class);
        // The starting order is by name, ascending.
        assertEquals("[a, b, c]", titles(photos.photos).toString());

        AppHarness.clickMenu(activity, R.id.sort_desc);
        // The same menu choice also reorders the video tab by name, descending.
        assertEquals("[c, b, a]", titles(photos.photos).toString());
        assertEquals("[y, x]", titles(videos.videos).toString());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sort_desc).isChecked());

        AppHarness.clickMenu(activity, R.id.sort_newest_created);
        // Newest modification time first: b, c, a for photos and x, y for videos.
        assertEquals("[b, c, a]", titles(photos.photos).toString());
        assertEquals("[x, y]", titles(videos.videos).toString());
        // the date taken (milliseconds) shown with this order
        assertTrue(photos.photos.get(0).getDateTaken().contains("November 2023"));
        assertTrue(videos.videos.get(0).getDateTaken().contains("November 2023"));
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sort_newest_created).isChecked());

        AppHarness.clickMenu(activity, R.id.sort_newest_added);
        // Newest added first gives c (+2), a (+1), b (+0); oldest added reverses it.
        assertEquals("[c, a, b]", titles(photos.photos).toString());
        AppHarness.clickMenu(activity, R.id.sort_oldest_added);
        assertEquals("[a, c, b]", titles(photos.photos).toString());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.sort_oldest_added).isChecked());
    }

    @Test
    public void withNoMediaEachTabShowsItsEmptyImage() {
        AppHarness.prepareDevice();
        MainActivity activity = AppHarness.start().get();

        // With nothing scanned, every tab shows its noitem view, including the album tab.
        assertEquals(View.VISIBLE, AppHarness.fragment(activity, PhotosFragment.class).getView().findViewById(R.id.noitem).getVisibility());
        assertEquals(View.VISIBLE, AppHarness.fragment(activity, AlbumFragment.class).getView().findViewById(R.id.noitem).getVisibility());
        assertEquals(View.VISIBLE, AppHarness.fragment(activity, VideoFragment.class).getView().findViewById(R.id.noitem).getVisibility());
    }
}
