/*
 * Recreates a device start under Robolectric and drives the app from outside. prepareDevice must
 * run first in each test: it resets shared static and file state and registers the MediaStore
 * provider. Tests then write media files, scan them and call start, which launches MainActivity,
 * runs the LoardData service it requests and waits for the tabs. settle and waitFor pump the main
 * looper and the AsyncTask executor, and most UI helpers settle before and after acting so menus,
 * dialogs and grids reflect finished work. writePhoto and writeVideo create small real media files
 * with chosen colours, durations, sizes and modification times.
 */
package com.telvebex.gallery.androidgallery;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.app.Dialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.models.PhotoItem;

import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.servies.LoardData;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mediastore.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part of a start, as a phone does it: storage permission granted, the MediaStore
 * stand-in registered and filled from a folder, MainActivity launched, and each service it starts
 * run. Shared by the start example (StartApp) and the tests.
 */
public class AppHarness {

    /**
     * A fresh device for each test: storage permission granted, no hidden files left by an earlier
     * test (the app keeps the hidden folder's path in a constant), and the MediaStore stand-in.
     */
    public static MediaStoreProvider prepareDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // FileProvider caches its roots in a static map; each test has its own external storage
        try {
            // The field is looked up by name; if it cannot be found, the RuntimeException below
            // makes the test fail at setup rather than later.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // listFiles returns null when the hidden folder does not exist yet, which the loop
        // condition treats as nothing to delete.
        File[] hidden = new File(AppConstants.hiddenFolderPath).listFiles();
        for (int i = 0; hidden != null && i < hidden.length; i++) {
            hidden[i].delete();
        }
        // The grants are made before start is called, so the launched activity finds both
        // permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The provider is registered under the "media" authority, the one MediaStore content URIs
        // use, so the app's MediaStore queries and the tests' scans reach this provider.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A folder on the device's external storage. */
    public static File storageFolder(String relativePath) {
        // mkdirs creates any missing parents and does nothing when the folder exists, so tests can
        // ask for the same folder more than once.
        File folder = new File(Environment.getExternalStorageDirectory(), relativePath);
        folder.mkdirs();
        return folder;
    }

    /** Launches MainActivity (a fresh start: the load flag set) and runs the services it starts until the tabs are built. */
    public static ActivityController<MainActivity> start() {
        // These selection flags are static, so a long-press selection from an earlier test would
        // otherwise carry into this start.
        PhotosFragment.selectionMode = false;
        VideoFragment.selectionMode = false;
        AppConstants.reloadData = true;
        // setup takes the activity through create, start and resume and makes it visible; services
        // it asks for are only recorded, not run, until runStartedServices.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        final MainActivity activity = controller.get();
        // The tabs appear only after LoardData's results reach the activity, so the loop waits for
        // both the pager adapter and the photo tab fragment instead of checking once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                return pager.getAdapter() != null && fragment(activity, PhotosFragment.class) != null;
            }
        });
        // The final settle lets tasks started by the new fragments finish, so the grids are filled
        // when start returns.
        settle();
        return controller;
    }

    /** Runs every service that the app has asked to start since the last call. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Robolectric records startService calls instead of running them; each
        // getNextStartedService call pops one intent, so the loop drains the queue and ends when
        // it is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only LoardData is built and run; intents for any other service are consumed and
            // dropped.
            if (intent.getComponent().getClassName().equals(LoardData.class.getName())) {
                // Runs onCreate, then onStartCommand with flags 0 and start id 1, as on a first
                // start of the service.
                Robolectric.buildService(LoardData.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** Lets background tasks (AsyncTask, Glide) and the main looper run until condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is checked only after the condition fails, so a condition that holds on the
        // last poll still passes.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling the main looper delivers results posted by background threads before each
                // check.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not reached in 10 s");
                }
                // The short sleep gives background threads time to make progress between polls.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the app's AsyncTasks (one serial executor) and the main looper until both are idle, for
     * tasks that start tasks three deep.
     */
    public static void settle() {
        try {
            // Three rounds cover a chain in which a task's result on the main thread starts a
            // second task, whose result starts a third.
            for (int round = 0; round < 3; round++) {
                // Idling first makes sure results already posted, and any tasks they start, are
                // queued ahead of the marker.
                shadowOf(Looper.getMainLooper()).idle();
                FutureTask<Void> marker = new FutureTask<>(new Callable<Void>() {
                    public Void call() {
                        return null;
                    }
                });
                // The executor runs tasks one at a time in order, so the empty marker completes
                // only after every task queued before it; waiting on it therefore waits for those
                // tasks, up to 10 s per round.
                AsyncTask.SERIAL_EXECUTOR.execute(marker);
                marker.get(10, TimeUnit.SECONDS);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The last task's onPostExecute is posted to the main looper, and this idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the toolbar's options menu (a sort item is found inside its submenu). */
    public static void clickMenu(MainActivity activity, int id) {
        // Settling first lets a pending menu rebuild finish, so the item tapped has its current
        // state.
        settle();
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    public static boolean menuItemVisible(MainActivity activity, int id) {
        settle();
        // findItem returns null for an id that is not in the menu, so this throws rather than
        // answering false.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    /** The cell at position in a tab's grid. */
    public static View cell(Fragment tab, int position) {
        RecyclerView grid = (RecyclerView) tab.getView().findViewById(R.id.grid);
        // The view holder is null when the position has not been laid out, so the position must be
        // on screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog on top, as the user sees it. */
    public static Dialog dialog() {
        settle();
        // Settling first makes sure a dialog opened by a queued task is already shown.
        return ShadowDialog.getLatestDialog();
    }

    /** Names the album in the add-album dialog on top and saves it. */
    public static void saveAlbumDialog(String name) {
        Dialog addAlbum = dialog();
        ((EditText) addAlbum.findViewById(R.id.etAlbumName)).setText(name);
        addAlbum.findViewById(R.id.tvSave).performClick();
        // Settling after Save lets any work it queues run before the test checks the result.
        settle();
    }

    /** Picks an album in the picker on top, then Move (0) or Copy (1). */
    public static void pickAlbum(ListView albums, String name, int moveOrCopy) {
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row just to read its name; every
            // row with a matching name is clicked, not only the first.
            if (name.equals(((TextView) albums.getAdapter().getView(i, null, albums).findViewById(R.id.tvAlbum)).getText().toString())) {
                albums.performItemClick(null, i, i);
            }
        }
        // The album click opens the Move or Copy choice as the newest dialog.
        AlertDialog moveCopy = (AlertDialog) dialog();
        moveCopy.getListView().performItemClick(null, moveOrCopy, moveOrCopy);
        settle();
        // A move or copy may request LoardData; running it and settling again brings the tabs up
        // to date.
        runStartedServices();
        settle();
    }

    /** The _data paths of one MediaStore table. */
    public static List<String> mediaStorePaths(Uri table) {
        List<String> paths = new ArrayList<>();
        // Rows come back sorted by _data, so tests can compare paths without relying on insertion
        // order.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(table, new String[]{"_data"}, null, null, "_data");
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    /** The paths of the stored photo (or video) list, in stored order. */
    public static List<String> storedPaths(String json) {
        List<String> paths = new ArrayList<>();
        // The TypeToken keeps the generic element type, so Gson builds PhotoItem objects rather
        // than maps.
        List<PhotoItem> items = new Gson().fromJson(json, new TypeToken<List<PhotoItem>>() {}.getType());
        for (PhotoItem item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }

    public static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first match in the fragment manager's list, and null when none is
            // attached; start's wait relies on that null.
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Items shown in a tab's grid (0 when the grid has no adapter). */
    public static int gridCount(Fragment fragment) {
        RecyclerView grid = (RecyclerView) fragment.getView().findViewById(R.id.grid);
        return grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
    }

    /** A JPEG of one colour, with the given modification time (ms). */
    public static File writePhoto(File folder, String name, int rgb, long modified) throws IOException {
        // Every pixel is set to rgb, but JPEG compression is lossy, so a decoded pixel can differ
        // slightly from rgb, which is why colour checks in the tests use ranges.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(folder, name);
        ImageIO.write(image, "jpg", file);
        // Set after the write, since writing the file updates its modification time.
        file.setLastModified(modified);
        return file;
    }

    /** The boxes of an MP4 that say its length and size: moov with mvhd and one video trak/tkhd. */
    public static File writeVideo(File folder, String name, long durationMs, int width, int height, long modified) throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(mvhd);
        out.writeInt(0); // version 0, flags
        out.writeInt(0); // creation time
        out.writeInt(0); // modification time
        out.writeInt(1000); // timescale
        // With a timescale of 1000 the duration field counts milliseconds; for example, 3725000 is
        // 3725 s.
        out.writeInt((int) durationMs);
        // Zero bytes pad the header after the duration to its full fixed length.
        out.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        out = new DataOutputStream(tkhd);
        // Zero bytes cover every tkhd field before width and height, which end the box.
        out.write(new byte[76]);
        // Width and height are 16.16 fixed-point, so the pixel count goes in the upper 16 bits:
        // 640 is written as 640 << 16.
        out.writeInt(width << 16);
        out.writeInt(height << 16);
        // moov holds mvhd and a trak, which holds tkhd; only these boxes are written, with no
        // media data.
        byte[] moov = box("moov", concat(box("mvhd", mvhd.toByteArray()), box("trak", box("tkhd", tkhd.toByteArray()))));
        File file = new File(folder, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // The ftyp box comes first in the file, with the brand isom.
            stream.write(box("ftyp", "isom".getBytes("US-ASCII")));
            stream.write(moov);
        }
        file.setLastModified(modified);
        return file;
    }

    private static byte[] box(String type, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The size counts the whole box, 4 bytes of size, 4 bytes of type and the content, so an
        // empty box has size 8.
        out.writeInt(content.length + 8);
        // writeBytes writes the low byte of each char, so type must be four ASCII characters.
        out.writeBytes(type);
        out.write(content);
        return bytes.toByteArray();
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] all = new byte[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
