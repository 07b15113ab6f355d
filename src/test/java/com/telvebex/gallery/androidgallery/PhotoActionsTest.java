/*
 * Drives the PHOTOS tab of MainActivity under Robolectric. Before each test, three photos and one
 * video are written to DCIM/Camera and scanned into the media store. Each test enters selection
 * mode with a long press, then works the toolbar menu and its dialogs. It checks the result in
 * four places: the files on storage, the media store's image rows, the paths in AlbumPrefs' photos
 * JSON, and the grid's cell count. The helpers follow every click with AppHarness.settle, so the
 * asserts see the state after the posted work has run. PhotosFragment.selectionMode is static, so
 * the tests read it from the class.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.utils.JsonFileWriter;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The PHOTOS tab's actions, from the app's start, through long presses, taps, the menu and the dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActionsTest {

    /**
     * Started fresh for each test by the setup method, so no selection or album carries over from
     * one test to the next.
     */
    MainActivity activity;
    PhotosFragment photos;
    Toolbar toolbar;
    File camera;
    /**
     * The file behind cell 0: the share test shows that cell 0 is a.jpg and cell 2 is c.jpg, so
     * every test that acts on cell 0 checks this file.
     */
    File photoA;

    @Before
    public void startWithThreePhotosAndAVideo() throws Exception {
        AppHarness.prepareDevice();
        camera = AppHarness.storageFolder("DCIM/Camera");
        // All three photos get the same last argument, so the tests rely only on the a, b, c order
        // at cells 0, 1, 2 that the share test confirms.
        photoA = AppHarness.writePhoto(camera, "a.jpg", 0xff0000, 1700000000000L);
        AppHarness.writePhoto(camera, "b.jpg", 0x00ff00, 1700000000000L);
        AppHarness.writePhoto(camera, "c.jpg", 0x0000ff, 1700000000000L);
        AppHarness.writeVideo(camera, "v.mp4", 2000, 10, 10, 1700000000000L);
        // The scan runs before the activity starts, so the app finds all four files in the media
        // store; the video goes to the VIDEOS tab, which is why the PHOTOS grid starts at 3 cells.
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), camera);
        activity = AppHarness.start().get();
        // Held in a field for the whole test; the move test looks it up again after the move's
        // reload.
        photos = AppHarness.fragment(activity, PhotosFragment.class);
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    }

    /**
     * Outside selection mode a long press enters it with this cell selected; settle lets the
     * toolbar title and menu catch up before the asserts.
     */
    private void longPress(int position) {
        AppHarness.cell(photos, position).performLongClick();
        AppHarness.settle();
    }

    /**
     * In selection mode a tap toggles the cell's selection; outside it, a tap opens the viewer
     * instead, as ViewerTest shows.
     */
    private void tap(int position) {
        AppHarness.cell(photos, position).performClick();
        AppHarness.settle();
    }

    /**
     * In selection mode the toolbar title carries the selected count, such as "1" or "2", and
     * otherwise reads "Photo Gallery".
     */
    private String title() {
        return toolbar.getTitle().toString();
    }

    /**
     * Albums are folders under PhotoGallery/Pictures on storage, so moved or copied files are
     * expected at this folder plus the file name.
     */
    private File albumFolder(String name) {
        return new File(AppHarness.storageFolder("PhotoGallery/Pictures"), name);
    }

    @Test
    public void selectionModeFollowsLongPressTapsSelectAllAndBack() {
        // One long press: the count is 1, delete is offered, and sort is hidden while selecting.
        longPress(0);
        assertTrue(PhotosFragment.selectionMode);
        assertEquals("1", title());
        assertTrue(AppHarness.menuItemVisible(activity, R.id.menu_delete));
        assertFalse(AppHarness.menuItemVisible(activity, R.id.menu_sort));
        tap(1);
        assertEquals("2", title());
        // Unselecting cells 0 and 1 leaves zero selected, which ends selection mode on its own and
        // restores the app title.
        tap(0);
        tap(1);
        assertFalse(PhotosFragment.selectionMode);
        assertEquals("Photo Gallery", title());

        longPress(2);
        // Select all from one selected cell marks all 3 cells.
        AppHarness.clickMenu(activity, R.id.menu_selectall);
        assertEquals("3", title());
        // Cell 1 was never touched in this round, so its visible checkbox shows that select all
        // marks every cell's view.
        assertEquals(View.VISIBLE, AppHarness.cell(photos, 1).findViewById(R.id.rememberMeCheckBox).getVisibility());
        // Choosing select all again with everything selected clears the whole selection and leaves
        // selection mode, and the checkboxes go back to GONE.
        AppHarness.clickMenu(activity, R.id.menu_selectall);
        assertEquals("Photo Gallery", title());
        assertEquals(View.GONE, AppHarness.cell(photos, 1).findViewById(R.id.rememberMeCheckBox).getVisibility());

        longPress(0);
        // Back while selecting only leaves selection mode; the activity stays open.
        activity.onBackPressed();
        AppHarness.settle();
        assertFalse(PhotosFragment.selectionMode);
        assertEquals("Photo Gallery", title());
    }

    @Test
    public void deleteWithYesRemovesTheFileEverywhere() {
        longPress(0);
        // Delete asks first; AppHarness.dialog returns the shown dialog, cast to the support
        // AlertDialog to reach its buttons.
        AppHarness.clickMenu(activity, R.id.menu_delete);
        ((AlertDialog) AppHarness.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();

        // Yes removes the photo from disk, from the media store and from the stored photos JSON,
        // and the grid drops from 3 cells to 2.
        assertFalse(photoA.exists());
        assertFalse(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(photoA.getPath()));
        assertFalse(AppHarness.storedPaths(AlbumPrefs.getPhotosJson(activity)).contains(photoA.getPath()));
        assertEquals(2, AppHarness.gridCount(photos));
        assertEquals("Photos deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteWithNoKeepsTheFile() {
        longPress(0);
        AppHarness.clickMenu(activity, R.id.menu_delete);
        ((AlertDialog) AppHarness.dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.settle();

        // No leaves the file in place and the grid at 3 cells.
        assertTrue(photoA.exists());
        assertEquals(3, AppHarness.gridCount(photos));
    }

    @Test
    public void anActionWithNoPhotoSelectedAsksForOne() {
        // a video selected, then back on the PHOTOS tab: the selection menu shows, no photo is selected
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Index 2 is the VIDEOS tab; long-pressing a video there raises the selection menu that
        // the PHOTOS tab then shows.
        pager.setCurrentItem(2);
        AppHarness.cell(AppHarness.fragment(activity, VideoFragment.class), 0).performLongClick();
        pager.setCurrentItem(0);
        AppHarness.clickMenu(activity, R.id.menu_delete);

        // With no photo selected, delete only shows this toast, and photoA stays on disk.
        assertEquals("Please select at least one photo first!..", ShadowToast.getTextOfLatestToast());
        assertTrue(photoA.exists());
    }

    @Test
    public void shareSendsOneProviderUriPerSelectedPhoto() {
        longPress(0);
        // Cell 1 is skipped, so only a.jpg and c.jpg are shared.
        tap(2);
        AppHarness.clickMenu(activity, R.id.menu_share);

        // Robolectric records the started intent instead of launching anything, and the shadow
        // hands it back.
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // Each photo is shared through a content URI of the app's provider rather than a file
        // path, one per selected photo, in grid order: a first, then c.
        assertEquals("com.telvebex.gallery.androidgallery.provider", uris.get(0).getAuthority());
        assertTrue(uris.get(0).getPath().endsWith("/DCIM/Camera/a.jpg"));
        assertTrue(uris.get(1).getPath().endsWith("/DCIM/Camera/c.jpg"));
    }

    @Test
    public void hideMovesThePhotoIntoTheHiddenFolderAndRemembersWhereFrom() {
        longPress(0);
        // Hide acts at once, with no confirm dialog, and the asserts follow without a settle.
        AppHarness.clickMenu(activity, R.id.menu_hide);

        assertFalse(photoA.exists());
        // The photo keeps its name inside AppConstants.hiddenFolderPath.
        assertTrue(new File(AppConstants.hiddenFolderPath, "a.jpg").exists());
        assertFalse(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(photoA.getPath()));
        assertFalse(AppHarness.storedPaths(AlbumPrefs.getPhotosJson(activity)).contains(photoA.getPath()));
        assertEquals(2, AppHarness.gridCount(photos));
        // The hidden-paths entry is a JSON map from file name to the file's former full path, read
        // with an empty-string default.
        HashMap<String, String> hidden = new Gson().fromJson(JsonFileWriter.getString(activity, AppConstants.hiddenPathsKey, ""),
                new TypeToken<HashMap<String, String>>() {}.getType());
        assertEquals(photoA.getPath(), hidden.get("a.jpg"));
    }

    @Test
    public void moveToAnAlbumAddedInThePicker() {
        longPress(0);
        AppHarness.clickMenu(activity, R.id.menu_album);
        ListView albums = (ListView) AppHarness.dialog().findViewById(R.id.listAlbum);
        // Before any album is added, the picker lists one entry.
        assertEquals(1, albums.getAdapter().getCount());
        AppHarness.dialog().findViewById(R.id.tvAddAlbum).performClick();
        AppHarness.saveAlbumDialog("Trips");
        // Saving "Trips" from inside the picker adds it to the same list, whose adapter now counts
        // 2.
        assertEquals(2, albums.getAdapter().getCount());

        // The last argument picks the action: 0 moves, as here, while the copy test passes 1 and
        // keeps the source.
        AppHarness.pickAlbum(albums, "Trips", 0);

        File moved = new File(albumFolder("Trips"), "a.jpg");
        assertTrue(moved.exists());
        assertFalse(photoA.exists());
        // The media store loses the old path and gains the new one, so the photo is still shown,
        // now from its album path.
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(moved.getPath()));
        assertFalse(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(photoA.getPath()));
        // Looked up again so the count is read from the PHOTOS fragment the activity holds after
        // the move's reload, not the one captured in setup.
        photos = AppHarness.fragment(activity, PhotosFragment.class);
        // Still 3 cells, because the photo was moved, not removed.
        assertEquals(3, AppHarness.gridCount(photos));
        assertTrue(AppHarness.storedPaths(AlbumPrefs.getPhotosJson(activity)).contains(moved.getPath()));
        // the reload that the move starts closes the progress dialog it opens
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown.isShowing());
        }
    }

    @Test
    public void aMoveThatCannotWriteThePhotoKeepsIt() {
        longPress(0);
        AppHarness.clickMenu(activity, R.id.menu_album);
        ListView albums = (ListView) AppHarness.dialog().findViewById(R.id.listAlbum);
        AppHarness.dialog().findViewById(R.id.tvAddAlbum).performClick();
        AppHarness.saveAlbumDialog("Trips");
        // a folder of the photo's name in the album: neither rename nor copy can write there
        new File(albumFolder("Trips"), "a.jpg").mkdir();
        AppHarness.pickAlbum(albums, "Trips", 0);

        // The failed move changes nothing: the source file and its media store row both remain.
        assertTrue(photoA.exists());
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(photoA.getPath()));
    }

    @Test
    public void copyToAnAlbumAddedFromTheToolbar() {
        // The toolbar's add-folder action opens the same add-album dialog the picker uses; saving
        // creates the folder and shows a toast.
        AppHarness.clickMenu(activity, R.id.action_add_folder);
        AppHarness.saveAlbumDialog("Party");
        assertTrue(albumFolder("Party").isDirectory());
        assertEquals("New album Party created.", ShadowToast.getTextOfLatestToast());

        longPress(1);
        AppHarness.clickMenu(activity, R.id.menu_album);
        // Action 1 copies the photo, so b.jpg ends up in both folders.
        AppHarness.pickAlbum((ListView) AppHarness.dialog().findViewById(R.id.listAlbum), "Party", 1);

        File copy = new File(albumFolder("Party"), "b.jpg");
        assertTrue(copy.exists());
        assertTrue(new File(camera, "b.jpg").exists());
        assertTrue(AppHarness.mediaStorePaths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(copy.getPath()));
        // The copy is a new media store row, so the PHOTOS grid grows from 3 cells to 4.
        assertEquals(4, AppHarness.gridCount(AppHarness.fragment(activity, PhotosFragment.class)));
    }

    @Test
    public void addAlbumFromTheToolbarRefusesAnEmptyNameAndSaysWhenItFails() throws Exception {
        AppHarness.clickMenu(activity, R.id.action_add_folder);
        Dialog addAlbum = AppHarness.dialog();
        // Saving with an empty name sets an error on the name field and leaves the dialog open for
        // another try.
        addAlbum.findViewById(R.id.tvSave).performClick();

        assertEquals("Enter album name.", ((EditText) addAlbum.findViewById(R.id.etAlbumName)).getError().toString());
        assertTrue(addAlbum.isShowing());

        // a file where the albums' folder should be
        new File(AppHarness.storageFolder(""), "PhotoGallery").createNewFile();
        AppHarness.saveAlbumDialog("Party");
        assertEquals("Album is not created", ShadowToast.getTextOfLatestToast());
    }
}
