/*
 * Shows album rows built by GalleryFileHelper and keeps the same list in albums, so a row position
 * maps straight to its Album. reloadAlbums rebuilds both from the stored JSON and the disk, and
 * can be called from outside when the lists change. openAlbum filters the stored photos down to
 * one folder, hands them to ImageSlidingActivity through its static setter, and starts the viewer
 * for a result through the host activity.
 */
package com.telvebex.gallery.androidgallery.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.activities.ImageSlidingActivity;
import com.telvebex.gallery.androidgallery.adapters.AlbumAdapter;
import com.telvebex.gallery.androidgallery.models.Album;
import com.telvebex.gallery.androidgallery.models.PhotoItem;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.utils.GalleryFileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The album tab: GalleryFileHelper's albums with their names, counts and covers. A tap opens the
 * viewer on that album's stored photos.
 */
@SuppressLint("ValidFragment")
public class AlbumFragment extends Fragment {

    /**
     * The host activity, used as the Context for reading stored lists. It is set by the
     * constructor or, once attached, by onAttach.
     */
    Activity activity;
    ListView albumList;
    ImageView emptyView;
    AlbumAdapter albumAdapter;
    /**
     * Replaced rather than changed in place on each reload; item clicks index into it.
     */
    ArrayList<Album> albums = new ArrayList<>();

    /**
     * Lets the system recreate the fragment; activity is then filled in by onAttach.
     */
    public AlbumFragment() {
    }

    public AlbumFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces any activity passed to the constructor with the one actually attached.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album, container, false);
        albumList = (ListView) rootView.findViewById(R.id.listAlbum);
        emptyView = (ImageView) rootView.findViewById(R.id.noitem);
        // Created before reloadAlbums, which fills it.
        albumAdapter = new AlbumAdapter(activity);
        albumList.setAdapter(albumAdapter);
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAlbum(albums.get(position));
            }
        });
        // Runs on each view creation, so the list is rebuilt whenever the view is recreated.
        reloadAlbums();
        return rootView;
    }

    public void reloadAlbums() {
        albums = new GalleryFileHelper().getAlbums(activity);
        // The adapter gets the very list the click handler reads, which keeps row positions and
        // albums in step.
        albumAdapter.setAlbums(albums, "");
        // The placeholder image shows only when there are no albums at all.
        emptyView.setVisibility(albums.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The viewer gets the stored photos whose folder is the album's: the cover's folder, or the
     * cover itself when it is an (empty) album folder.
     */
    public void openAlbum(Album album) {
        File cover = new File(album.getCoverPath());
        // For example, a cover of .../DCIM/Camera/a.jpg gives the folder .../DCIM/Camera; an empty
        // album's cover is already the folder.
        String folder = cover.isDirectory() ? cover.getPath() : cover.getParent();
        ArrayList<PhotoItem> albumPhotos = new ArrayList<>();
        // With no stored list, the viewer opens with no pages.
        if (!AlbumPrefs.getPhotosJson(activity).equals("")) {
            List<PhotoItem> photos = new Gson().fromJson(AlbumPrefs.getPhotosJson(activity), new TypeToken<List<PhotoItem>>() {
            }.getType());
            for (PhotoItem photo : photos) {
                // Exact match on the parent path, so photos in subfolders are not included.
                if (folder.equals(new File(photo.getPath()).getParent())) {
                    albumPhotos.add(photo);
                }
            }
        }
        Intent i = new Intent(activity, ImageSlidingActivity.class);
        // Always opens on the album's first photo.
        i.putExtra("position", 0);
        // Set before starting the activity, because the viewer reads the static list in onCreate.
        ImageSlidingActivity.setPhotos(albumPhotos);
        // Started through the host activity, so the result arrives at its onActivityResult with
        // request code 49.
        activity.startActivityForResult(i, 49);
    }
}
