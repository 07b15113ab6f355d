/*
 * Shows videos from a JSON list kept in AlbumPrefs in a grid, and lets the user select them to
 * delete, share, hide, move or copy, keeping files, MediaStore rows and that list in step.
 * onCreateView checks the storage permission, then initViews starts LoadVideosTask, which parses
 * the stored list, sorts it by the "param_valid_sort" preference, formats dates and durations and
 * hands the result to VideoAdapter on the main thread. Selection lives in a SparseBooleanArray
 * shared by the fragment and the adapter, plus the static selectionMode flag that
 * onPrepareOptionsMenu reads together with PhotosFragment's flag. DeleteVideosTask, HideVideosTask
 * and MoveVideosTask change files, MediaStore rows and the stored list in the background, then
 * refresh the grid through removeFromList or reloadVideos. Thumbnails are made by ThumbnailTask
 * and kept in a weak, synchronized map keyed by file path.
 */
package com.telvebex.gallery.androidgallery.videos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.activities.ImageSlidingActivity;
import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.adapters.AlbumAdapter;
import com.telvebex.gallery.androidgallery.models.Album;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.utils.GalleryFileHelper;
import com.telvebex.gallery.androidgallery.utils.GridSpacingDecoration;
import com.telvebex.gallery.androidgallery.utils.JsonFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The annotation turns off the lint check that rejects fragments with a constructor taking
 * arguments, as VideoFragment(Activity) has.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment {

    /**
     * Inflated once in onCreateView; initViews and reloadVideos find their views through it, so
     * both must run after onCreateView.
     */
    View rootView;
    RecyclerView recyclerView;
    ImageView emptyView;
    GridLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * Indexed by Calendar.MONTH, which counts from 0; the formatters add 1 and then subtract it
     * again, so a Calendar month of 2 reads MONTH_NAMES[2], "March".
     */
    String[] MONTH_NAMES = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

    /**
     * Built once when the class loads, from the external storage root, so the folder sits at
     * "<root>/.PhotoGallery1/"; createHiddenDir makes it on demand.
     */
    public static final String HIDDEN_DIR = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1" + "/";
    /**
     * Holds the newest LoadVideosTask so onDestroy can cancel it; initViews and reloadVideos
     * replace it without cancelling the task it held before.
     */
    public LoadVideosTask loadTask;
    /**
     * Filled by LoadVideosTask on a worker thread and passed as the same object to VideoAdapter
     * and to ImageSlidingActivity.setVideos; removeFromList edits this list in place, so a bound
     * adapter sees the removals.
     */
    public ArrayList<PhotoItem> videos;
    /**
     * Rebuilt by showAlbumPicker and by the add-album save from GalleryFileHelper.getAlbums;
     * moveOrCopyTo indexes it with the clicked picker row, which works because the picker's
     * adapter is given this same list.
     */
    public ArrayList<Album> albums;
    /**
     * Static, so it is shared by every VideoFragment instance; the adapter's click handlers turn
     * it on and off, and onPrepareOptionsMenu reads it to pick the menu items.
     */
    public static boolean selectionMode = false;
    private VideoAdapter videoAdapter;
    Activity activity;
    ListView albumList;
    AlbumAdapter albumAdapter;
    /**
     * Destination folder read by MoveVideosTask. moveOrCopyTo and the add-album save set it; when
     * the chosen folder is a directory that already holds files, neither assigns it and the value
     * from the last assignment stays.
     */
    String targetDir;
    /**
     * The same array object reaches the adapter through applySelection and LoadVideosTask, so
     * toggles made in the adapter also show here until one side replaces its array.
     */
    SparseBooleanArray selectedItems;
    /**
     * Tracks only the select-all toggle of toggleSelectionMode; item taps change selectionMode but
     * leave this flag as it is.
     */
    boolean selectionActive = false;
    /**
     * Shared by DeleteVideosTask and MoveVideosTask, each of which creates a new dialog in
     * onPreExecute; HideVideosTask declares its own field of the same name.
     */
    ProgressDialog progressDialog = null;
    /**
     * Keys are file paths. A WeakHashMap drops an entry once its key string is no longer strongly
     * reachable, and the synchronized wrapper is there because ThumbnailTask writes from a worker
     * thread while onBindViewHolder reads on the main thread. A null value means a thumbnail was
     * requested and not yet stored.
     */
    Map<String, Bitmap> thumbnailCache = Collections.synchronizedMap(new WeakHashMap<String, Bitmap>());
    /**
     * The anonymous TypeToken subclass keeps the generic type List<PhotoItem>, so gson.fromJson
     * builds PhotoItem objects instead of generic maps.
     */
    Type videoListType = new TypeToken<List<PhotoItem>>() {
    }.getType();
    Gson gson = new Gson();
    /**
     * True after initViews and false after reloadVideos; LoadVideosTask shows and hides
     * progressBar only while it is true, so a reload runs without the spinner.
     */
    boolean loaded = false;

    /**
     * The framework re-creates fragments through a public constructor with no arguments, which is
     * why this one exists next to the Activity one.
     */
    public VideoFragment() {
    }

    public VideoFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any Activity given to the constructor; the cast needs the host to be an
        // Activity, and other methods further cast it to MainActivity.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photos, container, false);

        // initViews only runs here when the write permission is already granted; otherwise
        // checkStoragePermission has just sent the request and the grid is not set up.
        if (checkStoragePermission()) initViews();

        // setHasOptionsMenu makes onPrepareOptionsMenu run for this fragment, and
        // invalidateOptionsMenu asks for the menu to be rebuilt with the current selection state.
        setHasOptionsMenu(true);
        activity.invalidateOptionsMenu();
        return rootView;
    }

    /**
     * Sets up the grid the first time: marks loaded so the loader shows the spinner, ends any
     * selection, reads the span count and starts LoadVideosTask.
     */
    public void initViews() {
        loaded = true;
        selectionMode = false;
        emptyView = (ImageView) rootView.findViewById(R.id.noitem);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        AppConstants.removeKey(activity, "param_valid_column");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid);
        // Column count from the "gridnumber" entry, 2 when none is stored.
        int spanCount = JsonFileWriter.getInt(getContext(), "gridnumber", 2);
        layoutManager = new GridLayoutManager(activity, spanCount);
        // Added only here; reloadVideos skips it because every addItemDecoration call stacks
        // another spacing decoration on the list.
        recyclerView.addItemDecoration(new GridSpacingDecoration(activity));
        recyclerView.setLayoutManager(layoutManager);
        loadTask = new LoadVideosTask();
        loadTask.execute();
    }

    /**
     * Reloads after a delete, move or copy: the span count is read again so a changed grid setting
     * takes effect, a new layout manager is set, and the load runs with loaded false, so no
     * spinner. It depends on initViews having run, since emptyView and the item decoration come
     * only from there.
     */
    public void reloadVideos() {
        loaded = false;
        selectionMode = false;
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.grid);

        int spanCount = JsonFileWriter.getInt(getContext(), "gridnumber", 2);

        layoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        loadTask = new LoadVideosTask();
        loadTask.execute();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Selection actions show when either the photos or the videos fragment is selecting, and
        // sort, settings and add-folder show otherwise; each of the eight ids must be in the menu,
        // because findItem returns null for a missing id.
        if (PhotosFragment.selectionMode || VideoFragment.selectionMode) {
            menu.findItem(R.id.menu_hide).setVisible(true);
            menu.findItem(R.id.menu_delete).setVisible(true);
            menu.findItem(R.id.menu_album).setVisible(true);
            menu.findItem(R.id.menu_selectall).setVisible(true);
            menu.findItem(R.id.menu_share).setVisible(true);
            menu.findItem(R.id.menu_sort).setVisible(false);
            menu.findItem(R.id.menu_setting).setVisible(false);
            menu.findItem(R.id.action_add_folder).setVisible(false);
        } else {
            menu.findItem(R.id.menu_hide).setVisible(false);
            menu.findItem(R.id.menu_delete).setVisible(false);
            menu.findItem(R.id.menu_album).setVisible(false);
            menu.findItem(R.id.menu_selectall).setVisible(false);
            menu.findItem(R.id.menu_share).setVisible(false);
            menu.findItem(R.id.menu_sort).setVisible(true);
            menu.findItem(R.id.menu_setting).setVisible(true);
            menu.findItem(R.id.action_add_folder).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * getSelectedVideos returns copies holding only path and duration. videoAdapter is set only
     * when a load finds at least one video, so this and the other selection actions need a loaded,
     * non-empty grid.
     */
    public void deleteSelected() {
        ArrayList<PhotoItem> selectedVideos = videoAdapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {
            confirmDelete(selectedVideos);
        } else {
            Toast.makeText(activity, "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareSelected() {
        ArrayList<PhotoItem> selectedVideos = videoAdapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {
            shareVideos(selectedVideos);
        } else {
            Toast.makeText(activity, "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The hidden folder is created before the selection is checked, so it is made even when
     * nothing is selected.
     */
    public void hideSelected() {
        ArrayList<PhotoItem> selectedVideos = videoAdapter.getSelectedVideos();
        createHiddenDir();
        if (selectedVideos.size() > 0) {
            new HideVideosTask(selectedVideos).execute();
        } else {
            Toast.makeText(activity, "Please select at least one Video first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Flips between all and none: turning on builds an array with every position true, turning off
     * installs an empty one. The title shows the count, so with 12 videos it reads "12" after
     * select-all and "0" after clearing.
     */
    public void toggleSelectionMode() {
        if (selectionActive) {
            selectionActive = false;
            selectionMode = false;
            selectedItems = new SparseBooleanArray();
            applySelection();
            ((MainActivity) activity).setTitleAndReset(selectedItems.size() + "");
        } else {
            selectionActive = true;
            selectionMode = true;
            selectedItems = videoAdapter.selectAll();
            ((MainActivity) activity).setTitleAndReset(selectedItems.size() + "");
            applySelection();
        }
    }

    /**
     * mkdirs also creates missing parent folders; an existing folder is left as it is and only
     * logged.
     */
    public void createHiddenDir() {
        File file = new File(HIDDEN_DIR);
        boolean exists = (file.exists() && file.isDirectory());
        if (!exists) {
            try {
                exists = file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("Directory exist");
        }
    }

    public void applySelection() {
        // The adapter stores this array itself, not a copy, and redraws every row.
        videoAdapter.setSelection(selectedItems);
    }

    /**
     * Sends all selected files in one ACTION_SEND_MULTIPLE intent with the generic video type, one
     * stream URI per file in selection order.
     */
    public void shareVideos(ArrayList<PhotoItem> selected) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        shareIntent.setType("video/*");

        ArrayList<Uri> filesToSend = new ArrayList<Uri>();
        for (int i = 0; i < selected.size(); i++) {
            String path = selected.get(i).getPath();
            File file = new File(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filesToSend.add(FileProvider.getUriForFile(activity.getApplicationContext(), "com.telvebex.gallery.androidgallery.provider", file));
            } else {
                filesToSend.add(Uri.fromFile(file));
            }
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
        startActivity(shareIntent);
    }

    /**
     * Yes starts DeleteVideosTask with the list captured here and closes the dialog; No, or a back
     * press since the dialog is cancelable, closes it without deleting anything.
     */
    public void confirmDelete(final ArrayList<PhotoItem> selected) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Alert_Dialog);
            alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        } else {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Alert_Dialog);
            alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
        }
        alertDialogBuilder.setMessage("Do you want to Delete it?");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new DeleteVideosTask(selected).execute();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }

    /**
     * createdAt is in milliseconds; a null or non-numeric value shows the current time. The output is
     * "day MonthName year hour :min :sec" with no zero padding, so minute 7 shows as "7".
     */
    public String formatDate(String createdAt) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Long.parseLong throws NumberFormatException for null as well as for text that is not
            // a number, which is how both reach the fallback.
            long timestamp = Long.parseLong(createdAt);
            calendar.setTimeInMillis(timestamp);
        } catch (NumberFormatException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        // For day 3 of March at 9:05:30 the result is "3 March <year> 9 :5 :30", with a space
        // before each colon.
        return day + " " + MONTH_NAMES[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
    }

    /**
     * Same output as formatDate, but createdAt is in seconds and an empty string also means now.
     * createdAt must not be null, because only NumberFormatException is caught.
     */
    public String formatDateOrNow(String createdAt) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Seconds become milliseconds here, so "90" gives 90000 ms, ninety seconds after the
            // epoch.
            if (!createdAt.equals(""))
                calendar.setTimeInMillis(Long.parseLong(createdAt) * 1000);
            else
                calendar.setTimeInMillis(System.currentTimeMillis());
        } catch (NumberFormatException e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        return day + " " + MONTH_NAMES[month - 1] + " " + year + " " + hour + " :" + min + " :" + sec;
    }

    /**
     * Only API 23 and up ask at run time; older versions grant the permission at install, so the
     * method returns true there. When not granted it sends the request with code 1 and returns
     * false at once, since the answer arrives later through a callback.
     */
    public boolean checkStoragePermission() {
        boolean valid = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
            } else {
                Log.v("sdcard", "Permission is revoked");
                valid = false;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            Log.v("sdcard", "Permission is granted");
        }
        return valid;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * Returns false without touching either file when both have the same absolute path; otherwise
     * it overwrites target, copies 1 KB at a time and returns true. try-with-resources closes both
     * streams even when a read or write throws, and the IOException reaches the caller.
     */
    private boolean copyFile(File source, File target) throws IOException {
        boolean result = false;
        if (!source.getAbsolutePath().equals(target.getAbsolutePath())) {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the file and at least one byte otherwise for a
                // non-empty buffer, so the loop copies the whole file.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            result = true;
        }
        return result;
    }

    public void chooseAlbumForMove() {
        ArrayList<PhotoItem> selectedVideos = videoAdapter.getSelectedVideos();
        if (selectedVideos.size() > 0) {
            showAlbumPicker(selectedVideos);
        } else {
            Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the album list for a move or copy of the given selection; showAddAlbumDialog, opened
     * from here, refreshes this picker's albumAdapter when it saves.
     */
    public void showAlbumPicker(final ArrayList<PhotoItem> selected) {
        albums = new ArrayList<Album>();
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.lout_photomove_dialogue, null);

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);

        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog dialog = dialogBuilder.create();

        TextView addalbum = (TextView) dialogView.findViewById(R.id.tvAddAlbum);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView ok = (TextView) dialogView.findViewById(R.id.tvOkay);

        albumList = (ListView) dialogView.findViewById(R.id.listAlbum);

        albumAdapter = new AlbumAdapter(activity);
        albumList.setAdapter(albumAdapter);

        // The visible "Cancel" label is the tvOkay view and tvCancel is left blank, so the close
        // action is the listener set on ok below.
        cancel.setText("");
        ok.setText("Cancel");

        ok.setTextColor(getResources().getColor(R.color.tabsScrollColor));

        GalleryFileHelper galleryFileHelper = new GalleryFileHelper();
        albums = galleryFileHelper.getAlbums(activity);

        albumAdapter.setAlbums(albums, "");

        // The clicked row index goes straight into moveOrCopyTo as an index into albums, the same
        // list the adapter shows.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                moveOrCopyTo(selected, position);
                dialog.dismiss();
            }
        });

        addalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showAddAlbumDialog();

            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // A transparent window background leaves only the dialog layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The size is set after show; on a 1080 by 1920 screen the dialog becomes 864 by 1344
        // pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = (int) (displayMetrics.widthPixels * 0.8);
        int height = (int) (displayMetrics.heightPixels * 0.7);
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * Derives targetDir from the album's cover path, then asks Move, Copy or Cancel. A cover that
     * is a file gives its parent folder, so ".../Pictures/Trip/a.mp4" yields ".../Pictures/Trip";
     * a cover that is an empty directory is used itself.
     */
    public void moveOrCopyTo(final ArrayList<PhotoItem> selected, final int index) {
        File selectedFolder = new File(albums.get(index).getCoverPath());
        if (selectedFolder.isDirectory()) {
            if (selectedFolder.listFiles().length == 0) {
                targetDir = selectedFolder.getPath();
            }
        } else {
            targetDir = selectedFolder.getParent().toString();
        }

        final List<String> listItems = new ArrayList<String>();
        listItems.add("Move");
        listItems.add("Copy");
        listItems.add("Cancel");
        final CharSequence[] items = listItems.toArray(new String[listItems.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Layout read by MoveVideosTask: the list, the cover path, true for move or
                    // false for copy, and the album name for the toast. MoveVideosTask builds each
                    // destination from targetDir, not from the cover path.
                    Object data[] = {selected, albums.get(index).getCoverPath(), true, albums.get(index).getName()};
                    if (selected.size() > 0) {
                        new MoveVideosTask().execute(data);
                    } else {
                        Toast.makeText(activity, "Please select at least one photo first!..",
                                Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } else if (which == 1) {

                    Object data[] = {selected, albums.get(index).getCoverPath(), false, albums.get(index).getName()};
                    if (selected.size() > 0) {
                        new MoveVideosTask().execute(data);
                    } else {
                        Toast.makeText(activity, "Please select at least one photo first!..",
                                Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();

                } else if (which == 2) {
                    dialog.cancel();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Moves one video and keeps MediaStore and the stored JSON list in step; nothing happens when
     * both File objects are equal. renameTo is tried first; it fails, among other cases, when the
     * two paths lie on different storage volumes, and then the file is copied and the source
     * deleted.
     */
    public void moveVideo(File oldLocation, File newLocation, long duration, int position) {
        if (!oldLocation.equals(newLocation)) {
            // Android file move feature
            boolean renameResult = oldLocation.renameTo(newLocation);
            if (!renameResult) {
                try {
                    copyFile(oldLocation, newLocation);
                } catch (IOException io) {
                    // The copy failed: the video and its row stay where they are.
                    io.printStackTrace();
                    return;
                }
                // Insert into media database.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, newLocation.getPath());
                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, newLocation.lastModified());
                values.put(MediaStore.Video.VideoColumns.DURATION, duration);
                // The old path's row is removed and a row for the new path inserted, with the
                // file's last-modified time in milliseconds as DATE_TAKEN and the given duration,
                // so updateVideoRecords can query the new path afterwards.
                activity.getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{oldLocation.getPath()});
                activity.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(activity, "com.telvebex.gallery.androidgallery.provider", newLocation);
                } else {
                    contentUri = Uri.fromFile(newLocation);
                }
                activity.getContentResolver().notifyChange(contentUri, null);
                // The source is deleted only after the copy and the database changes are done.
                oldLocation.delete();
            } else {
                activity.getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{oldLocation.getPath()});
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, newLocation.getPath());
                values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, newLocation.lastModified());
                values.put(MediaStore.Video.VideoColumns.DURATION, duration);
                activity.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                Uri contentUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentUri = FileProvider.getUriForFile(activity, "com.telvebex.gallery.androidgallery.provider", newLocation);
                } else {
                    contentUri = Uri.fromFile(newLocation);
                }
                activity.getContentResolver().notifyChange(contentUri, null);
            }
            // Runs after both the rename and the copy paths; moveVideo is called from
            // MoveVideosTask.doInBackground, so this query and the JSON write happen off the main
            // thread.
            updateVideoRecords(newLocation.getPath(), oldLocation.getPath());
        }
    }

    /**
     * Creates a new album folder under the chosen storage and refreshes the open album picker.
     * Each opening also saves the list of album roots through AlbumPrefs.storeFolders.
     */
    public void showAddAlbumDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.lout_add_album, null);

        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
        dialogBuilder.setView(dialogView);

        final android.app.AlertDialog dialog = dialogBuilder.create();

        final EditText albumName = (EditText) dialogView.findViewById(R.id.etAlbumName);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView save = (TextView) dialogView.findViewById(R.id.tvSave);
        final Spinner storageList = (Spinner) dialogView.findViewById(R.id.storage);

        Gson gson = new Gson();
        ArrayList<String> albumRoots = new ArrayList<String>();

        // storage and albumRoots stay in step: index 0 is internal storage, then one entry per
        // mounted volume.
        List<String> storage = new ArrayList<String>();
        storage.add("Internal Storage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            albumRoots.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (getResources().getBoolean(R.bool.isTab)) {
                albumRoots.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else {
                if (isSDPresent) {
                    albumRoots.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                } else {
                    albumRoots.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }

        // Each mounted volume adds its last path segment as a spinner label and a matching root: a
        // volume at "/mnt/media_rw/sd1" gives the label "sd1" and the root
        // "/storage/sd1/PhotoGallery/Pictures".
        for (String path : GalleryFileHelper.getMountedVolumes()) {
            Log.e("sdcard path", path + "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            storage.add(name);
            albumRoots.add("/storage/" + name + "/PhotoGallery/Pictures");
        }

        AlbumPrefs.storeFolders(activity, gson.toJson(albumRoots));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_spinner_item, storage);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storageList.setAdapter(dataAdapter);
        storageList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty name only closes the dialog.
                if (albumName.getText().length() > 0) {
                    String parentDir = "";
                    // Position 0 is the internal entry added first, so its parent is the external
                    // storage root; any other label is taken as a folder name under /storage, as
                    // the roots above were built.
                    if (storageList.getSelectedItemPosition() == 0)
                        parentDir = Environment.getExternalStorageDirectory().getPath();
                    else {
                        parentDir = "/storage/" + storageList.getSelectedItem().toString();
                        Log.e("parentdirectory", parentDir + "");
                    }
                    createAlbum(parentDir, albumName.getText().toString());
                    File selectedFolder = new File(parentDir + "/PhotoGallery/Pictures/" + albumName.getText().toString());
                    // Same rule as in moveOrCopyTo. A folder that mkdirs just made is empty, so
                    // targetDir becomes it; if it could not be made, isDirectory is false and
                    // targetDir becomes ".../PhotoGallery/Pictures".
                    if (selectedFolder.isDirectory()) {
                        if (selectedFolder.listFiles().length == 0) {
                            targetDir = selectedFolder.getPath();
                        }
                    } else {
                        targetDir = selectedFolder.getParent().toString();
                    }

                    GalleryFileHelper helper = new GalleryFileHelper();
                    albums = helper.getAlbums(activity);
                    // albumAdapter comes from showAlbumPicker, the only place this dialog is
                    // opened from, so the refreshed albums appear in the open picker.
                    albumAdapter.setAlbums(albums, targetDir);
                }
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The MediaStore row for the new path replaces the stored entry at the index of oldPath, the
     * file's path before the move, which keeps the stored order that sort mode 4 shows. Only
     * title, dates, bucket and resolution are copied; media type is "1" and position is 0.
     */
    public void updateVideoRecords(String path, String oldPath) {
        String[] projection = {
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.RESOLUTION
        };
        String selection = MediaStore.Video.Media.DATA + "=?";
        // Looks up the MediaStore row of the new path with the same eight columns addVideoRecord
        // uses.
        Cursor cursor = activity.getContentResolver().query(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, new String[]{path}, null);
        if (cursor != null) {
            ArrayList<PhotoItem> storedVideos = null;
            // getColumnIndex returns -1 for a column missing from the cursor, whereas
            // getColumnIndexOrThrow below throws IllegalArgumentException outside the try block.
            int bucketName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int bucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int photoTitle = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int resolution = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String title = cursor.getString(photoTitle);
                String mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                try {
                    PhotoItem item = new PhotoItem();
                    item.setPath(mediaPath);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketName));
                    item.setBucketId(cursor.getString(bucketId));
                    item.setMediaType("1");
                    item.setPosition(0);
                    item.setResolution(cursor.getString(resolution));

                    // The stored list is parsed again from the saved JSON for each row. The entry
                    // is found with a PhotoItem carrying only the path, so the lookup depends on
                    // how PhotoItem.equals compares entries.
                    if (!AlbumPrefs.getVideoJson(activity).equals("")) {
                        storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);
                        PhotoItem oldEntry = new PhotoItem();
                        oldEntry.setPath(oldPath);
                        // This probe finds the entry of the file before it was moved.
                        if (storedVideos.contains(oldEntry)) {
                            int pos = -1;
                            pos = storedVideos.indexOf(oldEntry);
                            if (pos != -1) {
                                // Removing and inserting at pos keeps the moved video in the slot
                                // it held before.
                                storedVideos.remove(pos);
                                storedVideos.add(pos, item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Nothing is written when no JSON was stored or no row matched, so an empty store
            // stays empty.
            if (storedVideos != null) {
                AlbumPrefs.saveVideoJson(activity, gson.toJson(storedVideos));
            }
            cursor.close();
        }
    }

    /**
     * Same query as updateVideoRecords, but it appends the row for the new path. It does so only
     * when the old path, oldPath, is already in the stored list.
     */
    public void addVideoRecord(String path, String oldPath) {
        String[] projection = {
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.DURATION,
                MediaStore.Video.VideoColumns.RESOLUTION
        };
        String selection = MediaStore.Video.Media.DATA + "=?";
        Cursor cursor = activity.getContentResolver().query(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, selection, new String[]{path}, null);
        if (cursor != null) {
            ArrayList<PhotoItem> storedVideos = null;
            int bucketName = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int bucketId = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_ID);
            int photoTitle = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int duration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
            int resolution = cursor.getColumnIndex(MediaStore.Video.VideoColumns.RESOLUTION);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                String dateModified = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                String title = cursor.getString(photoTitle);
                String mediaPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                try {
                    PhotoItem item = new PhotoItem();
                    item.setPath(mediaPath);
                    item.setTitle(title);
                    item.setDateTaken(dateTaken);
                    item.setDateModified(dateModified);
                    item.setBucketName(cursor.getString(bucketName));
                    item.setBucketId(cursor.getString(bucketId));
                    item.setMediaType("1");
                    item.setPosition(0);
                    item.setResolution(cursor.getString(resolution));

                    if (!AlbumPrefs.getVideoJson(activity).equals("")) {
                        storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);
                        PhotoItem oldEntry = new PhotoItem();
                        oldEntry.setPath(oldPath);
                        if (storedVideos.contains(oldEntry)) {
                            int pos = -1;
                            pos = storedVideos.indexOf(oldEntry);
                            if (pos != -1) {
                                // The copy goes to the end, so in sort mode 4 it appears after
                                // every existing video; the original entry stays where it was.
                                storedVideos.add(item);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (storedVideos != null) {
                AlbumPrefs.saveVideoJson(activity, gson.toJson(storedVideos));
            }
            cursor.close();
        }
    }

    /**
     * The album folder is "<path>/PhotoGallery/Pictures/<name>", created with missing parents; an
     * existing folder is left unchanged.
     */
    public void createAlbum(String path, String name) {
        File selectedFolder = new File(path + "/PhotoGallery/Pictures/" + name);
        boolean exists = (selectedFolder.exists() && selectedFolder.isDirectory());
        if (!exists) {
            try {
                exists = selectedFolder.mkdirs();
                if (exists) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the media scanner to look at the external storage root. From KitKat on, apps other than
     * system apps may not send ACTION_MEDIA_MOUNTED, so the scan-file intent is used there; older
     * versions take the mounted broadcast as a signal to rescan.
     */
    public void scanMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Grabs a MICRO_KIND frame and crops it to 80 by 80, recycling the larger bitmap. When no
     * frame can be read the result is null; any exception is printed and whatever bitmap exists at
     * that point, possibly null, is returned.
     */
    public Bitmap createThumbnail(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, 80, 80, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    public void onDestroy() {
        // cancel(true) interrupts the worker thread, and a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so the views are not touched after the fragment is gone.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    public class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        /**
         * The spinner is shown only on the first load; exceptions such as a missing progressBar
         * are ignored.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (loaded)
                    progressBar.setVisibility(View.VISIBLE);
            } catch (Exception ignored) {
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A new list is assigned on the worker thread; the adapter keeps the previous list
            // until onPostExecute creates a new adapter.
            videos = new ArrayList<>();
            // The three branches repeat one pattern: parse the stored JSON, sort the parsed list,
            // then build display items with formatted dates and durations. Values other than 0 to
            // 3 fall to the last branch.
            if (AppConstants.getIntPref(activity, "param_valid_sort") == 0 || AppConstants.getIntPref(activity, "param_valid_sort") == 1) {
                // sort by title: 0 ascending, 1 descending
                ArrayList<PhotoItem> storedVideos = null;
                if (AlbumPrefs.getVideoJson(activity).equals("")) {
                    storedVideos = new ArrayList<>();
                } else {
                    storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);
                }
                if (storedVideos.size() > 0) {

                    if (AppConstants.getIntPref(activity, "param_valid_sort") == 0) {
                        // The raw Comparator casts each element to PhotoItem; compareToIgnoreCase
                        // orders "apple" before "Banana", where plain compareTo would put "Banana"
                        // first because upper-case letters sort lower.
                        Collections.sort(storedVideos, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((PhotoItem) o1, (PhotoItem) o2);
                            }

                            public int compareItems(PhotoItem c1, PhotoItem c2) {
                                Log.e("objext", c2.getTitle() + "");
                                return c1.getTitle().compareToIgnoreCase(c2.getTitle());
                            }
                        });
                    } else {
                        Collections.sort(storedVideos, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((PhotoItem) o1, (PhotoItem) o2);
                            }

                            public int compareItems(PhotoItem c1, PhotoItem c2) {
                                return c2.getTitle().compareToIgnoreCase(c1.getTitle());
                            }
                        });
                    }
                    // Each stored entry is copied into a new PhotoItem holding display strings;
                    // the parsed list is not saved, so formatted dates never reach the stored
                    // JSON. Here dateTaken is read as milliseconds and dateModified as seconds
                    // through formatDateOrNow.
                    for (int i = 0; i < storedVideos.size(); i++) {
                        Calendar calendar = Calendar.getInstance();
                        if (storedVideos.get(i).getDateTaken().equals(""))
                            calendar.setTimeInMillis(System.currentTimeMillis());
                        else
                            calendar.setTimeInMillis(Long.parseLong(storedVideos.get(i).getDateTaken()));

                        int currentYear = calendar.get(Calendar.YEAR);
                        int currentMonth = calendar.get(Calendar.MONTH) + 1;
                        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        int currentSecond = calendar.get(Calendar.SECOND);
                        String title = storedVideos.get(i).getTitle();
                        Log.e("title", title + "");
                        String dateTaken = title.substring(0, 1) + " : Name start";
                        String formattedDate = currentDay + " " + MONTH_NAMES[currentMonth - 1] + " " + currentYear + " " + currentHour + " :" + currentMinute + " :" + currentSecond;
                        PhotoItem item = new PhotoItem();
                        item.setPath(storedVideos.get(i).getPath());
                        item.setTitle(storedVideos.get(i).getTitle());
                        item.setDateTaken(formattedDate);
                        item.setDateModified(formatDateOrNow(storedVideos.get(i).getDateModified()));
                        item.setBucketName(storedVideos.get(i).getBucketName());
                        item.setBucketId(storedVideos.get(i).getBucketId());
                        item.setMediaType(storedVideos.get(i).getMediaType());
                        item.setResolution(storedVideos.get(i).getResolution());
                        item.setPosition(storedVideos.get(i).getPosition());

                        // Duration in milliseconds becomes "h:m:s" without padding: 3725000 ms
                        // gives 5 seconds, 2 minutes and 1 hour, "1:2:5". Hours wrap at 24, so 25
                        // hours show as 1, and a zero duration shows "0".
                        long millisInput = storedVideos.get(i).getDuration();
                        if (millisInput != 0) {
                            String formattedTime = "";

                            int secondsInput = (int) (millisInput / 1000) % 60;
                            int minutesInput = (int) ((millisInput / (1000 * 60)) % 60);
                            int hoursInput = (int) ((millisInput / (1000 * 60 * 60)) % 24);

                            formattedTime = hoursInput + ":" + minutesInput + ":" + secondsInput;
                            item.setDurationText(formattedTime);
                        } else {
                            item.setDurationText("0");
                        }

                        videos.add(item);

                    }
                }
            } else if (AppConstants.getIntPref(activity, "param_valid_sort") == 2 || AppConstants.getIntPref(activity, "param_valid_sort") == 3) {
                // sort by date modified: 2 newest first, 3 oldest first
                ArrayList<PhotoItem> storedVideos = null;
                if (AlbumPrefs.getVideoJson(activity).equals("")) {
                    storedVideos = new ArrayList<>();
                } else {
                    storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);
                }
                if (storedVideos.size() > 0) {

                    // dateModified values are compared as strings, so only values with the same
                    // number of digits order by number: "999" sorts above "1000" because '9'
                    // follows '1'. Mode 2 puts the larger string first.
                    if (AppConstants.getIntPref(activity, "param_valid_sort") == 2) {
                        Collections.sort(storedVideos, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((PhotoItem) o1, (PhotoItem) o2);
                            }

                            public int compareItems(PhotoItem c1, PhotoItem c2) {
                                return c2.getDateModified().compareTo(c1.getDateModified());
                            }
                        });
                    } else {
                        Collections.sort(storedVideos, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((PhotoItem) o1, (PhotoItem) o2);
                            }

                            public int compareItems(PhotoItem c1, PhotoItem c2) {
                                return c1.getDateModified().compareTo(c2.getDateModified());
                            }
                        });
                    }
                    for (int i = 0; i < storedVideos.size(); i++) {
                        Calendar calendar = Calendar.getInstance();
                        // In this branch dateModified, in seconds, is multiplied by 1000 for the
                        // display string, while dateTaken goes through formatDate as milliseconds.
                        if (storedVideos.get(i).getDateModified().equals(""))
                            calendar.setTimeInMillis(System.currentTimeMillis());
                        else
                            calendar.setTimeInMillis(Long.parseLong(storedVideos.get(i).getDateModified()) * 1000);

                        int currentYear = calendar.get(Calendar.YEAR);
                        int currentMonth = calendar.get(Calendar.MONTH) + 1;
                        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        int currentSecond = calendar.get(Calendar.SECOND);
                        String formattedDate = currentDay + " " + MONTH_NAMES[currentMonth - 1] + " " + currentYear + " " + currentHour + " :" + currentMinute + " :" + currentSecond;
                        PhotoItem item = new PhotoItem();
                        item.setPath(storedVideos.get(i).getPath());
                        item.setTitle(storedVideos.get(i).getTitle());
                        item.setDateTaken(formatDate(storedVideos.get(i).getDateTaken()));
                        item.setDateModified(formattedDate);
                        item.setBucketName(storedVideos.get(i).getBucketName());
                        item.setBucketId(storedVideos.get(i).getBucketId());
                        item.setMediaType(storedVideos.get(i).getMediaType());
                        item.setResolution(storedVideos.get(i).getResolution());
                        item.setPosition(storedVideos.get(i).getPosition());

                        long millisInput = storedVideos.get(i).getDuration();
                        if (millisInput != 0) {
                            String formattedTime = "";

                            int secondsInput = (int) (millisInput / 1000) % 60;
                            int minutesInput = (int) ((millisInput / (1000 * 60)) % 60);
                            int hoursInput = (int) ((millisInput / (1000 * 60 * 60)) % 24);

                            formattedTime = hoursInput + ":" + minutesInput + ":" + secondsInput;
                            item.setDurationText(formattedTime);
                        } else {
                            item.setDurationText("0");
                        }

                        videos.add(item);

                    }
                }
            } else {
                // sort by date taken; mode 4 keeps the stored order
                ArrayList<PhotoItem> storedVideos = null;
                if (AlbumPrefs.getVideoJson(activity).equals("")) {
                    storedVideos = new ArrayList<>();
                } else {
                    storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);
                }
                if (storedVideos.size() > 0) {

                    // Sorting by dateTaken also compares strings, so the same digit-count rule as
                    // in the date-modified sort applies.
                    if (AppConstants.getIntPref(activity, "param_valid_sort") != 4) {
                        Collections.sort(storedVideos, new Comparator() {
                            @Override
                            public int compare(Object o1, Object o2) {
                                return compareItems((PhotoItem) o1, (PhotoItem) o2);
                            }

                            public int compareItems(PhotoItem c1, PhotoItem c2) {
                                return c1.getDateTaken().compareTo(c2.getDateTaken());
                            }
                        });
                    }
                    for (int i = 0; i < storedVideos.size(); i++) {
                        Calendar calendar = Calendar.getInstance();
                        if (storedVideos.get(i).getDateTaken().equals(""))
                            calendar.setTimeInMillis(System.currentTimeMillis());
                        else
                            calendar.setTimeInMillis(Long.parseLong(storedVideos.get(i).getDateTaken()));

                        int currentYear = calendar.get(Calendar.YEAR);
                        int currentMonth = calendar.get(Calendar.MONTH) + 1;
                        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                        int currentMinute = calendar.get(Calendar.MINUTE);
                        int currentSecond = calendar.get(Calendar.SECOND);
                        String formattedDate = currentDay + " " + MONTH_NAMES[currentMonth - 1] + " " + currentYear + " " + currentHour + " :" + currentMinute + " :" + currentSecond;
                        PhotoItem item = new PhotoItem();
                        item.setPath(storedVideos.get(i).getPath());
                        item.setTitle(storedVideos.get(i).getTitle());
                        item.setDateTaken(formattedDate);
                        item.setDateModified(formatDateOrNow(storedVideos.get(i).getDateModified()));
                        item.setBucketName(storedVideos.get(i).getBucketName());
                        item.setBucketId(storedVideos.get(i).getBucketId());
                        item.setMediaType(storedVideos.get(i).getMediaType());
                        item.setResolution(storedVideos.get(i).getResolution());
                        item.setPosition(storedVideos.get(i).getPosition());

                        long millisInput = storedVideos.get(i).getDuration();
                        if (millisInput != 0) {
                            String formattedTime = "";

                            int secondsInput = (int) (millisInput / 1000) % 60;
                            int minutesInput = (int) ((millisInput / (1000 * 60)) % 60);
                            int hoursInput = (int) ((millisInput / (1000 * 60 * 60)) % 24);

                            formattedTime = hoursInput + ":" + minutesInput + ":" + secondsInput;
                            item.setDurationText(formattedTime);
                        } else {
                            item.setDurationText("0");
                        }

                        videos.add(item);

                    }
                }
            }
            return null;
        }

        protected void onProgressUpdate(Void... text) {
            super.onProgressUpdate(text);

        }

        /**
         * A new SparseBooleanArray on each load that finds videos clears any earlier selection.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loaded)
                progressBar.setVisibility(View.GONE);
            // An empty result shows the empty-state image and no adapter.
            if (videos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(null);
            } else {
                emptyView.setVisibility(View.GONE);
                selectedItems = new SparseBooleanArray();
                // The adapter gets the same list object as the fragment's videos field, which
                // removeFromList edits later.
                videoAdapter = new VideoAdapter(activity, videos, selectedItems);
                recyclerView.setAdapter(videoAdapter);
            }
        }
    }

    /**
     * Binds the list and the selection array by position: row i shows videos[i] and counts as
     * selected when selection.get(i) is true.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
        ArrayList<PhotoItem> videos;
        Context context;
        SparseBooleanArray selection;

        public VideoAdapter(Activity context, ArrayList<PhotoItem> videos, SparseBooleanArray selected) {
            this.videos = videos;
            this.selection = selected;
            this.context = context;
        }

        /**
         * Replaces the array without redrawing; refreshAdapter notifies right after. The
         * fragment's selectedItems still points to the old array.
         */
        public void clearSelection() {
            selection = new SparseBooleanArray();
        }

        public void setSelection(SparseBooleanArray selection) {
            this.selection = selection;
            notifyDataSetChanged();
        }

        /**
         * Builds a new array with every position true but does not install it; toggleSelectionMode
         * passes it back in through applySelection.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray selected = new SparseBooleanArray();
            for (int i = 0; i < videos.size(); i++) {
                selected.put(i, true);
            }
            return selected;
        }

        /**
         * Each result carries only path and duration, which is all that delete, share, hide and
         * move read.
         */
        public ArrayList<PhotoItem> getSelectedVideos() {
            ArrayList<PhotoItem> items = new ArrayList<>();
            for (int i = 0; i < videos.size(); i++) {
                // SparseBooleanArray.get returns false for a key never put, so unselected rows
                // need no entry.
                if (selection.get(i)) {
                    PhotoItem item = new PhotoItem();
                    item.setPath(videos.get(i).getPath());
                    item.setDuration(videos.get(i).getDuration());
                    items.add(item);
                }
            }
            Log.e("array", "" + items.size());
            return items;
        }

        public Integer countSelected() {
            Integer count = 0;
            for (int i = 0; i < videos.size(); i++) {
                if (selection.get(i)) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row uses list_item_video; the holder looks up its child views once, so binding
            // does no findViewById.
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_video, parent, false);
            return new VideoViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(final VideoViewHolder holder, final int position) {
            try {
                // The checkbox image is shown only for selected rows; this runs again on every
                // notifyItemChanged.
                if (selection.get(position)) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }

                holder.durationText.setText(videos.get(position).getDurationText());

                String path = videos.get(position).getPath();
                if (path != null && !path.equals("")) {
                    // The tag lets ThumbnailTask check, when its bitmap is ready, that this view
                    // still shows the same path, since RecyclerView reuses views for other rows.
                    holder.thumbnail.setTag(path);
                    // The null put below marks the path as in progress, so a later bind finds the
                    // key, sets a null bitmap and starts no second task; the real bitmap appears
                    // in the view that started the task, or on a bind after ThumbnailTask has
                    // stored it.
                    if (thumbnailCache.containsKey(path)) {
                        holder.thumbnail.setImageBitmap(thumbnailCache.get(path));
                    } else {
                        ThumbnailTask task = new ThumbnailTask(holder.thumbnail);
                        task.execute(path);
                        thumbnailCache.put(path, null);
                    }
                }

                // In selection mode a tap flips this row, updates the title with the count and
                // leaves selection mode when the count drops to 0; otherwise it opens
                // ImageSlidingActivity at this position.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            boolean checked = selection.get(position);
                            selection.put(position, !checked);
                            int selectedCount = countSelected();
                            ((MainActivity) activity).setTitleAndReset(selectedCount + "");
                            if (selectedCount == 0) {
                                selectionMode = false;
                                activity.invalidateOptionsMenu();
                                ((MainActivity) activity).restoreDefaultTitle();
                            }
                            notifyItemChanged(position);
                        } else {
                            Intent intent = new Intent(activity, ImageSlidingActivity.class);
                            Log.e("position", position + "");
                            intent.putExtra("position", position);
                            // The list goes to ImageSlidingActivity through a static setter rather
                            // than through the intent.
                            ImageSlidingActivity.setVideos(VideoFragment.this.videos);
                            activity.startActivityForResult(intent, 49);
                        }
                    }
                });
                // Same behavior as a tap on the row container.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionMode) {
                            boolean checked = selection.get(position);
                            selection.put(position, !checked);
                            int selectedCount = countSelected();
                            ((MainActivity) activity).setTitleAndReset(selectedCount + "");
                            if (selectedCount == 0) {
                                selectionMode = false;
                                activity.invalidateOptionsMenu();
                                ((MainActivity) activity).restoreDefaultTitle();
                            }
                            notifyItemChanged(position);
                        } else {
                            Intent intent = new Intent(activity, ImageSlidingActivity.class);
                            Log.e("position", position + "");
                            intent.putExtra("position", position);
                            ImageSlidingActivity.setVideos(VideoFragment.this.videos);
                            activity.startActivityForResult(intent, 49);
                        }
                    }
                });
                // A long press enters selection mode and then flips this row, so long-pressing the
                // only selected row clears it and leaves selection mode at once. Returning true
                // consumes the event so the click listener does not also run.
                holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectionMode = true;
                        activity.invalidateOptionsMenu();
                        ((MainActivity) activity).showBackArrow();
                        if (selectionMode) {
                            boolean checked = selection.get(position);
                            selection.put(position, !checked);
                            int selectedCount = countSelected();
                            ((MainActivity) activity).setTitleAndReset(selectedCount + "");
                            if (selectedCount == 0) {
                                selectionMode = false;
                                activity.invalidateOptionsMenu();
                                ((MainActivity) activity).restoreDefaultTitle();
                            }
                            notifyItemChanged(position);
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return videos.size();
        }

        public class VideoViewHolder extends RecyclerView.ViewHolder {
            ImageView emptyView, thumbnail, checkBox;
            RelativeLayout container;
            TextView durationText;

            public VideoViewHolder(View itemView) {
                super(itemView);
                // get the reference of item view's
                emptyView = (ImageView) itemView.findViewById(R.id.noitem);
                thumbnail = (ImageView) itemView.findViewById(R.id.ivPhoto);
                checkBox = (ImageView) itemView.findViewById(R.id.rememberMeCheckBox);
                durationText = (TextView) itemView.findViewById(R.id.tvDuration);
                container = (RelativeLayout) itemView.findViewById(R.id.lay_rel);
            }
        }
    }

    /**
     * Deletes each selected video's MediaStore row, then the file, then its entry in the stored
     * list, showing "done/total" progress; it finishes with a media scan and a reload.
     */
    public class DeleteVideosTask extends AsyncTask<Void, String, Void> {
        ArrayList<PhotoItem> videos;
        ArrayList<PhotoItem> storedVideos;

        public DeleteVideosTask(ArrayList<PhotoItem> videos) {
            this.videos = videos;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Delete Videos... ");
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // For the third of 5 videos the dialog reads "3/5  Delete Video... ".
            int size = videos.size();
            if (!AlbumPrefs.getVideoJson(activity).equals(""))
                storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);

            for (int i = 0; i < videos.size(); i++) {
                File file = new File(videos.get(i).getPath());
                // The three steps are not undone if a later one throws; the exception is printed
                // and the loop goes on with the next video.
                try {
                    activity.getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
                    file.delete();
                    PhotoItem item = new PhotoItem();
                    item.setPath(videos.get(i).getPath());
                    if (storedVideos.contains(item)) {
                        int pos = -1;
                        pos = storedVideos.indexOf(item);
                        if (pos != -1) {
                            storedVideos.remove(pos);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                publishProgress((i + 1) + "/" + size);
            }
            // Saved once after the loop, so one write covers the whole batch.
            AlbumPrefs.saveVideoJson(activity, gson.toJson(storedVideos));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);
            progressDialog.setMessage(text[0] + "  Delete Video... ");
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closing is wrapped in try because the dialog's window may no longer be attached when
            // the task ends.
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {

            }
            activity.invalidateOptionsMenu();
            ((MainActivity) activity).restoreDefaultTitle();
            // removeFromList drops the deleted items from the current list right away, before
            // reloadVideos replaces that list in the background from the saved JSON.
            removeFromList(videos);
            reloadVideos();
            Toast.makeText(activity, "Video deleted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Moves each selected video into AppConstants.hiddenFolderPath, drops its MediaStore row and
     * stored entry, and records the hidden name with the original path in a map saved under
     * hiddenPathsKey.
     */
    public class HideVideosTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        Gson gson;
        ArrayList<PhotoItem> storedVideos = new ArrayList<>();
        ArrayList<PhotoItem> videosToHide = new ArrayList<>();

        public HideVideosTask(ArrayList<PhotoItem> videos) {
            this.videosToHide = videos;
            gson = new Gson();
            // The stored list is parsed in the constructor, on the thread that creates the task,
            // before any file is moved.
            storedVideos = gson.fromJson(AlbumPrefs.getVideoJson(activity), videoListType);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("Loading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... params) {
            Type filePathMapType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // The saved map is read first with "{}" as the default, so a first run starts with an
            // empty map.
            HashMap<String, String> filePathMap = gson.fromJson(JsonFileWriter.getString(activity, AppConstants.hiddenPathsKey, "{}"), filePathMapType);
            for (int i = 0; i < videosToHide.size(); i++) {
                File fileSource = new File(videosToHide.get(i).getPath());
                // Hidden files keep their name under AppConstants.hiddenFolderPath; a name already
                // taken there gets a number in front, so no hidden file is replaced.
                File fileTarget = new File(AppConstants.hiddenFolderPath + fileSource.getName());
                // If "clip.mp4" is taken, the loop tries "1_clip.mp4", then "2_clip.mp4", and
                // stops at the first free name.
                for (int n = 1; fileTarget.exists(); n++) {
                    fileTarget = new File(AppConstants.hiddenFolderPath + n + "_" + fileSource.getName());
                }
                Log.e("new path", fileTarget.getAbsolutePath() + fileSource.getName());
                // renameTo fails, among other cases, across storage volumes; the else branch then
                // copies the file and deletes the source.
                boolean renamed = fileSource.renameTo(fileTarget);
                if (renamed) {
                    try {
                        activity.getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{fileSource.getPath()});
                        PhotoItem item = new PhotoItem();
                        item.setPath(fileSource.getAbsolutePath());
                        if (storedVideos.contains(item)) {
                            int pos = -1;
                            pos = storedVideos.indexOf(item);
                            Log.e("=>>>>>", "Removed Pos=>" + pos);
                            storedVideos.remove(pos);
                        }
                        // The stored list is saved after each video, so videos already handled
                        // stay out of it even if a later one fails.
                        AlbumPrefs.saveVideoJson(activity, gson.toJson(storedVideos));
                        // Maps the hidden file name to the original absolute path. The map also
                        // keeps the files of earlier runs.
                        filePathMap.put(fileTarget.getName(), fileSource.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        copyFile(fileSource, fileTarget);
                        activity.getContentResolver().delete(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "=?", new String[]{fileSource.getPath()});
                        PhotoItem item = new PhotoItem();
                        item.setPath(fileSource.getAbsolutePath());
                        if (storedVideos.contains(item)) {
                            int pos = -1;
                            pos = storedVideos.indexOf(item);
                            Log.e("=>>>>>", "Removed Pos=>" + pos);
                            storedVideos.remove(pos);
                        }
                        AlbumPrefs.saveVideoJson(activity, gson.toJson(storedVideos));
                        filePathMap.put(fileTarget.getName(), fileSource.getAbsolutePath());
                        // The source is removed only after the copy and the bookkeeping above.
                        fileSource.delete();
                        Log.e("rename", renamed + "");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            String json = gson.toJson(filePathMap, filePathMapType);
            // Stored under hiddenPathsKey so the originals can be put back.
            JsonFileWriter.saveString(activity, AppConstants.hiddenPathsKey, json);
            return null;
        }

        /**
         * Drops the hidden videos from the shown list in place; unlike delete and move, no reload
         * follows.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
                progressDialog.dismiss();
            }
            removeFromList(videosToHide);
        }
    }

    /**
     * Moves or copies the selection into targetDir. Params arrive as the array built in
     * moveOrCopyTo: the list, a path, the move flag and the album name.
     */
    public class MoveVideosTask extends AsyncTask<Object, Void, String> {

        ArrayList<PhotoItem> videos;
        String targetPath;
        boolean moveFile;
        String albumName;

        public MoveVideosTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Move Videos... ");
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Object[] params) {
            videos = (ArrayList<PhotoItem>) params[0];
            targetPath = (String) params[1];
            moveFile = (Boolean) params[2];
            albumName = (String) params[3];

            for (int i = 0; i < videos.size(); i++) {
                File selectedFile = new File(videos.get(i).getPath());

                // Each destination is targetDir plus the file's own name, replacing the path
                // passed in params: "/x/a.mp4" with targetDir ".../Trip" goes to ".../Trip/a.mp4".
                targetPath = targetDir.toString() + "/" + selectedFile.getName();

                File file = new File(targetPath);
                // A move of a file already in targetDir is skipped by moveVideo's equality check,
                // and a copy onto itself makes copyFile return false, so nothing is inserted.
                if (moveFile) {
                    moveVideo(selectedFile, file, videos.get(i).getDuration(), 0);
                } else {
                    boolean status = false;
                    try {
                        status = copyFile(selectedFile, file);
                    } catch (IOException io) {
                        io.printStackTrace();
                    }
                    // The copy gets its own MediaStore row, with its last-modified time in
                    // milliseconds as DATE_TAKEN, and is then appended to the stored list through
                    // addVideoRecord.
                    if (status) {
                        // Insert into media database.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, file.getPath());
                        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, file.lastModified());
                        values.put(MediaStore.Video.VideoColumns.DURATION, videos.get(i).getDuration());
                        activity.getContentResolver().insert(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                        Uri contentUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            contentUri = FileProvider.getUriForFile(activity, "com.telvebex.gallery.androidgallery.provider", file);
                        } else {
                            contentUri = Uri.fromFile(file);
                        }
                        activity.getContentResolver().notifyChange(contentUri, null);
                        addVideoRecord(file.getPath(), selectedFile.getPath());
                    }
                }
            }
            return null;
        }

        /**
         * After closing the dialog it asks for a media scan, resets the menu and title, reloads
         * the grid from the stored JSON and names the album in a toast.
         */
        protected void onPostExecute(String result) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ignored) {

            }
            scanMedia();
            activity.invalidateOptionsMenu();
            ((MainActivity) activity).restoreDefaultTitle();
            reloadVideos();
            if (moveFile) {
                Toast.makeText(activity, "Videos moved to " + albumName,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Videos Copied to " + albumName,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Removes each given path's first match from the fragment's list, then clears the selection
     * and redraws; when that list is the one bound to the adapter, the rows go at once. Exceptions
     * are dropped, including one from the cast to MainActivity.
     */
    public void removeFromList(ArrayList<PhotoItem> videos) {
        try {
            if (videos != null && videos.size() > 0) {
                for (int i = 0; i < videos.size(); i++) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.setPath(videos.get(i).getPath());
                    if (this.videos.contains(photoItem)) {
                        int pos = -1;
                        pos = this.videos.indexOf(photoItem);
                        this.videos.remove(pos);
                    }
                }
                refreshAdapter();
                ((MainActivity) activity).resetHomeToolbar();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Clears the adapter's selection and redraws all rows; does nothing before the first load that
     * finds videos.
     */
    public void refreshAdapter() {
        if (videoAdapter != null) {
            videoAdapter.clearSelection();
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Makes one thumbnail off the main thread and stores it in thumbnailCache before showing it.
     */
    private class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        String path;

        public ThumbnailTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Kept in a field so onPostExecute can compare it with the view's tag.
            path = params[0];
            Bitmap thumbnail = createThumbnail(params[0]);
            // A null result is stored too, so a video whose frame cannot be read is not tried
            // again while the entry lasts.
            thumbnailCache.put(path, thumbnail);
            return thumbnail;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task leaves the view untouched even when a bitmap was made, and so does
            // a view that has since been bound to another video.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageView != null && bitmap != null && path.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}
