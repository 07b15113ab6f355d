/*
 * Checks GalleryFileHelper.getAlbums against the photo list and root folders stored through
 * AlbumPrefs. The second test stores photos from two folders and registers one root that holds an
 * empty subfolder and a non-empty one. It expects one album per folder of the stored list, in
 * order of first appearance, followed by the empty folders found under the roots.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.telvebex.gallery.androidgallery.models.Album;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.utils.GalleryFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule that the album picker and the album tab rest on: GalleryFileHelper.getAlbums. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsRuleTest {

    /**
     * Builds a stored photo entry; the status doubles as the rotation the album cover reports, as
     * the Camera assertions show.
     */
    private static PhotoItem photo(String path, int status) {
        PhotoItem item = new PhotoItem();
        item.setPath(path);
        item.setStatus(status);
        return item;
    }

    @Test
    public void nothingStoredGivesNoAlbums() {
        // With no photo list and no root folders stored, the result is an empty list rather than a
        // failure.
        assertEquals(0, new GalleryFileHelper().getAlbums(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void oneAlbumPerPhotoFolderThenTheEmptyAlbumFolders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File camera = AppHarness.storageFolder("DCIM/Camera");
        File root = AppHarness.storageFolder("PhotoGallery/Pictures");
        File trips = AppHarness.storageFolder("PhotoGallery/Pictures/Trips");
        File full = AppHarness.storageFolder("PhotoGallery/Pictures/Full");
        // Only x.jpg is written to disk, so Full is a non-empty folder under the root while Trips
        // stays empty; the Camera photos exist only in the stored list.
        AppHarness.writePhoto(full, "x.jpg", 0, 1700000000000L);
        // Stored order a, x, b puts Camera first even though its second photo comes last, and
        // makes a.jpg, the first Camera entry, its cover.
        List<PhotoItem> stored = Arrays.asList(photo(camera + "/a.jpg", 90), photo(full + "/x.jpg", 0), photo(camera + "/b.jpg", 0));
        AlbumPrefs.setPhotosJson(context, new Gson().toJson(stored));
        List<String> roots = new ArrayList<>();
        roots.add(root.getPath());
        AlbumPrefs.storeFolders(context, new Gson().toJson(roots));

        List<Album> albums = new GalleryFileHelper().getAlbums(context);

        assertEquals(3, albums.size());
        assertEquals("Camera", albums.get(0).getName());
        // b.jpg counts although no file was written for it, so item counts come from the stored
        // list.
        assertEquals(2, albums.get(0).getItemCount());
        assertEquals(camera + "/a.jpg", albums.get(0).getCoverPath());
        assertEquals(90, albums.get(0).getRotation());
        assertEquals("Full", albums.get(1).getName());
        assertEquals(1, albums.get(1).getItemCount());
        // a non-empty folder under the roots is not listed again; the empty one is its own cover
        assertEquals("Trips", albums.get(2).getName());
        assertEquals(trips.getPath(), albums.get(2).getCoverPath());
        assertEquals(0, albums.get(2).getItemCount());
    }
}
