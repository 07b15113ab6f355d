/*
 * Copies the top-level files of a folder named by the media system property into DCIM under that
 * folder's name, scans them, and starts the app. It then waits until every laid-out cell of the
 * photo grid holds an image, draws the whole decor view into a bitmap, saves it as a PNG, and
 * prints each tab's item count. Native graphics mode makes the draw produce real pixels. The fixed
 * screen qualifiers set the size of the decor view and so of the picture.
 */
package com.telvebex.gallery.androidgallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.videos.AlbumFragment;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): the app started under Robolectric as a phone would start it, on the
 * photos and videos of the folder given as -Dmedia=FOLDER (copied onto the device's storage under
 * DCIM/). It writes a picture of the screen to target/start-screen.png and prints the tab titles
 * and how many items each tab shows. Run: mvn test -Dtest=StartApp -Dmedia=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHarness.prepareDevice();
        // With no property given, a folder named media in the working directory is used.
        File source = new File(System.getProperty("media", "media"));
        File onDevice = AppHarness.storageFolder("DCIM/" + source.getName());
        // listFiles returns null when the path is not a readable directory, which is the only case
        // refused; an empty folder goes on and shows empty tabs.
        File[] files = source.listFiles();
        if (files == null) {
            throw new IllegalArgumentException("no folder " + source.getAbsolutePath() + " (give one with -Dmedia=FOLDER)");
        }
        for (File file : files) {
            // Subfolders are skipped; only files directly in the folder are copied.
            if (file.isFile()) {
                File copy = new File(onDevice, file.getName());
                // Files.copy without REPLACE_EXISTING throws if the target already exists.
                Files.copy(file.toPath(), copy.toPath());
                // Files.copy without COPY_ATTRIBUTES need not keep the modification time, so it is
                // copied from the source by hand.
                copy.setLastModified(file.lastModified());
            }
        }
        // The scan runs before the start so the app finds the copies in the media store.
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), onDevice);

        MainActivity activity = AppHarness.start().get();
        AppHarness.settle();
        // Glide fills the grid's cells after the tabs are built: draw once the visible ones show their photo
        final RecyclerView grid = (RecyclerView) AppHarness.fragment(activity, PhotosFragment.class).getView().findViewById(R.id.grid);
        // Only laid-out children are checked, so off-screen photos are not waited for, and an
        // empty grid passes at once.
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < grid.getChildCount(); i++) {
                    if (((ImageView) grid.getChildAt(i).findViewById(R.id.ivPhoto)).getDrawable() == null) {
                        return false;
                    }
                }
                return true;
            }
        });

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size under the configured qualifiers.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        ListView albums = (ListView) AppHarness.fragment(activity, AlbumFragment.class).getView().findViewById(R.id.listAlbum);
        // The counts follow the tab order PHOTOS, ALBUM, VIDEOS, because the loop below pairs them
        // with tabs by index.
        int[] counts = {AppHarness.gridCount(AppHarness.fragment(activity, PhotosFragment.class)),
                albums.getAdapter().getCount(),
                AppHarness.gridCount(AppHarness.fragment(activity, VideoFragment.class))};
        System.out.println("Screen: " + png.getAbsolutePath());
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("Tab " + tabs.getTabAt(i).getText() + ": " + counts[i] + " items");
        }
    }
}
