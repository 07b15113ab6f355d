/*
 * Tests the full-screen viewer that a tap on a PHOTOS or VIDEOS cell opens. Robolectric records
 * started activities instead of launching them, so a helper takes the recorded intent and builds
 * ImageSlidingActivity from it by hand. Tests then check which page the viewer opens at, a swipe,
 * the bars toggled by a tap, and the intent that plays a video.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.telvebex.gallery.androidgallery.activities.ImageSlidingActivity;
import com.telvebex.gallery.androidgallery.activities.MainActivity;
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

/** The full-screen viewer, opened by a tap in the PHOTOS or VIDEOS tab. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    MainActivity activity;

    @Before
    public void startWithPhotosAndAVideo() throws Exception {
        AppHarness.prepareDevice();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        AppHarness.writePhoto(camera, "a.jpg", 0xff0000, 1700000000000L);
        AppHarness.writePhoto(camera, "b.jpg", 0x00ff00, 1700000000000L);
        AppHarness.writePhoto(camera, "c.jpg", 0x0000ff, 1700000000000L);
        AppHarness.writeVideo(camera, "v.mp4", 2000, 10, 10, 1700000000000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), camera);
        activity = AppHarness.start().get();
    }

    /** Taps a cell of a tab and opens the viewer with the intent that the tap sent. */
    private ViewPager openViewer(android.support.v4.app.Fragment tab, int position) {
        // Outside selection mode, a tap opens the viewer instead of selecting the cell.
        AppHarness.cell(tab, position).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageSlidingActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the recorded intent, so the viewer gets the extras the tap sent, including
        // which item to open.
        ImageSlidingActivity viewer = Robolectric.buildActivity(ImageSlidingActivity.class, opened).setup().get();
        AppHarness.settle();
        // The viewer's own pager shares the R.id.pager id with MainActivity's.
        return (ViewPager) viewer.findViewById(R.id.pager);
    }

    @Test
    public void aTappedPhotoOpensAtItAndASwipeShowsTheNext() {
        ViewPager pager = openViewer(AppHarness.fragment(activity, PhotosFragment.class), 1);
        // The viewer holds only the 3 photos and opens at the tapped position, 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // An arrow scroll takes the place of a swipe and moves to the next page, 2.
        pager.arrowScroll(View.FOCUS_RIGHT);
        AppHarness.settle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aTapOnAPhotoHidesAndShowsTheBars() {
        ViewPager pager = openViewer(AppHarness.fragment(activity, PhotosFragment.class), 0);
        View photo = pager.getChildAt(0).findViewById(R.id.ivPhoto);
        // The play icon stays hidden on a photo page.
        assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.ivVideoPlay).getVisibility());

        // The first tap hides both static bars on ImageSlidingActivity, and a second tap shows
        // them again.
        photo.performClick();
        assertEquals(View.GONE, ImageSlidingActivity.topBar.getVisibility());
        assertEquals(View.GONE, ImageSlidingActivity.bottomBar.getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, ImageSlidingActivity.topBar.getVisibility());
        assertEquals(View.VISIBLE, ImageSlidingActivity.bottomBar.getVisibility());
    }

    @Test
    public void aTapOnAVideoPagePlaysItInAVideoPlayer() {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Cell 0 is v.mp4, the only video.
        ViewPager pager = openViewer(AppHarness.fragment(activity, VideoFragment.class), 0);
        View page = pager.getChildAt(0);
        // On a video page the play icon is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ivVideoPlay).getVisibility());

        // A tap on a video page's image starts a player rather than toggling the bars.
        page.findViewById(R.id.ivPhoto).performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.telvebex.gallery.androidgallery.provider", play.getData().getAuthority());
        assertTrue(play.getData().getPath().endsWith("/DCIM/Camera/v.mp4"));
        // The read-permission flag lets the player open the provider URI, which is not a file
        // path.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
