/*
 * Works in two stages on one screen: a PIN form, then, once checkPin accepts, a grid built from
 * the hidden folder's current files. The PIN and the map from hidden file name to original path
 * both live in JsonFileWriter's file. restore reverses a hide: it reads that map, moves the file
 * back, registers it in MediaStore again, drops its map entry and raises AppConstants.reloadData
 * so the main lists are rebuilt.
 */
package com.telvebex.gallery.androidgallery.security;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.adapters.GridAdapter;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.utils.JsonFileWriter;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The private screen. The first PIN entered becomes the PIN; later ones must match it. Unlocked, it
 * shows the files of the hidden folder, and a tap puts one back where it was hidden from.
 */
public class OpenLockScreenActivity extends AppCompatActivity {

    EditText pinInput;
    Button unlockButton;
    GridView hiddenGrid;
    GridAdapter gridAdapter;
    /**
     * Rebuilt from disk on each unlock. Its positions match the grid's positions, which restore
     * relies on.
     */
    ArrayList<PhotoItem> hiddenFiles = new ArrayList<>();
    Gson gson = new Gson();
    /**
     * Gson needs this captured Type to read the JSON object back as HashMap<String, String> rather
     * than a generic map.
     */
    Type pathMapType = new TypeToken<HashMap<String, String>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        pinInput = (EditText) findViewById(R.id.etPin);
        unlockButton = (Button) findViewById(R.id.btnUnlock);
        hiddenGrid = (GridView) findViewById(R.id.gridHidden);
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The raw text is passed through untrimmed, so surrounding spaces become part of
                // the PIN.
                checkPin(pinInput.getText().toString());
            }
        });
    }

    public void checkPin(String pin) {
        // The "" default means no PIN has been set yet.
        String savedPin = JsonFileWriter.getString(this, "lock_pin", "");
        // Checked first, so an empty entry never becomes the saved PIN.
        if (pin.equals("")) {
            Toast.makeText(this, "Enter your PIN.", Toast.LENGTH_SHORT).show();
        } else if (savedPin.equals("")) {
            JsonFileWriter.saveString(this, "lock_pin", pin);
            Toast.makeText(this, "PIN saved.", Toast.LENGTH_SHORT).show();
            // The first PIN unlocks at once, without asking for it a second time.
            showHiddenFiles();
        } else if (savedPin.equals(pin)) {
            showHiddenFiles();
        } else {
            pinInput.setText("");
            Toast.makeText(this, "Wrong PIN.", Toast.LENGTH_SHORT).show();
        }
    }

    public void showHiddenFiles() {
        // The form is hidden and the grid shown in place; there is no separate screen.
        pinInput.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        hiddenGrid.setVisibility(View.VISIBLE);
        hiddenFiles = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable, which leaves the grid
        // empty.
        File[] files = new File(AppConstants.hiddenFolderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                PhotoItem item = new PhotoItem();
                // Only the path is set; every other field keeps its default.
                item.setPath(file.getPath());
                hiddenFiles.add(item);
            }
        }
        // A new adapter on each unlock, so repeated unlocks do not stack old items.
        gridAdapter = new GridAdapter(this);
        hiddenGrid.setAdapter(gridAdapter);
        gridAdapter.setPhotos(hiddenFiles);
        hiddenGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                restore(position);
            }
        });
    }

    /**
     * Moves the file back to the path saved for it in the hidden map and adds it to MediaStore
     * again; the main screen reloads its lists on its next resume.
     */
    public void restore(int position) {
        // position indexes hiddenFiles, which mirrors the grid.
        File hidden = new File(hiddenFiles.get(position).getPath());
        // The "{}" default gives an empty map when nothing has been hidden yet.
        HashMap<String, String> originalPaths = gson.fromJson(JsonFileWriter.getString(this, AppConstants.hiddenPathsKey, "{}"), pathMapType);
        // The map is keyed by the file's name inside the hidden folder, not by its full path.
        String originalPath = originalPaths.get(hidden.getName());
        if (originalPath == null) {
            Toast.makeText(this, "The original folder of this file is unknown.", Toast.LENGTH_SHORT).show();
            return;
        }
        File original = new File(originalPath);
        // Recreates the original folder if it was removed after hiding. The result is not checked,
        // because a failed move shows up through renameTo.
        original.getParentFile().mkdirs();
        // renameTo returns false when the move cannot be done, for example across volumes. The
        // file then stays hidden and the map is left untouched.
        if (!hidden.renameTo(original)) {
            Toast.makeText(this, "Could not restore " + hidden.getName(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Guessed from the file extension. A null or non-video type sends the row into the images
        // table.
        String mimeType = URLConnection.guessContentTypeFromName(original.getName());
        Uri table = mimeType != null && mimeType.startsWith("video")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        // Inserting the path is what lets the file appear in the main lists again on the next
        // LoardData read.
        values.put(MediaStore.MediaColumns.DATA, original.getPath());
        // lastModified is in milliseconds, the unit DATE_TAKEN uses.
        values.put(MediaStore.Images.Media.DATE_TAKEN, original.lastModified());
        getContentResolver().insert(table, values);

        // Cleared only after a successful move, so a failed restore can be tried again.
        originalPaths.remove(hidden.getName());
        JsonFileWriter.saveString(this, AppConstants.hiddenPathsKey, gson.toJson(originalPaths, pathMapType));
        // The item is removed from the list and the adapter is refreshed from it, which keeps grid
        // positions aligned with hiddenFiles.
        hiddenFiles.remove(position);
        gridAdapter.setPhotos(hiddenFiles);
        // MainActivity checks this on resume and then restarts LoardData.
        AppConstants.reloadData = true;
        Toast.makeText(this, "Restored to " + original.getParent(), Toast.LENGTH_SHORT).show();
    }
}
