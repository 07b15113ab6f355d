/*
 * Starts the app on two photos and a video and checks the three tabs, their order, that PHOTOS is
 * the page shown first, and that the photo grid lists only the photos, in order.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;

import java.io.File;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsThreeTabsWithThePhotosFirst() throws Exception {
        AppHarness.prepareDevice();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        // The photos get different last arguments, with a.jpg's the smaller one.
        File first = AppHarness.writePhoto(camera, "a.jpg", 0xff0000, 1700000000000L);
        File second = AppHarness.writePhoto(camera, "b.jpg", 0x00ff00, 1700000100000L);
        AppHarness.writeVideo(camera, "c.mp4", 5000, 320, 240, 1700000200000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), camera);

        MainActivity activity = AppHarness.start().get();

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("PHOTOS", tabs.getTabAt(0).getText());
        assertEquals("ALBUM", tabs.getTabAt(1).getText());
        assertEquals("VIDEOS", tabs.getTabAt(2).getText());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        PhotosFragment photos = AppHarness.fragment(activity, PhotosFragment.class);
        // The video is not counted in the PHOTOS grid, so it holds 2 cells.
        assertEquals(2, AppHarness.gridCount(photos));
        // The grid's list puts the first-written photo, a.jpg, before b.jpg.
        assertEquals(first.getPath(), photos.photos.get(0).getPath());
        assertEquals(second.getPath(), photos.photos.get(1).getPath());
    }
}
