/*
 * Shows the device's photos in a two-column grid, built from a photo list that is kept as JSON in
 * AlbumPrefs, and carries out actions on the selected photos: share, delete, hide, and move or
 * copy into albums. LoadPhotosTask reads that stored list, sorts it by the "param_valid_sort"
 * preference, turns the raw dates into display text and hands the result to PhotoAdapter.
 * Selection lives in a SparseBooleanArray keyed by grid position, together with the static
 * selectionMode flag that onPrepareOptionsMenu also reads. Each action takes paths from the
 * adapter and runs an AsyncTask that changes files, MediaStore rows and the stored JSON, then
 * prunes the shown list or reloads it. Move and copy depend on currentFolder, which
 * showMoveCopyDialog sets before MovePhotosTask runs.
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
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.Glide;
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
import com.telvebex.gallery.androidgallery.utils.BrightnessTransformation;
import com.telvebex.gallery.androidgallery.utils.GalleryFileHelper;
import com.telvebex.gallery.androidgallery.utils.GridSpacingDecoration;
import com.telvebex.gallery.androidgallery.utils.JsonFileWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must be a MainActivity, because many callbacks cast it to call toolbar and
 * reload methods, and a ClassCastException would follow otherwise.
 */
@SuppressLint("ValidFragment")
public class PhotosFragment extends Fragment {

    /**
     * Set by the one-argument constructor and replaced in onAttach. It serves as the Context for
     * dialogs, the content resolver and the preferences.
     */
    Activity activity;
    ProgressBar loadingBar;
    ImageView emptyView;
    RecyclerView photoGrid;
    GridLayoutManager gridLayoutManager;
    private PhotoAdapter photoAdapter;
    /**
     * The list the grid currently shows. Each LoadPhotosTask run replaces it, removeFromList
     * prunes it in place, and a tap hands it to ImageSlidingActivity. Its date fields hold
     * formatted text, not the raw numbers kept in the stored JSON.
     */
    public ArrayList<PhotoItem> photos;

    /**
     * Computed once, when the class loads, from the external storage root. hideSelected creates
     * this directory before it starts HidePhotosTask.
     */
    public static final String photoDirectory = Environment.getExternalStorageDirectory() + File.separator + ".PhotoGallery1/";
    /**
     * Maps a grid position to true when that photo is selected. After a load it is shared by
     * reference with PhotoAdapter, and toggleSelectionMode replaces it.
     */
    SparseBooleanArray selectedItems;
    /**
     * Static, so every instance shares it. onPrepareOptionsMenu reads it together with
     * VideoFragment's flag. A long press sets it; it is cleared when the selected count drops to
     * zero, on each load and on select-all off.
     */
    public static boolean selectionMode = false;
    /**
     * Indexed by the 0-based Calendar.MONTH value. The formatters add one and then subtract it
     * again, so MONTH 0 picks "January" and MONTH 11 picks "December".
     */
    String[] monthNames = {"January", "February", "March", "April", "May", "June",

            "July", "August", "September", "October", "November", "December"};

    /**
     * Filled by showAlbumPicker and refilled after a new album is created. showMoveCopyDialog
     * indexes it by the list position that was tapped, so its order must match what the album
     * adapter was given.
     */
    public ArrayList<Album> albums;
    /**
     * Kept so that onDestroy can cancel a load that has not finished.
     */
    public LoadPhotosTask loadTask;
    /**
     * Changed only by toggleSelectionMode. It decides whether the next call selects everything or
     * clears the selection, independently of selectionMode.
     */
    boolean selectionActive = false;


    /**
     * Shared by DeletePhotosTask and MovePhotosTask, each of which creates a new dialog in
     * onPreExecute. HidePhotosTask declares its own field, which hides this one.
     */
    ProgressDialog progressDialog = null;
    View rootView;
    AlbumAdapter albumAdapter;
    /**
     * Destination folder for move and copy. showMoveCopyDialog sets it, and so does a save in the
     * add-album dialog. MovePhotosTask builds each target as currentFolder + "/" + file name, so
     * it must be set before that task runs.
     */
    String currentFolder;
    ListView albumList;

    /**
     * A TypeToken is needed because generic types are erased at runtime. Every parse of the stored
     * photo JSON in this class uses it to get a List of PhotoItem back from Gson.
     */
    Type photoListType = new TypeToken<List<PhotoItem>>() {
    }.getType();
    Gson gson = new Gson();
    /**
     * True only for the first load started by setupViews. Loads started by reloadPhotos therefore
     * neither show nor hide the progress bar.
     */
    boolean loadingVisible = false;

    /**
     * The host activity is stored right away, so methods that need it can run even before
     * onAttach.
     */
    public PhotosFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * The framework needs a no-argument constructor to recreate the fragment. In that case
     * activity is filled in by onAttach.
     */
    public PhotosFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the activity given to the constructor with the one the fragment is actually
        // attached to.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The grid is set up and loaded only when storage permission is already granted. If it is
        // not, checkStoragePermission asks for it and this call loads nothing.
        rootView = inflater.inflate(R.layout.fragment_photos, container, false);
        if (checkStoragePermission()) {
            setupViews();
        }
        setHasOptionsMenu(true);
        // Invalidating the options menu makes onPrepareOptionsMenu run again, so the menu matches
        // the current selection state.
        activity.invalidateOptionsMenu();
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // If either this fragment or the video fragment is in selection mode, the selection
        // actions are shown and sorting, settings and add-folder are hidden. Otherwise it is the
        // reverse. The same menu items must exist in whichever menu is inflated, or findItem
        // returns null.
        if (selectionMode || VideoFragment.selectionMode) {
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
     * First-time setup of the grid. It resets selection, fixes two columns and starts a load that
     * shows the progress bar.
     */
    public void setupViews() {
        loadingVisible = true;
        selectionMode = false;
        emptyView = (ImageView) rootView.findViewById(R.id.noitem);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);

        photoGrid = (RecyclerView) rootView.findViewById(R.id.grid);
        // The column count is saved to preferences with the same value, 2, that is given to the
        // layout manager just below.
        JsonFileWriter.saveInt(getContext(), "gridnumber", 2);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        // The spacing decoration is added only here. reloadPhotos reuses the same RecyclerView
        // without adding it, so repeated reloads do not stack extra spacing.
        photoGrid.addItemDecoration(new GridSpacingDecoration(activity));
        photoGrid.setLayoutManager(gridLayoutManager);
        loadTask = new LoadPhotosTask();
        loadTask.execute();
    }

    /**
     * Same as setupViews, except that no decoration is added and the progress bar stays hidden. It
     * is called after a delete to rebuild the grid from the stored JSON.
     */
    public void reloadPhotos() {
        loadingVisible = false;
        selectionMode = false;
        emptyView = (ImageView) rootView.findViewById(R.id.noitem);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        photoGrid = (RecyclerView) rootView.findViewById(R.id.grid);
        JsonFileWriter.saveInt(getContext(), "gridnumber", 2);
        gridLayoutManager = new GridLayoutManager(activity, 2);
        photoGrid.setLayoutManager(gridLayoutManager);
        loadTask = new LoadPhotosTask();
        loadTask.execute();
    }

    /**
     * Each of the selection actions below reads the selected paths from the adapter. With nothing
     * selected it shows a toast instead of acting. A load that has produced items must have
     * happened first, because photoAdapter is only created then.
     */
    public void pickAlbumForSelected() {
        ArrayList<String> paths = photoAdapter.getSelectedPaths();
        if (paths.size() > 0) {
            showAlbumPicker(paths);
        } else {
            Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void deleteSelected() {
        // The selected paths go through a Yes/No confirmation before DeletePhotosTask removes
        // anything.
        ArrayList<String> paths = photoAdapter.getSelectedPaths();
        if (paths.size() > 0) {
            confirmDelete(paths);
        } else {
            Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareSelected() {
        // The selected paths are handed to the system share sheet through sharePhotos.
        ArrayList<String> paths = photoAdapter.getSelectedPaths();
        if (paths.size() > 0) {
            sharePhotos(paths);
        } else {
            Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    public void hideSelected() {
        ArrayList<String> paths = photoAdapter.getSelectedPaths();
        // The directory is created before the size check, so it also exists after a call with an
        // empty selection.
        createPhotoDirectory();
        if (paths.size() > 0) {
            new HidePhotosTask(paths).execute();
        } else {
            Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A select-all toggle. With, say, 12 photos, the first call marks positions 0 to 11 and sets
     * the title to "12". The next call installs an empty array and the title "0".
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
            // selectAll builds a fresh array and does not touch the adapter. The adapter sees it
            // only after applySelection.
            selectedItems = photoAdapter.selectAll();
            ((MainActivity) activity).setTitleAndReset(selectedItems.size() + "");
            applySelection();
        }
    }

    /**
     * Creates the directory, including any missing parents, when the path is missing or is not a
     * directory. Exceptions are only printed.
     */
    public void createPhotoDirectory() {
        File directory = new File(photoDirectory);
        if (!directory.exists() || !directory.isDirectory()) {
            try {
                directory.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hands the current selectedItems to the adapter, which redraws every item so the check marks
     * follow.
     */
    public void applySelection() {
        photoAdapter.setSelection(selectedItems);
    }

    public void sharePhotos(ArrayList<String> paths) {
        Intent i = new Intent();
        //set the action to send
        i.setAction(Intent.ACTION_SEND_MULTIPLE);
        //convert paths to Android friendly Parcelable ArrayList

        ArrayList<Uri> filesToSend = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            Uri uri;
            //append each file into the list of 'Parcelable' URIs
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority string must match the provider declared in the manifest, or
                // getUriForFile throws.
                uri = FileProvider.getUriForFile(activity.getApplicationContext(), "com.telvebex.gallery.androidgallery.provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            filesToSend.add(uri);
        }
        i.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        //setting intent type to image
        i.setType("image/*");

        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
        startActivity(i);

    }

    /**
     * Both SDK branches build the same themed dialog builder. Pressing "Yes" starts the delete and
     * pressing "No" only closes the dialog.
     */
    public void confirmDelete(final ArrayList<String> paths) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Alert_Dialog);
            alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

        } else {
            Context contextThemeWrapper = new ContextThemeWrapper(activity, R.style.Alert_Dialog);
            alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);

        }

        // set dialog message
        alertDialogBuilder.setMessage("Do you want to Delete it?");

        // Cancelable, so back or a tap outside closes the dialog without deleting.
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The delete runs in the background. The dialog is closed right after the task
                // starts, without waiting for it.
                new DeletePhotosTask(paths).execute();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // if this button is clicked, just close
                // the dialog box and do nothing
                dialog.cancel();
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Formats a date-taken value given in milliseconds as "day MonthName year hour :minute
     * :second". The fields are not zero-padded, so hour 9, minute 7 and second 3 end in "9 :7 :3".
     */
    public String formatTimestamp(String dateTaken) {
        Calendar calendar = Calendar.getInstance();
        try {
            if (!dateTaken.equals("")) {
                // The stored date taken is already in milliseconds. An empty string or an
                // unparsable value falls back to the current time. A null argument throws at
                // equals before reaching the try.
                calendar.setTimeInMillis(Long.parseLong(dateTaken));
            } else {
                calendar.setTimeInMillis(System.currentTimeMillis());
            }
        } catch (NumberFormatException nfe) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so one is added here and taken off again when monthNames is
        // indexed.
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
        int minofhour = calendar.get(Calendar.MINUTE);
        int secofminutes = calendar.get(Calendar.SECOND);

        String time =

                dayofmonth + " " + monthNames[month - 1] + " " + year +

                        " " + hourofday + " :" + minofhour + " :" + secofminutes;

        return time;
    }

    /**
     * Formats a date-modified value given in seconds, in the same layout as formatTimestamp. A
     * null, empty or non-numeric argument makes parseLong throw NumberFormatException, so any of
     * them falls back to the current time.
     */
    public String formatTimestampSeconds(String dateModified) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Seconds are scaled to milliseconds; for example "1700" becomes 1,700,000 ms.
            calendar.setTimeInMillis(Long.parseLong(dateModified) * 1000);
        } catch (NumberFormatException nfe) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
        int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
        int minofhour = calendar.get(Calendar.MINUTE);
        int secofminutes = calendar.get(Calendar.SECOND);

        String time =

                dayofmonth + " " + monthNames[month - 1] + " " + year +

                        " " + hourofday + " :" + minofhour + " :" + secofminutes;

        return time;
    }

    /**
     * Returns true only when writing to external storage is allowed right now. On Android M and
     * later a missing grant starts a permission request and returns false at once. The answer goes
     * to the activity's permission callback, not to this method.
     */
    public boolean checkStoragePermission() {
        boolean readAccepted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.v("sdcard", "Permission is granted");
                readAccepted = true;
            } else {
                Log.v("sdcard", "Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                readAccepted = false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("sdcard", "Permission is granted");
            readAccepted = true;
        }
        return readAccepted;
    }

    /**
     * Returns false and touches nothing when both absolute paths are equal. Otherwise it streams
     * src into dst, truncating any file already at dst, and returns true. try-with-resources
     * closes both streams, and an IOException reaches the caller.
     */
    private boolean copyFile(File src, File dst) throws IOException {
        boolean copyingSuccess = false;

        if (!src.getAbsolutePath().equals(dst.getAbsolutePath())) {


            try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop. A 2,500-byte file is copied
                // in reads of 1024, 1024 and 452 bytes.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }

            copyingSuccess = true;
        }

        return copyingSuccess;
    }

    /**
     * Shows the album chooser for the given paths. Tapping an album closes the chooser and opens
     * the move/copy choice for that album's position, and the add button opens the new-album
     * dialog on top. albums and albumAdapter are kept in fields so the add-album dialog can
     * refresh this list.
     */
    public void showAlbumPicker(final ArrayList<String> paths) {
        albums = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialoglayout = inflater.inflate(R.layout.lout_photomove_dialogue, null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(dialoglayout);

        final android.app.AlertDialog dialog = builder.create();

        TextView tvAddAlbum = (TextView) dialoglayout.findViewById(R.id.tvAddAlbum);
        TextView tvCancel = (TextView) dialoglayout.findViewById(R.id.tvCancel);
        TextView tvOkay = (TextView) dialoglayout.findViewById(R.id.tvOkay);
        albumList = (ListView) dialoglayout.findViewById(R.id.listAlbum);

        albumAdapter = new AlbumAdapter(activity);
        albumList.setAdapter(albumAdapter);
        // The cancel label is emptied and the okay label becomes "Cancel", so the okay view acts
        // as the dialog's only close button.
        tvCancel.setText("");
        tvOkay.setText("Cancel");
        tvOkay.setTextColor(getResources().getColor(R.color.tabsScrollColor));

        GalleryFileHelper volumeHelper = new GalleryFileHelper();
        // The album list is read fresh each time the chooser opens, and the same list is given to
        // the adapter and kept in albums, so list positions match indexes.
        albums = volumeHelper.getAlbums(activity);


        albumAdapter.setAlbums(albums, "");
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMoveCopyDialog(paths, position);
                dialog.dismiss();
            }
        });
        tvAddAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showAddAlbumDialog();
            }
        });

        tvOkay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // The transparent background lets the inflated layout draw its own frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The size is applied after show(). On a 1080 by 1920 pixel screen the dialog becomes 864
        // by 1344 pixels, that is 80% of the width and 70% of the height.
        int width = (int) (displaymetrics.widthPixels * 0.8);
        int height = (int) (displaymetrics.heightPixels * 0.7);
        dialog.getWindow().setLayout(width, height);
    }

    /**
     * Moves one image and keeps the MediaStore and the stored JSON in step. The old MediaStore
     * row, keyed by its _data path, is deleted, and a row for dst is inserted. Observers of dst
     * are notified, and updateMovedEntry then replaces the stored entry for src. Nothing happens
     * when src equals dst.
     */
    public void moveFile(File src, File dst, String albumName, int pos) {


        if (!src.equals(dst)) {
            // renameTo works only within one filesystem. When it returns false, the fallback below
            // copies the bytes and deletes the source after the MediaStore rows are swapped. A
            // failed copy leaves src and its row as they are.
            if (src.renameTo(dst)) {


                // The row is removed by its old path so the media index no longer lists the old
                // location.
                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{src.getPath()});


                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, dst.getPath());
                // File.lastModified is in milliseconds, which is the unit the loader expects when
                // it parses date taken.
                values.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, "com.telvebex.gallery.androidgallery.provider", dst);
                } else {
                    uri = Uri.fromFile(dst);
                }
                activity.getContentResolver().notifyChange(uri, null);
            } else {
                // rename failed (e.g. across volumes): copy, then remove the original
                try {
                    copyFile(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returning here skips the MediaStore and JSON updates and the delete, so
                    // nothing about the source changes.
                    return;
                }

                activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{src.getPath()});

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, dst.getPath());
                values.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(activity, "com.telvebex.gallery.androidgallery.provider", dst);
                } else {
                    uri = Uri.fromFile(dst);
                }
                activity.getContentResolver().notifyChange(uri, null);
                // The source is deleted only after the copy and the MediaStore update have been
                // done.
                src.delete();
            }
            // Runs after either branch, so the stored entry follows the file whether it was
            // renamed or copied.
            updateMovedEntry(dst.getPath(), src.getPath());

        }


    }

    /**
     * Asks the media scanner to look at the external storage root so other apps see the changes.
     * From KitKat on it sends ACTION_MEDIA_SCANNER_SCAN_FILE with that root; earlier versions get
     * a MEDIA_MOUNTED broadcast instead.
     */
    public void scanMedia() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
            mediaScanIntent.setData(contentUri);
            activity.sendBroadcast(mediaScanIntent);
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }


    /**
     * Dialog for creating an album. The spinner labels in mounted and the folder paths in
     * storagepath are built in parallel: index 0 is "Internal Storage" with the primary path, and
     * each mounted volume adds its last path segment and
     * "/storage/<segment>/PhotoGallery/Pictures". Saving creates the folder and refreshes the
     * chooser's album list.
     */
    public void showAddAlbumDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View dialoglayout = inflater.inflate(R.layout.lout_add_album, null);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
        builder.setView(dialoglayout);

        final android.app.AlertDialog dialog = builder.create();

        final EditText etAlbumName = (EditText) dialoglayout.findViewById(R.id.etAlbumName);
        TextView tvCancel = (TextView) dialoglayout.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) dialoglayout.findViewById(R.id.tvSave);
        final Spinner storage = (Spinner) dialoglayout.findViewById(R.id.storage);
        Gson gson = new Gson();
        // The stored JSON is rebuilt from scratch each time the dialog opens.
        List<String> storagepath = new ArrayList<String>();
        List<String> mounted = new ArrayList<String>();
        mounted.add("Internal Storage");

        // From Lollipop on, the primary external storage path is always used. On older versions,
        // tablets (the isTab resource) also use it; other devices use the EMULATED_STORAGE_TARGET
        // environment value when storage is mounted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            storagepath.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (getResources().getBoolean(R.bool.isTab)) {
                storagepath.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else if (isSDPresent) {
                storagepath.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
            } else {
                storagepath.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            }
        }

        for (String path : GalleryFileHelper.getMountedVolumes()) {
            Log.e("sdcard path", path + "");
            // Only the last path segment is kept. "/storage/sdcard1" gives "sdcard1", and a path
            // with no '/' is kept whole because lastIndexOf returns -1.
            path = path.substring(path.lastIndexOf('/') + 1);
            mounted.add(path);

            storagepath.add("/storage/" + path + "/PhotoGallery/Pictures");
        }
        // The folder list is saved as a JSON array of strings in AlbumPrefs every time the dialog
        // opens, before any choice is made.
        AlbumPrefs.storeFolders(activity, gson.toJson(storagepath));

        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (activity, android.R.layout.simple_spinner_item, mounted);
        adapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        storage.setAdapter(adapter);

        // The listener does nothing. The chosen volume is read from the spinner only when Save is
        // pressed.
        storage
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty name creates nothing and just closes the dialog. Position 0 means the
                // primary storage root; any other position uses "/storage/" plus the spinner
                // label. The album then lives at "<parent>/PhotoGallery/Pictures/<name>".
                if (etAlbumName.getText().length() > 0) {
                    String parentdirectory;
                    if (storage.getSelectedItemPosition() == 0) {
                        parentdirectory = Environment.getExternalStorageDirectory().getPath();
                    } else {
                        parentdirectory = "/storage/" + storage.getSelectedItem().toString();
                        Log.e("parentdirectory", parentdirectory + "");
                    }
                    createAlbum(parentdirectory, etAlbumName.getText().toString());

                    File file = new File(parentdirectory + "/PhotoGallery/Pictures/" + etAlbumName.getText().toString());

                    // If the folder exists and is empty it becomes currentFolder. If it exists but
                    // already holds files, currentFolder keeps its earlier value. If it is not a
                    // directory, for example because creation failed, currentFolder becomes its
                    // parent, ".../PhotoGallery/Pictures".
                    if (file.isDirectory()) {
                        if (file.listFiles().length == 0) {
                            currentFolder = file.getPath();
                        }
                    } else {
                        currentFolder = file.getParent().toString();
                    }
                    GalleryFileHelper volumeHelper = new GalleryFileHelper();
                    albums = volumeHelper.getAlbums(activity);


                    // albumAdapter here is the chooser's adapter. This dialog is only opened from
                    // the chooser's add button, so that adapter has already been created.
                    albumAdapter.setAlbums(albums, currentFolder);
                }
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Creates "<path>/PhotoGallery/Pictures/<albumName>" and any missing parents when that path is
     * missing or is not a directory. The outcome is only printed, and nothing is returned.
     */
    public void createAlbum(String path, String albumName) {
        File newfile = new File(path + "/PhotoGallery/Pictures/" + albumName);
        if (!newfile.exists() || !newfile.isDirectory()) {
            try {
                if (newfile.mkdirs()) {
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
     * Picks the destination folder from the chosen album's cover path, then offers Move, Copy or
     * Cancel. For a cover file "/x/Pictures/Trip/a.jpg", currentFolder becomes "/x/Pictures/Trip".
     * A cover path that is an empty directory is used as it is, and a non-empty directory leaves
     * currentFolder unchanged.
     */
    public void showMoveCopyDialog(final ArrayList<String> paths, final int albumIndex) {

        File file = new File(albums.get(albumIndex).getCoverPath());
        if (file.isDirectory()) {
            if (file.listFiles().length == 0) {
                currentFolder = file.getPath();
            }
        } else {
            currentFolder = file.getParent().toString();
        }
        List<String> items =

                new ArrayList<>();

        items.add("Move");
        items.add("Copy");

        items.add("Cancel");
        // The list index picks the action: 0 is Move, 1 is Copy, 2 is Cancel. The Object array has
        // to keep the order that MovePhotosTask casts it in: paths, cover path, move flag, album
        // name.
        final CharSequence[] myitems = items.toArray(new String[items.size()]);
        // Creating and Building the Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(myitems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Object[] data = {paths, albums.get(albumIndex).getCoverPath(), true, albums.get(albumIndex).getName()};
                    if (paths.size() > 0) {
                        new MovePhotosTask().execute(data);
                    } else {
                        Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } else if (item == 1) {
                    Object[] data = {paths, albums.get(albumIndex).getCoverPath(), false, albums.get(albumIndex).getName()};
                    if (paths.size() > 0) {
                        new MovePhotosTask().execute(data);
                    } else {
                        Toast.makeText(activity, "Please select at least one photo first!..", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } else if (item == 2) {
                    dialog.cancel();
                }
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * After a move, rewrites the stored entry for source so it describes destination. MediaStore
     * is queried for the row just inserted at destination, and a PhotoItem is built from it with
     * orientation "0" and no resolution. That item takes the stored entry's status and replaces it
     * at the same index, so the stored order is kept. Lookup uses contains and indexOf, which rely
     * on PhotoItem.equals.
     */
    public void updateMovedEntry(String destination, String source) {
        String[] projection = {

                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,

                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION,

        };
        final String selection = MediaStore.Images.Media.DATA + "=?";
        final Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[]{destination},
                null);

        if (cursor != null) {
            int bucketnameindex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketid = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int titleindex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);


            ArrayList<PhotoItem> storedPhotos = null;

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String dateObserved = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cursor.getString(titleindex);

                final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    PhotoItem photo = new PhotoItem();
                    photo.setPath(path);
                    photo.setTitle(title);
                    photo.setDateTaken(dateTaken);
                    photo.setDateModified(dateObserved);
                    photo.setBucketName(cursor.getString(bucketnameindex));
                    photo.setBucketId(cursor.getString(bucketid));
                    photo.setOrientation("0");
                    photo.setResolution("");

                    // Each cursor row parses the stored JSON afresh, and the list is written once
                    // after the loop, so the written list holds the change made for the last row.
                    if (!AlbumPrefs.getPhotosJson(activity).equals("")) {
                        storedPhotos = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);

                        PhotoItem sourceEntry = new PhotoItem();
                        sourceEntry.setPath(source);

                        if (storedPhotos.contains(sourceEntry)) {
                            //finds the position
                            int position = storedPhotos.indexOf(sourceEntry);
                            if (position != -1) {

                                photo.setStatus(storedPhotos.get(position).getStatus());
                                storedPhotos.remove(position);
                                storedPhotos.add(position, photo);
                            }
                        }


                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If the stored JSON was empty or the cursor had no rows, storedPhotos is still null here
            // and the stored list is left as it is.
            if (storedPhotos != null) {
                AlbumPrefs.setPhotosJson(activity, gson.toJson(storedPhotos));
            }

            cursor.close();
        }
    }

    /**
     * After a copy, adds an entry for destination to the stored list while keeping the source
     * entry. The new entry is built from destination's MediaStore row and takes the status of
     * source's entry. It is added only when source is found in the stored list, and it goes to the
     * end; the loader sorts it into place unless sort option 4 keeps stored order.
     */
    public void addCopiedEntry(String destination, String source) {
        String[] projection = {

                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,

                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.ORIENTATION,

        };
        final String selection = MediaStore.Images.Media.DATA + "=?";
        final Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[]{destination},
                null);

        if (cursor != null) {
            int bucketnameindex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketid = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int titleindex = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);


            ArrayList<PhotoItem> storedPhotos = null;

            for (int i = 0; i < cursor.getCount(); i++) {

                cursor.moveToPosition(i);
                String dateTaken = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_TAKEN));
                String dateObserved = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
                String title = cursor.getString(titleindex);

                final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                try {
                    PhotoItem photo = new PhotoItem();
                    photo.setPath(path);
                    photo.setTitle(title);
                    photo.setDateTaken(dateTaken);
                    photo.setDateModified(dateObserved);
                    photo.setBucketName(cursor.getString(bucketnameindex));
                    photo.setBucketId(cursor.getString(bucketid));
                    photo.setOrientation("0");
                    photo.setResolution("");
                    if (!AlbumPrefs.getPhotosJson(activity).equals("")) {
                        storedPhotos = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);

                        PhotoItem sourceEntry = new PhotoItem();
                        sourceEntry.setPath(source);

                        if (storedPhotos.contains(sourceEntry)) {
                            //finds the position
                            int position = storedPhotos.indexOf(sourceEntry);
                            if (position != -1) {

                                photo.setStatus(storedPhotos.get(position).getStatus());
                                storedPhotos.add(photo);
                            }
                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Here the cursor is closed before the write, the opposite order to updateMovedEntry;
            // the result is the same.
            cursor.close();
            if (storedPhotos != null) {
                AlbumPrefs.setPhotosJson(activity, gson.toJson(storedPhotos));
            }
        }
    }

    @Override
    public void onDestroy() {
        // An unfinished load is cancelled so it does not go on touching views after the fragment
        // is destroyed. A cancelled AsyncTask does not run onPostExecute.
        if (loadTask != null && (loadTask.getStatus() != AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * For each path it deletes the MediaStore row, the file and the stored entry, reporting
     * "done/total" as it goes. The stored JSON is written once after the loop, and a media scan is
     * then requested. onPostExecute prunes the shown list and reloads.
     */
    public class DeletePhotosTask extends AsyncTask<Void, String, Void> {
        ArrayList<PhotoItem> photos;
        ArrayList<String> paths;


        public DeletePhotosTask(ArrayList<String> data) {
            paths = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Errors while creating the dialog are swallowed, so the delete still runs without a
            // dialog.
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Delete photos... ");
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int total = paths.size();
            if (!AlbumPrefs.getPhotosJson(activity).equals("")) {
                photos = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);
            }
            for (int i = 0; i < paths.size(); i++) {
                File photoFile = new File(paths.get(i));
                try {
                    // Each path has its own try, so a failure on one file is printed and the rest
                    // are still handled.
                    activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{photoFile.getPath()});
                    photoFile.delete();

                    PhotoItem photoin = new PhotoItem();
                    photoin.setPath(paths.get(i));

                    if (photos.contains(photoin)) {
                        //finds the position
                        int position = photos.indexOf(photoin);
                        if (position != -1) {
                            photos.remove(position);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With three paths this reports "1/3", "2/3" and "3/3", whether or not each delete
                // worked.
                publishProgress((i + 1) + "/" + total);
            }
            AlbumPrefs.setPhotosJson(activity, gson.toJson(photos));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Runs on the UI thread and rewrites the shared dialog's text with the current count.
            progressDialog.setMessage(progress[0] + "  Delete Photos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            // The menu is invalidated and the default title restored so the toolbar leaves
            // selection mode.
            activity.invalidateOptionsMenu();
            ((MainActivity) activity).restoreDefaultTitle();
            // removeFromList drops the deleted paths from the list currently shown, before
            // reloadPhotos replaces that list in the background.
            removeFromList(paths);
            reloadPhotos();
            Toast.makeText(activity, "Photos deleted", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Moves or copies each path into currentFolder. The destination in the params array is
     * replaced for each file by currentFolder + "/" + file name. A move goes through moveFile. A
     * copy goes through copyFile, then a MediaStore insert and addCopiedEntry; both are skipped
     * when copyFile returns false or throws.
     */
    public class MovePhotosTask extends AsyncTask<Object, String, String> {
        ArrayList<String> paths;
        String destination, albumName;
        boolean moveFlag;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage("Move photos... ");
                progressDialog.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected String doInBackground(Object... params) {
            paths = (ArrayList<String>) params[0];
            destination = (String) params[1];
            moveFlag = (boolean) params[2];
            albumName = (String) params[3];
            for (int i = 0; i < paths.size(); i++) {
                File src = new File(paths.get(i));
                // With currentFolder ".../Pictures/Trip" and source "/x/a.jpg", the target becomes
                // ".../Pictures/Trip/a.jpg". A file already at that path is overwritten by a copy.
                destination = currentFolder.toString() + "/" + src.getName();

                File dst = new File(destination);
                if (moveFlag) {
                    // The album name and position arguments given to moveFile are fixed here as ""
                    // and 0.
                    moveFile(src, dst, "", 0);
                } else {
                    boolean cpresult = false;
                    try {
                        cpresult = copyFile(src, dst);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (cpresult) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, dst.getPath());
                        // The copy's date taken is the new file's lastModified in milliseconds, so
                        // it shows the copy time, not the original's.
                        values.put(MediaStore.Images.Media.DATE_TAKEN, dst.lastModified());
                        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            FileProvider.getUriForFile(activity, "com.telvebex.gallery.androidgallery.provider", dst);
                        } else {
                            Uri.fromFile(dst);
                        }
                        addCopiedEntry(dst.getPath(), src.getPath());

                    }

                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            }
            // A scan is requested first, then MainActivity resets and reloads its tabs, and the
            // toast names the album chosen in showMoveCopyDialog.
            scanMedia();
            activity.invalidateOptionsMenu();
            ((MainActivity) activity).resetAndReload();
            if (moveFlag) {
                Toast.makeText(activity, "Photos moved to " + albumName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "Photos Copied to " + albumName, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the photos list off the UI thread from the stored JSON and installs a new adapter
     * when it finishes.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Only the first load shows the bar. The try keeps a missing view from stopping
                // the load.
                if (loadingVisible) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // photos is replaced as soon as the work starts, while the grid's current adapter
            // still holds the old list object until onPostExecute.
            photos = new ArrayList<>();
            ArrayList<PhotoItem> photostemp = new ArrayList<>();
            try {
                // Sort modes: 0 sorts titles A to Z and 1 sorts them Z to A, both ignoring case. 2
                // puts the latest date modified first and 3 the oldest first. Every other value
                // sorts date taken ascending, except 4, which keeps the stored order. Dates are
                // compared as strings, so values of equal length order as numbers, for example
                // "1500" before "1600".
                if (AppConstants.getIntPref(activity, "param_valid_sort") == 0 || AppConstants.getIntPref(activity, "param_valid_sort") == 1) {
                    // sort by title
                    if (AlbumPrefs.getPhotosJson(activity).equals("")) {
                        photostemp = new ArrayList<>();
                    } else {
                        photostemp = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);
                        if (photostemp.size() > 0) {

                            if (AppConstants.getIntPref(activity, "param_valid_sort") == 0) {
                                Collections.sort(photostemp, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareItems((PhotoItem) o1, (PhotoItem) o2);
                                    }

                                    public int compareItems(PhotoItem o1, PhotoItem o2) {
                                        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                                    }
                                });
                            } else {
                                Collections.sort(photostemp, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareItems((PhotoItem) o1, (PhotoItem) o2);
                                    }

                                    public int compareItems(PhotoItem o1, PhotoItem o2) {
                                        return o2.getTitle().compareToIgnoreCase(o1.getTitle());
                                    }
                                });
                            }
                            // Each entry is copied with its dates turned into display text. The
                            // date taken here uses the same layout as formatTimestamp, and date
                            // modified goes through formatTimestampSeconds. Only the in-memory
                            // list is changed; the stored JSON keeps the raw numbers.
                            for (int i = 0; i < photostemp.size(); i++) {
                                Calendar calendar = Calendar.getInstance();
                                if (photostemp.get(i).getDateTaken().equals("")) {
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                } else {
                                    calendar.setTimeInMillis(Long.parseLong(photostemp.get(i).getDateTaken()));
                                }
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
                                int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
                                int minofhour = calendar.get(Calendar.MINUTE);
                                int secofminutes = calendar.get(Calendar.SECOND);

                                String time =

                                        dayofmonth + " " + monthNames[month - 1] + " " + year +

                                                " " + hourofday + " :" + minofhour + " :" + secofminutes;

                                PhotoItem entry = new PhotoItem();
                                entry.setPath(photostemp.get(i).getPath());
                                entry.setTitle(photostemp.get(i).getTitle());
                                entry.setDateTaken(time);
                                entry.setDateModified(formatTimestampSeconds(photostemp.get(i).getDateModified()));
                                entry.setBucketName(photostemp.get(i).getBucketName());
                                entry.setBucketId(photostemp.get(i).getBucketId());
                                entry.setOrientation(photostemp.get(i).getOrientation());
                                entry.setResolution(photostemp.get(i).getResolution());
                                entry.setStatus(photostemp.get(i).getStatus());
                                photos.add(entry);
                            }
                        }
                    }
                } else if (AppConstants.getIntPref(activity, "param_valid_sort") == 2 || AppConstants.getIntPref(activity, "param_valid_sort") == 3) {
                    // sort by date modified
                    if (AlbumPrefs.getPhotosJson(activity).equals("")) {
                        photostemp = new ArrayList<>();
                    } else {
                        photostemp = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);
                        // The null check matters when the stored JSON is the literal "null", which
                        // Gson turns into a null list.
                        if (photostemp != null && photostemp.size() > 0) {
                            if (AppConstants.getIntPref(activity, "param_valid_sort") == 2) {
                                Collections.sort(photostemp, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareItems((PhotoItem) o1, (PhotoItem) o2);
                                    }

                                    public int compareItems(PhotoItem o1, PhotoItem o2) {
                                        return o2.getDateModified().compareTo(o1.getDateModified());
                                    }
                                });
                            } else {
                                Collections.sort(photostemp, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareItems((PhotoItem) o1, (PhotoItem) o2);
                                    }

                                    public int compareItems(PhotoItem o1, PhotoItem o2) {
                                        return o1.getDateModified().compareTo(o2.getDateModified());
                                    }
                                });
                            }

                            for (int i = 0; i < photostemp.size(); i++) {
                                Calendar calendar = Calendar.getInstance();
                                if (photostemp.get(i).getDateModified().equals("")) {
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                } else {
                                    // Date modified is read as seconds and scaled to milliseconds,
                                    // so a stored "1000" becomes 1,000,000 ms. Date taken, in the
                                    // other branches, is read as milliseconds with no scaling.
                                    calendar.setTimeInMillis(Long.parseLong(photostemp.get(i).getDateModified()) * 1000);
                                }
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
                                int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
                                int minofhour = calendar.get(Calendar.MINUTE);
                                int secofminutes = calendar.get(Calendar.SECOND);

                                String time =

                                        dayofmonth + " " + monthNames[month - 1] + " " + year +

                                                " " + hourofday + " :" + minofhour + " :" + secofminutes;

                                PhotoItem entry = new PhotoItem();
                                entry.setPath(photostemp.get(i).getPath());
                                entry.setTitle(photostemp.get(i).getTitle());
                                entry.setDateTaken(formatTimestamp(photostemp.get(i).getDateTaken()));
                                entry.setDateModified(time);
                                entry.setBucketName(photostemp.get(i).getBucketName());
                                entry.setBucketId(photostemp.get(i).getBucketId());
                                entry.setOrientation(photostemp.get(i).getOrientation());
                                entry.setResolution(photostemp.get(i).getResolution());
                                entry.setStatus(photostemp.get(i).getStatus());

                                photos.add(entry);
                            }
                        }
                    }

                } else {
                    // any other option: by date taken, option 4 keeps the stored order
                    if (AlbumPrefs.getPhotosJson(activity).equals("")) {
                        photostemp = new ArrayList<>();
                    } else {
                        photostemp = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);
                        if (photostemp.size() > 0) {
                            // Option 4 skips sorting, so entries keep the order in which they were
                            // stored.
                            if (AppConstants.getIntPref(activity, "param_valid_sort") != 4) {
                                Collections.sort(photostemp, new Comparator() {
                                    @Override
                                    public int compare(Object o1, Object o2) {
                                        return compareItems((PhotoItem) o1, (PhotoItem) o2);
                                    }

                                    public int compareItems(PhotoItem o1, PhotoItem o2) {
                                        return o1.getDateTaken().compareTo(o2.getDateTaken());
                                    }
                                });
                            }
                            // Same conversion as in the title branch: date taken is read as
                            // milliseconds, and an empty value is shown as the current time.
                            for (int i = 0; i < photostemp.size(); i++) {
                                Calendar calendar = Calendar.getInstance();
                                if (photostemp.get(i).getDateTaken().equals("")) {
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                } else {
                                    calendar.setTimeInMillis(Long.parseLong(photostemp.get(i).getDateTaken()));
                                }
                                int year = calendar.get(Calendar.YEAR);
                                int month = calendar.get(Calendar.MONTH) + 1;
                                int dayofmonth = calendar.get(Calendar.DAY_OF_MONTH);
                                int hourofday = calendar.get(Calendar.HOUR_OF_DAY);
                                int minofhour = calendar.get(Calendar.MINUTE);
                                int secofminutes = calendar.get(Calendar.SECOND);

                                String time =

                                        dayofmonth + " " + monthNames[month - 1] + " " + year +

                                                " " + hourofday + " :" + minofhour + " :" + secofminutes;

                                PhotoItem entry = new PhotoItem();
                                entry.setPath(photostemp.get(i).getPath());
                                entry.setTitle(photostemp.get(i).getTitle());
                                entry.setDateTaken(time);
                                entry.setDateModified(formatTimestampSeconds(photostemp.get(i).getDateModified()));
                                entry.setBucketName(photostemp.get(i).getBucketName());
                                entry.setBucketId(photostemp.get(i).getBucketId());
                                entry.setOrientation(photostemp.get(i).getOrientation());
                                entry.setResolution(photostemp.get(i).getResolution());
                                entry.setStatus(photostemp.get(i).getStatus());
                                photos.add(entry);
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }
            // Any exception inside the try, such as a date that does not parse, ends the loop. The
            // entries already added to photos are kept and shown.
            return null;
        }


        @Override
        protected void onProgressUpdate(Void... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Runs on the UI thread. With no photos the empty image is shown and no new adapter is
         * set, so the grid keeps whatever adapter it had. Otherwise a fresh selection array is
         * shared with a new adapter.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (loadingVisible) {
                loadingBar.setVisibility(View.GONE);
            }

            if (photos.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                selectedItems = new SparseBooleanArray();
                photoAdapter = new PhotoAdapter(activity, photos, selectedItems);
                photoGrid.setAdapter(photoAdapter);

            }
        }
    }

    /**
     * Grid adapter over one photos list, with a selection array keyed by adapter position. Clicks
     * toggle selection while selectionMode is on and open the full-screen viewer otherwise.
     */
    public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        ArrayList<PhotoItem> photos;
        SparseBooleanArray selection;
        Context context;

        public PhotoAdapter(Activity activity, ArrayList<PhotoItem> data, SparseBooleanArray selection) {
            photos = data;
            this.selection = selection;
            context = activity;
        }

        /**
         * Replaces the selection without redrawing. refreshAdapter calls notifyDataSetChanged
         * right after it.
         */
        public void clearSelection() {
            selection = new SparseBooleanArray();
        }

        public void setSelection(SparseBooleanArray selection) {
            this.selection = selection;
            notifyDataSetChanged();
        }

        /**
         * Marks every position from 0 to size-1 and returns the new array without installing it.
         */
        public SparseBooleanArray selectAll() {
            SparseBooleanArray newSelection = new SparseBooleanArray();
            for (int i = 0; i < photos.size(); i++) {
                newSelection.put(i, true);
            }
            return newSelection;
        }

        /**
         * SparseBooleanArray.get returns false for keys it does not hold, so only positions
         * explicitly set to true are returned, in grid order.
         */
        public ArrayList<String> getSelectedPaths() {
            ArrayList<String> filePaths = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                if (selection.get(i)) {
                    filePaths.add(photos.get(i).getPath());

                }
            }
            return filePaths;
        }

        /**
         * Counts only positions inside the list, so an entry left over for a removed position is
         * not counted.
         */
        public Integer countSelected() {
            Integer count = 0;
            for (int i = 0; i < photos.size(); i++) {
                if (selection.get(i)) {
                    count++;
                }
            }
            return count;
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            public PhotoViewHolder(View itemView) {
                super(itemView);
                // The views are looked up once per holder. The fields below are assigned here,
                // before any bind uses them.
                photoView = (ImageView) itemView.findViewById(R.id.ivPhoto);
                checkView = (ImageView) itemView.findViewById(R.id.rememberMeCheckBox);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.lay_rel);
            }

            ImageView photoView;
            ImageView checkView;
            RelativeLayout itemLayout;
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, parent, false);
            PhotoViewHolder vh = new PhotoViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, final int position) {
            try {
                // The check mark's visibility follows the selection array for this position.
                if (selection.get(position)) {
                    holder.checkView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkView.setVisibility(View.GONE);
                }
                String path = photos.get(position).getPath();
                if (path != null && !path.equals("")) {
                    // Only an item with status 0, while the "param_valid_brightness" preference is
                    // 1, gets BrightnessTransformation with 0.1f. Every other combination loads
                    // the plain image. Items with a null or empty path load no image.
                    if (photos.get(position).getStatus() == 0 && AppConstants.getIntPref(activity, "param_valid_brightness") == 0) {
                        Glide.with(context)
                                .load("file://" + path).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.photoView);
                    } else if (photos.get(position).getStatus() != 0 && AppConstants.getIntPref(activity, "param_valid_brightness") == 0) {
                        Glide.with(context)
                                .load("file://" + path).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.photoView);
                    } else if (photos.get(position).getStatus() == 0 && AppConstants.getIntPref(activity, "param_valid_brightness") == 1) {
                        Glide.with(context)
                                .load("file://" + path).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .bitmapTransform(new Transformation[]{new BrightnessTransformation(context, 0.1f)})
                                .into(holder.photoView);
                    } else {
                        Glide.with(context)
                                .load("file://" + path).diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(holder.photoView);
                    }
                }

                // In selection mode a tap flips this position, updates the title with the new
                // count and redraws the item. If the count falls to zero, selection mode ends and
                // the menu and title are reset. Outside selection mode the viewer opens at this
                // position with the fragment's current list.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectionMode) {
                            boolean isSelected = selection.get(position);
                            selection.put(position, !isSelected);
                            int selectedCount = countSelected();
                            ((MainActivity) activity).setTitleAndReset(selectedCount + "");
                            if (selectedCount == 0) {
                                selectionMode = false;
                                activity.invalidateOptionsMenu();
                                ((MainActivity) activity).restoreDefaultTitle();
                            }
                            notifyItemChanged(position);
                        } else {
                            Intent i = new Intent(activity, ImageSlidingActivity.class);
                            i.putExtra("position", position);
                            // The viewer gets the list through a static setter rather than the
                            // intent. It is the same list whose dates are already display text.
                            ImageSlidingActivity.setPhotos(PhotosFragment.this.photos);
                            activity.startActivityForResult(i, 49);
                        }
                    }
                });

                // The check mark repeats the tile's click behaviour, so tapping either part of a
                // tile gives the same result.
                holder.checkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectionMode) {
                            boolean isSelected = selection.get(position);
                            selection.put(position, !isSelected);
                            int selectedCount = countSelected();
                            ((MainActivity) activity).setTitleAndReset(selectedCount + "");

                            if (selectedCount == 0) {
                                selectionMode = false;
                                activity.invalidateOptionsMenu();
                                ((MainActivity) activity).restoreDefaultTitle();
                            }
                            notifyItemChanged(position);

                        } else {
                            Intent i = new Intent(activity, ImageSlidingActivity.class);
                            i.putExtra("position", position);
                            ImageSlidingActivity.setPhotos(PhotosFragment.this.photos);
                            activity.startActivityForResult(i, 49);
                        }
                    }
                });

                // A long press always turns selection mode on, then flips this position.
                // Long-pressing a photo that is the only one selected therefore ends with zero
                // selected and leaves selection mode again. Returning true consumes the event, so
                // the ordinary click listener does not also fire.
                holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        selectionMode = true;
                        if (selectionMode) {
                            ((MainActivity) activity).showBackArrow();

                            boolean isSelected = selection.get(position);
                            selection.put(position, !isSelected);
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
                // Any failure while binding is only printed, and the holder keeps whatever it
                // showed before.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The adapter's own list decides the item count. removeFromList prunes the same
            // object, so the count falls before refreshAdapter redraws.
            return photos.size();
        }

    }


    /**
     * Moves each path into AppConstants.hiddenFolderPath and removes its MediaStore row and its
     * stored entry. It records hidden file name to original path in a map saved under
     * AppConstants.hiddenPathsKey. The constructor parses the stored list on the calling thread,
     * before the background work starts.
     */
    public class HidePhotosTask extends AsyncTask<Void, Integer, Void> {


        /**
         * Its own dialog, created with the task, so the outer progressDialog shared by the other
         * tasks is not touched.
         */
        ProgressDialog progressDialog = new ProgressDialog(activity);
        /**
         * Replaced by the constructor with the list parsed from the stored JSON.
         */
        ArrayList<PhotoItem> photos = new ArrayList<>();
        ArrayList<String> paths;
        Gson gson;

        public HidePhotosTask(ArrayList<String> data) {
            paths = data;
            gson = new Gson();
            photos = gson.fromJson(AlbumPrefs.getPhotosJson(activity), photoListType);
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

            boolean renamed;
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            // hidden file name -> original path, added to the map saved by earlier runs
            HashMap<String, String> hiddenPaths = gson.fromJson(JsonFileWriter.getString(activity, AppConstants.hiddenPathsKey, "{}"), type);
            for (int i = 0; i < paths.size(); i++) {
                File from = new File(paths.get(i));
                // Hidden files keep their file name; a name already taken in the hidden folder gets
                // a number in front, so each hidden file has its own path and key in hiddenPaths.
                File dest = new File(AppConstants.hiddenFolderPath + from.getName());
                // If "a.jpg" is already taken, the next tries are "1_a.jpg", then "2_a.jpg", and
                // so on until a free name is found.
                for (int n = 1; dest.exists(); n++) {
                    dest = new File(AppConstants.hiddenFolderPath + n + "_" + from.getName());
                }
                Log.e("new path", dest.getAbsolutePath() + "" + from.getName());
                // renameTo succeeds only within one filesystem. When it fails, the else branch
                // copies the file and then deletes it.
                renamed = from.renameTo(dest);

                if (renamed) {
                    try {
                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{from.getPath()});
                        PhotoItem photo = new PhotoItem();
                        photo.setPath(from.getAbsolutePath());

                        if (photos.contains(photo)) {
                            //finds the position
                            int position = photos.indexOf(photo);
                            Log.e("=>>>>>", "Removed Pos=>" + position);
                            if (position != -1) {
                                photos.remove(position);
                            }
                        }

                        // The stored JSON is written after each file, so files handled before a
                        // failure stay removed from it.
                        AlbumPrefs.setPhotosJson(activity, gson.toJson(photos));
                        // Keyed by the hidden file's name, which the numbering above keeps unique,
                        // and mapped to the original absolute path.
                        hiddenPaths.put(dest.getName(), from.getAbsolutePath());

                    } catch (Exception e) {
                        e.printStackTrace();

                    }


                } else {
                    try {

                        // If the copy throws, the MediaStore row, the stored entry, the map and
                        // the source file are all left as they were.
                        copyFile(from, dest);

                        activity.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{from.getPath()});
                        PhotoItem photo = new PhotoItem();
                        photo.setPath(from.getAbsolutePath());

                        if (photos.contains(photo)) {
                            //finds the position
                            int position = photos.indexOf(photo);
                            Log.e("=>>>>>", "Removed Pos=>" + position);
                            if (position != -1) {
                                photos.remove(position);
                            }
                        }

                        AlbumPrefs.setPhotosJson(activity, gson.toJson(photos));
                        hiddenPaths.put(dest.getName(), from.getAbsolutePath());

                        // The source is deleted only after the copy and the bookkeeping above have
                        // finished.
                        from.delete();

                        Log.e("rename", "" + renamed);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The map written here holds the files of earlier runs and of this one.
            JsonFileWriter.saveString(activity, AppConstants.hiddenPathsKey, gson.toJson(hiddenPaths, type));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
            // The hidden paths are dropped from the shown list without a reload, and the selection
            // is cleared.
            removeFromList(paths);
            // The album tab's counts come from the stored list, which is saved only now.
            ((MainActivity) activity).refreshAlbums();
        }


    }

    /**
     * Removes the item for each given path from the shown list, relying on PhotoItem.equals, then
     * clears the selection, redraws and resets the toolbar. A null or empty argument does nothing
     * at all, and any exception is swallowed.
     */
    public void removeFromList(ArrayList<String> path) {
        try {
            if (path != null && path.size() > 0) {
                for (int i = 0; i < path.size(); i++) {

                    PhotoItem photo = new PhotoItem();
                    photo.setPath(path.get(i));

                    if (photos.contains(photo)) {
                        //finds the position
                        int position = photos.indexOf(photo);
                        Log.e("=>>>>>", "Pos=>" + position);
                        // remove is called with the int index found by indexOf, so it removes by
                        // position, not by object.
                        photos.remove(position);
                    }

                }
                refreshAdapter();
                ((MainActivity) activity).resetHomeToolbar();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing until a load has produced items, because only then does photoAdapter exist.
     */
    public void refreshAdapter() {
        if (photoAdapter != null) {
            photoAdapter.clearSelection();
            photoAdapter.notifyDataSetChanged();
        }
    }
}
