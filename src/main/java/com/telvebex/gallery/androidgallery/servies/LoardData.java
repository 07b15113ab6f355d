/*
 * Runs as a started, unbound service. onStartCommand announces the start; then an AsyncTask
 * queries the images table and the videos table in turn on a worker thread and serialises each
 * list with Gson into AlbumPrefs. Back on the main thread, it announces completion and stops the
 * service. Receivers tell the two broadcasts apart by which boolean extra is present. Each start
 * launches its own task, so overlapping starts each rewrite both lists.
 */
package com.telvebex.gallery.androidgallery.servies;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;

import java.util.ArrayList;

/**
 * Reads MediaStore's images and videos in the background, newest added first, and stores them as
 * the photo and video lists. Broadcasts "LoardDataComplete" with "started" when it begins and with
 * "completed" when the lists are stored, then stops.
 */
public class LoardData extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only ever started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sendBroadcast(new Intent("LoardDataComplete").putExtra("started", true));
        new LoadMediaTask().execute();
        // Not restarted if the system kills it; the next run needs a fresh start from a caller.
        return START_NOT_STICKY;
    }

    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            Gson gson = new Gson();
            // Photos are written before videos, so a reader between the two writes sees the new
            // photos alongside the old videos.
            AlbumPrefs.setPhotosJson(LoardData.this, gson.toJson(readMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false)));
            AlbumPrefs.saveVideoJson(LoardData.this, gson.toJson(readMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true)));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sent only after both lists are stored, so a receiver can read them straight away.
            sendBroadcast(new Intent("LoardDataComplete").putExtra("completed", true));
            stopSelf();
        }
    }

    private ArrayList<PhotoItem> readMedia(Uri uri, boolean video) {
        // The column order here fixes the indexes read below: 0 is the path and 5 the bucket id
        // for both types, while columns 6 and 7 differ by type.
        String[] projection = video
                ? new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION}
                : new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID, "orientation"};
        ArrayList<PhotoItem> items = new ArrayList<>();
        // Newest added comes first. GalleryFileHelper takes each folder's first photo as its
        // cover, so the cover is the most recently added photo.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor yields an empty list, which is stored like any other list.
        if (cursor == null) {
            return items;
        }
        while (cursor.moveToNext()) {
            PhotoItem item = new PhotoItem();
            item.setPath(text(cursor, 0));
            item.setTitle(text(cursor, 1));
            item.setDateTaken(text(cursor, 2));
            item.setDateModified(text(cursor, 3));
            item.setBucketName(text(cursor, 4));
            item.setBucketId(text(cursor, 5));
            if (video) {
                item.setMediaType("1");
                item.setDuration(cursor.getLong(6));
                item.setResolution(text(cursor, 7));
            } else {
                item.setMediaType("0");
                // Orientation is never null: text turns null into "", and "" is mapped to "0", so
                // the parseInt below always gets the column's digits.
                item.setOrientation(text(cursor, 6).equals("") ? "0" : text(cursor, 6));
                // status carries the same degrees as an int; for example, "90" becomes 90.
                item.setStatus(Integer.parseInt(item.getOrientation()));
                // Photos get "" rather than null, so the field is always set.
                item.setResolution("");
            }
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /** A column as text, "" when it is null: the lists' readers compare dates with "". */
    private static String text(Cursor cursor, int column) {
        String value = cursor.getString(column);
        return value == null ? "" : value;
    }
}
