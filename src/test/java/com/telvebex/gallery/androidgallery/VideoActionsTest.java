/*
 * Drives the VIDEOS tab of MainActivity under Robolectric on two videos in Movies. Setup switches
 * the pager to the VIDEOS page and long-presses the first cell, so every test begins in selection
 * mode with only x.mp4 selected, as the share test shows. Tests then work the toolbar menu and
 * dialogs and check the files, the media store's video rows, AlbumPrefs' video JSON, the grid, and
 * the fragment's videos list.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.utils.JsonFileWriter;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VIDEOS tab's actions, from the app's start, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class VideoActionsTest {

    MainActivity activity;
    VideoFragment videos;
    File videoX;
    File videoY;

    @Before
    public void startOnTheVideosTab() throws Exception {
        AppHarness.prepareDevice();
        File movies = AppHarness.storageFolder("Movies");
        videoX = AppHarness.writeVideo(movies, "x.mp4", 4000, 10, 10, 1700000000000L);
        videoY = AppHarness.writeVideo(movies, "y.mp4", 6000, 10, 10, 1700000000000L);
        // The scan runs before the start so both videos appear in the media store's video table.
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), movies);
        activity = AppHarness.start().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Looked up after the switch to page 2, the VIDEOS tab.
        videos = AppHarness.fragment(activity, VideoFragment.class);
        // This long press is what puts every test into selection mode with cell 0 selected.
        AppHarness.cell(videos, 0).performLongClick();
        AppHarness.settle();
    }

    @Test
    public void selectAllThenDeleteEmptiesTheTab() {
        // One video was already selected, so select all brings the count to 2.
        AppHarness.clickMenu(activity, R.id.menu_selectall);
        assertEquals("2", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        AppHarness.clickMenu(activity, R.id.menu_delete);
        ((AlertDialog) AppHarness.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();

        assertFalse(videoX.exists());
        assertFalse(videoY.exists());
        // Deleting both videos empties the media store's video table, the stored video JSON and
        // the grid.
        assertEquals(0, AppHarness.mediaStorePaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).size());
        assertEquals(0, AppHarness.storedPaths(AlbumPrefs.getVideoJson(activity)).size());
        assertEquals(0, AppHarness.gridCount(videos));
    }

    @Test
    public void shareSendsTheSelectedVideos() {
        AppHarness.clickMenu(activity, R.id.menu_share);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals("video/*", sent.getType());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertTrue(uris.get(0).getPath().endsWith("/Movies/x.mp4"));
    }

    @Test
    public void hideMovesTheVideoIntoTheHiddenFolder() {
        // Hide acts at once, with no dialog.
        AppHarness.clickMenu(activity, R.id.menu_hide);

        assertFalse(videoX.exists());
        assertTrue(new File(AppConstants.hiddenFolderPath, "x.mp4").exists());
        assertFalse(AppHarness.mediaStorePaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).contains(videoX.getPath()));
        // The same fragment field shows the drop from 2 cells to 1.
        assertEquals(1, AppHarness.gridCount(videos));
        // The hidden map, keyed by file name, records the video's former full path, the same
        // format the photos use.
        HashMap<String, String> hidden = new Gson().fromJson(JsonFileWriter.getString(activity, AppConstants.hiddenPathsKey, ""),
                new TypeToken<HashMap<String, String>>() {}.getType());
        assertEquals(videoX.getPath(), hidden.get("x.mp4"));
    }

    @Test
    public void moveToAnAlbumAddedInThePicker() {
        AppHarness.clickMenu(activity, R.id.menu_album);
        ListView albums = (ListView) AppHarness.dialog().findViewById(R.id.listAlbum);
        AppHarness.dialog().findViewById(R.id.tvAddAlbum).performClick();
        AppHarness.saveAlbumDialog("Clips");
        // Action 0 moves the video into the new Clips album.
        AppHarness.pickAlbum(albums, "Clips", 0);

        File moved = new File(AppHarness.storageFolder("PhotoGallery/Pictures/Clips"), "x.mp4");
        assertTrue(moved.exists());
        assertFalse(videoX.exists());
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).contains(moved.getPath()));
        assertTrue(AppHarness.storedPaths(AlbumPrefs.getVideoJson(activity)).contains(moved.getPath()));
        // The fragment's list now holds the moved path at index 0.
        assertEquals(moved.getPath(), videos.videos.get(0).getPath());
        // After the move the selection is cleared, so cell 0's checkbox is GONE.
        assertEquals(View.GONE, AppHarness.cell(videos, 0).findViewById(R.id.rememberMeCheckBox).getVisibility());
    }

    @Test
    public void aMoveThatCannotWriteTheVideoKeepsIt() {
        AppHarness.clickMenu(activity, R.id.menu_album);
        ListView albums = (ListView) AppHarness.dialog().findViewById(R.id.listAlbum);
        AppHarness.dialog().findViewById(R.id.tvAddAlbum).performClick();
        AppHarness.saveAlbumDialog("Clips");
        // a folder of the video's name in the album: neither rename nor copy can write there
        new File(AppHarness.storageFolder("PhotoGallery/Pictures/Clips"), "x.mp4").mkdir();
        AppHarness.pickAlbum(albums, "Clips", 0);

        // The failed move leaves the source file and its media store row in place.
        assertTrue(videoX.exists());
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).contains(videoX.getPath()));
    }
}
