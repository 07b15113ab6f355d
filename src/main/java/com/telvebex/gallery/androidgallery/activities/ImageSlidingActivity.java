/*
 * Holds the list to page through in a static field that a caller fills before starting the
 * activity. onCreate builds the pager from that list and jumps to the requested page. The two bars
 * are kept in public static fields, so the pager's adapter can reach them without a reference to
 * the activity.
 */
package com.telvebex.gallery.androidgallery.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.adapters.PhotoPagerAdapter;
import com.telvebex.gallery.androidgallery.models.PhotoItem;

import java.util.ArrayList;

/**
 * Full-screen pager over the list handed in by setPhotos or setVideos, opened at the int extra
 * "position". The pager's adapter slides topBar and bottomBar away and back.
 */
public class ImageSlidingActivity extends AppCompatActivity {

    public static View topBar;
    public static View bottomBar;
    /**
     * Shared by every instance and starts empty, so opening the viewer without a setter call shows
     * no pages.
     */
    static ArrayList<PhotoItem> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself, since this is a plain assignment. It must be set before
     * startActivity, because onCreate reads it.
     */
    public static void setPhotos(ArrayList<PhotoItem> photos) {
        items = photos;
    }

    /**
     * Same field as setPhotos, so whichever setter ran last decides what the viewer shows.
     */
    public static void setVideos(ArrayList<PhotoItem> videos) {
        items = videos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_sliding);
        topBar = findViewById(R.id.topBar);
        bottomBar = findViewById(R.id.bottomBar);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PhotoPagerAdapter(this, items));
        // Without the extra, the pager opens on the first item.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
