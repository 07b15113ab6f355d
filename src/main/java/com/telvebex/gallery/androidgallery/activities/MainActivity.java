/*
 * Hosts the gallery's main screen: a three-tab pager of photos, albums and videos inside a
 * navigation drawer, with a toolbar menu that switches between browsing actions and selection
 * actions. In this class the pager is built only by the broadcast receiver. The receiver acts when
 * the LoardData service, started from onResume while the static AppConstants.reloadData flag is
 * set, sends "LoardDataComplete"; it then rebuilds the tabs and keeps the user's current tab. Menu
 * and back-button handlers read and clear the static selectionMode flags on PhotosFragment and
 * VideoFragment. They forward select-all, hide, share, delete and album moves to whichever
 * fragment the pager is showing. The activity also creates album folders on chosen storage
 * volumes, stores the sort order as an int preference, and shows banner and interstitial ads.
 */
package com.telvebex.gallery.androidgallery.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.telvebex.gallery.androidgallery.R;
import com.telvebex.gallery.androidgallery.adapters.FragmentTabsAdapter;
import com.telvebex.gallery.androidgallery.videos.AlbumFragment;
import com.telvebex.gallery.androidgallery.videos.PhotosFragment;
import com.telvebex.gallery.androidgallery.videos.VideoFragment;
import com.telvebex.gallery.androidgallery.helpers.ExitHelper;
import com.telvebex.gallery.androidgallery.security.OpenLockScreenActivity;
import com.telvebex.gallery.androidgallery.servies.LoardData;
import com.telvebex.gallery.androidgallery.utils.AlbumPrefs;
import com.telvebex.gallery.androidgallery.utils.AppConstants;
import com.telvebex.gallery.androidgallery.utils.GalleryFileHelper;
import com.telvebex.gallery.androidgallery.utils.InterstitialAdManager;
import com.telvebex.gallery.androidgallery.utils.Refreshable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, Refreshable {

    Toolbar toolbar;
    ViewPager viewPager;
    FragmentTabsAdapter pagerAdapter;
    /**
     * Titles in pager order; positions 0, 1 and 2 are used throughout this class as PHOTOS, ALBUM
     * and VIDEOS when fetching fragments from the adapter.
     */
    CharSequence tabTitles[] = {"PHOTOS", "ALBUM", "VIDEOS"};
    int tabCount      = 3;
    /**
     * Holds the pager position across rebuilds. setupViewPager reads it before replacing the
     * adapter and restores it afterwards, so a reload does not jump back to the first tab.
     */
    int currentTab;

    /**
     * Evaluated once, when the class loads: the external storage root plus a dot-prefixed folder
     * name, which Unix-style listings treat as hidden.
     */
    public static final String appFolderPath = Environment.getExternalStorageDirectory() + File
            .separator +".PhotoGallery1/";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    public static boolean shouldReload = false;

    /**
     * Stays null until a "started" broadcast arrives. It is created as indeterminate and not
     * cancelable, so only a later "completed" broadcast closes it.
     */
    public ProgressDialog deleteProgress;
    private TabLayout tabLayout;
    /**
     * Driven by the "LoardDataComplete" broadcast registered in onCreate. An intent with "started"
     * opens the progress dialog, and one with "completed" rebuilds the pager and closes it. Every
     * step swallows its own exceptions, so a bad intent never reaches the main thread.
     */
    BroadcastReceiver loadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (context != null) {
                    if (intent != null) {
                        try {
                            // Both extras are read from the same intent. An intent that carries
                            // both flags would open the dialog and then close it in the same call.
                            boolean start = intent.getBooleanExtra("started", false);
                            if (start) {
                                deleteProgress = ProgressDialog.show(context, "Deleting", "Deleting files...", true,
                                        false);
                            }

                        } catch (Exception e) {

                        }
                        try {
                            boolean success = intent.getBooleanExtra("completed", false);
                            if (success) {
                                try {
                                    // This is the point where the pager is first built, and
                                    // rebuilt on every later completion broadcast, each time with
                                    // a new adapter.
                                    setupViewPager();
                                } catch (Exception e) {
                                }
                                // Guards against a "completed" broadcast that arrives with no
                                // earlier "started" one, which leaves the field null.
                                if (deleteProgress != null) {
                                    deleteProgress.dismiss();
                                }
                            }

                        } catch (Exception e) {

                        }

                    }
                }

            } catch (Exception e) {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered once, before onResume starts the LoardData service, so the service's
        // broadcasts cannot arrive before a receiver is listening; unregistered in onDestroy.
        registerReceiver(loadReceiver, new IntentFilter("LoardDataComplete"));
        loadBannerAd();
        showDelayedAd();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation button. syncState draws the hamburger icon
        // to match the drawer's current open or closed state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Opens the drawer from the left edge. showBackArrow later replaces this listener while
        // items are being selected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is static, so it is shared by every instance. It is cleared right after
        // starting the service, so each setting of the flag causes one service start. For example,
        // onDestroy sets it true, so the next MainActivity's first onResume loads data again.
        if (AppConstants.reloadData){
            Intent loadIntent=new Intent(getApplicationContext(), LoardData.class);
            startService(loadIntent);
            AppConstants.reloadData=false;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ensures that a later MainActivity instance reloads its data on its first onResume,
        // because this instance's pager goes away with it.
        AppConstants.reloadData=true;
        if (loadReceiver != null) {
            unregisterReceiver(loadReceiver);
        }
    }

    /**
     * Posts to a Handler created on the main thread during onCreate. The interstitial is requested
     * 1500 ms later, and any exception from the ad manager is dropped so it cannot end the
     * activity.
     */
    public void showDelayedAd() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    InterstitialAdManager.getInstance().showAd(MainActivity.this);
                } catch (Exception e) {
                    //ignore
                }

            }
        }, 1500);

    }

    /**
     * The old position must be read before findViewById and the new adapter replace the pager's
     * state. On the very first call viewPager is still null, so currentTab keeps its default 0 and
     * the Photos tab shows.
     */
    public void setupViewPager() {
        if (viewPager != null) {
            currentTab = viewPager.getCurrentItem();
        }
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new FragmentTabsAdapter(getSupportFragmentManager(), tabTitles, tabCount,this);
        viewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every tab's fragment alive, so the
        // instantiateItem lookups for positions 0, 1 and 2 elsewhere in this class work on live
        // pages.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // pagerAdapter was assigned just above, so this check always passes and the saved tab is
        // restored.
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(currentTab);
        }
    }


    /**
     * The banner view is made visible only from onAdLoaded, so the ad space stays as the layout
     * defines it until an ad has actually loaded.
     */
    private void loadBannerAd() {
        final AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Load ads into Banner Ads
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs again after onCreate, once any saved drawer state has been restored, so the toggle
        // icon matches the restored state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the toggle update its icon for the new configuration, for example after rotation.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Back has three outcomes in priority order. First, leave selection mode if either fragment is
     * in it. Next, close an open drawer. Otherwise show the exit prompt.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout  drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Both flags are static fields shared with the fragments. Clearing them here before
        // refreshAdapter lets each fragment redraw without selection marks.
        if (PhotosFragment.selectionMode || VideoFragment.selectionMode) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            drawerToggle.setDrawerIndicatorEnabled(true);
            setSupportActionBar(toolbar);
            toolbar.setTitle(getResources().getString(R.string.app_name));
            PhotosFragment.selectionMode = false;
            VideoFragment.selectionMode = false;
            // Assumes the pager has been built. Position 0 is the photos fragment and 2 the videos
            // fragment, and both are refreshed whichever tab was in selection mode.
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.refreshAdapter();

            VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.refreshAdapter();
        } else {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                ExitHelper.showExitPrompt(MainActivity.this, 0);
            }
        }
    }

    /**
     * Performs the same toolbar reset as the selection-mode branch of onBackPressed, without
     * clearing selection flags or refreshing fragments.
     */
    public void resetHomeToolbar(){
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // viewPager stays null until the first load has built the tabs.
        if (id == R.id.nav_photo && viewPager != null) {
            viewPager.setCurrentItem(0);
        } else if (id == R.id.nav_album && viewPager != null) {
            viewPager.setCurrentItem(1);
        } else if (id == R.id.nav_video && viewPager != null) {
            viewPager.setCurrentItem(2);
        } else if (id == R.id.nav_setting) {
            // Settings uses request code 50, which onActivityResult handles by rebuilding the menu
            // and reloading photos and videos.
            startActivityForResult(new Intent(this, SettingActivity.class), 50);
        } else if (id == R.id.nav_rate) {
            rateApp();
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_private) {
            // Started without a request code, so no result from it reaches onActivityResult.
            Intent i = new Intent(this, OpenLockScreenActivity.class);
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Every item closes the drawer, including tab items ignored because the pager is not built
        // yet.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Menu visibility depends only on the two static selectionMode flags. Selection actions
        // (hide, delete, album, select all, share) replace the browsing actions (sort, settings,
        // add folder), and the two sets never show at once.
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

        // Maps the stored sort value 0 to 5 onto its radio item, in the same order saveSortOrder
        // is called from onOptionsItemSelected. Any other stored value leaves no item checked.
        if (AppConstants.getIntPref(getApplicationContext(), "param_valid_sort") == 0)
            menu.findItem(R.id.sort_asc).setChecked(true);
        else if (AppConstants.getIntPref(getApplicationContext(), "param_valid_sort") == 1)
            menu.findItem(R.id.sort_desc).setChecked(true);
        else if (AppConstants.getIntPref(getApplicationContext(), "param_valid_sort") == 2)
            menu.findItem(R.id.sort_newest_created).setChecked(true);
        else if (AppConstants.getIntPref(getApplicationContext(), "param_valid_sort") == 3)
            menu.findItem(R.id.sort_oldest_created).setChecked(true);
        else if (AppConstants.getIntPref(getApplicationContext(), "param_valid_sort") == 4)
            menu.findItem(R.id.sort_newest_added).setChecked(true);
        else if (AppConstants.getIntPref(getApplicationContext(), "param_valid_sort") == 5)
            menu.findItem(R.id.sort_oldest_added).setChecked(true);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at the home button, so that tap opens or closes
        // the drawer instead of reaching the switch.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Asks the framework to rebuild the menu, which calls onCreateOptionsMenu again. That
            // method re-checks the sort item from the stored preference, after saveSortOrder below
            // has written it.
            invalidateOptionsMenu();
        }

        switch (item.getItemId()) {
            case R.id.sort_asc:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                // Each sort item stores its index (asc 0, desc 1, newest created 2, oldest created
                // 3, newest added 4, oldest added 5) and reloads the photo and video tabs.
                saveSortOrder(0);
                return true;
            case R.id.sort_desc:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                saveSortOrder(1);
                return true;
            case R.id.sort_newest_created:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                saveSortOrder(2);
                return true;
            case R.id.sort_oldest_created:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                saveSortOrder(3);
                return true;
            case R.id.sort_newest_added:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                saveSortOrder(4);
                return true;
            case R.id.sort_oldest_added:
                if (item.isChecked())
                    item.setChecked(false);
                else
                    item.setChecked(true);

                saveSortOrder(5);
                return true;
            case R.id.menu_selectall:
                selectAllItems();
                return true;
            case R.id.menu_hide:
                hideSelected();
                return true;
            case R.id.menu_share:
                shareSelected();
                return true;
            case R.id.menu_delete:
                deleteSelected();
                return true;
            case R.id.menu_album:
                addToAlbum();
                return true;
            case R.id.action_add_folder:
                showAddAlbumDialog();
                return true;
            case R.id.menu_setting:
                startActivityForResult(new Intent(this, SettingActivity.class), 50);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Builds two parallel lists, spinner labels and folder paths, where the same index describes
     * the same storage. Index 0 is always "Internal Storage". The path list is saved as JSON
     * through AlbumPrefs each time the dialog opens, and the spinner choice decides where Save
     * creates the album.
     */
    public void showAddAlbumDialog() {
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.lout_add_album, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final AlertDialog alertDialog = dialogBuilder.create();
        final EditText albumName = (EditText) dialogView.findViewById(R.id.etAlbumName);
        TextView cancel = (TextView) dialogView.findViewById(R.id.tvCancel);
        TextView tvSave = (TextView) dialogView.findViewById(R.id.tvSave);
        final Spinner dropDown = (Spinner) dialogView.findViewById(R.id.storage);
        Gson gson = new Gson();
        ArrayList<String> folders = new ArrayList<String>();
        List<String> items = new ArrayList<String>();
        items.add("Internal Storage");
        Log.e("folder", System.getenv("EMULATED_STORAGE_TARGET") + "");
        // The internal path depends on API level. From Lollipop it is the external storage root.
        // Before that, tablets (R.bool.isTab) also use that root, and phones with mounted storage
        // use the EMULATED_STORAGE_TARGET environment variable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            folders.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
        } else {
            boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (this.getResources().getBoolean(R.bool.isTab)) {
                folders.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
            } else {
                if (isSDPresent) {
                    folders.add(System.getenv("EMULATED_STORAGE_TARGET") + "/PhotoGallery/Pictures");
                } else {
                    folders.add(Environment.getExternalStorageDirectory().getPath() + "/PhotoGallery/Pictures");
                }
            }
        }
        GalleryFileHelper fileHelper = new GalleryFileHelper();
        ArrayList<String> volumes = fileHelper.getMountedVolumes();
        for (String s : volumes) {
            // Keeps only the last path segment as the label and rebuilds the path under /storage.
            // For example, a volume "/storage/sdcard1" adds the label "sdcard1" and the folder
            // "/storage/sdcard1/PhotoGallery/Pictures".
            s = s.substring(s.lastIndexOf('/') + 1);
            items.add(s);
            folders.add("/storage/" + s + "/PhotoGallery/Pictures");
        }

        AlbumPrefs.storeFolders(getApplicationContext(), gson.toJson(folders));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dropDown.setAdapter(adapter);
        // Selection is not tracked here; Save reads the spinner's current position and item
        // directly when it is tapped.
        dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name sets an error on the field and leaves the dialog open. Otherwise
                // the dialog closes whether or not the folder could be made, and a toast reports
                // the result.
                if (validateAlbumName(albumName)) {

                    String parentDirectory;
                    if (dropDown.getSelectedItemPosition() == 0) {
                        parentDirectory = Environment.getExternalStorageDirectory().getPath();

                    } else {
                        // Rebuilds the volume root from the spinner label, following the same
                        // "/storage/" + name pattern used for the saved folder list. createAlbum
                        // then appends PhotoGallery/Pictures and the album name.
                        parentDirectory = "/storage/" + dropDown.getSelectedItem().toString();
                        Log.e("parentdirectory", parentDirectory);
                    }
                    boolean created = createAlbum(parentDirectory, albumName.getText().toString());
                    alertDialog.dismiss();
                    Toast.makeText(getApplicationContext(), created ? "New album " + albumName.getText().toString() +
                            " created." : "Album is not created", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Clears the window's default background so only the inflated layout's own background
        // shows.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();
    }

    /**
     * Rejects only an exactly empty string. A name made of spaces passes, and createAlbum uses it
     * as given.
     */
    public boolean validateAlbumName(EditText albumName) {
        boolean valid = true;
        if (albumName.getText().toString().equals("")) {
            albumName.setError("Enter album name.");
            valid = false;
        }
        return valid;
    }

    /**
     * An existing directory is left as it is. Otherwise mkdirs also creates any missing
     * PhotoGallery/Pictures parents. Returns whether the album folder is there afterwards.
     */
    public boolean createAlbum(String parentDirectory, String albumName) {

        // For example, a parent of "/storage/sdcard1" and the name "Trips" give
        // "/storage/sdcard1/PhotoGallery/Pictures/Trips".
        File albumFolder = new File(parentDirectory + "/PhotoGallery/Pictures/" + albumName);
        if (albumFolder.exists() && albumFolder.isDirectory())
            Log.e("is directory", "true");
        else {
            try {
                if (albumFolder.mkdirs()) {
                    System.out.println("Album created");
                } else {
                    System.out.println("Album is not created");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // The return value is re-read from the file system rather than taken from mkdirs. mkdirs
        // also returns false for a folder that already exists, which this check still reports as
        // created.
        return albumFolder.isDirectory();
    }

    /**
     * Called when selection starts. It rebuilds the menu to show the selection actions and swaps
     * the hamburger for a back arrow. Tapping the arrow mirrors the selection branch of
     * onBackPressed, and also resets the title color and rebuilds the menu again.
     */
    public void showBackArrow() {
        invalidateOptionsMenu();
        drawerToggle.setDrawerIndicatorEnabled(false);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.setTitleTextColor(getResources().getColor(R.color.white));
                invalidateOptionsMenu();
                PhotosFragment.selectionMode = false;
                VideoFragment.selectionMode = false;
                getSupportActionBar().setTitle(R.string.app_name);
                PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
                photosFragment.refreshAdapter();
                VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
                videosFragment.refreshAdapter();
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                drawerToggle.setDrawerIndicatorEnabled(true);
                setSupportActionBar(toolbar);


            }
        });
    }

    /**
     * The stored value is what onCreateOptionsMenu reads to check the matching sort item. It is
     * saved before the reload so the fragments can read the new order.
     */
    public void saveSortOrder(int sortOrder) {
        AppConstants.setIntPref(getApplicationContext(), "param_valid_sort", sortOrder);
        refreshList();
    }

    /**
     * Restores the drawer icon and app title, rebuilds the menu, and reloads the album tab. The
     * album reload assumes the pager has been built.
     */
    public void restoreDefaultTitle() {

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        invalidateOptionsMenu();
        getSupportActionBar().setTitle(R.string.app_name);
        refreshAlbums();
    }

    public void refreshAlbums() {
        refreshAlbumTab();
    }

    public void refreshPhotosAndVideos() {
        refreshPhotosAndVideosTabs();
    }

    /**
     * Shows the given text as the title. When it is exactly "0", the default title and menu
     * replace it. For example, "3" stays as the title, while "0" brings back the app name and
     * reloads albums.
     */
    public void setTitleAndReset(String title) {
        getSupportActionBar().setTitle(title);
        if (title.equals("0")) {
            restoreDefaultTitle();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results act. Codes 49 and 50 reload photos and videos; 50, the code used
        // when starting SettingActivity, also rebuilds the menu first. Code 51 reloads all three
        // tabs.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 49) {
                refreshList();
            }
            if (requestCode == 50) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }

                refreshList();
            }
            if (requestCode == 51) {
                refreshAllTabs();
            }

        }
    }

    /**
     * refreshList, refreshPhotosAndVideos and notifyChanged all end in refreshPhotosAndVideosTabs,
     * which skips the work while the pager is still null.
     */
    public void refreshList() {
        refreshPhotosAndVideos();
    }

    private void shareApp() {
        // The store link is built from this app's package name.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getResources().getString(R.string.app_name) + " Application");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Please Download Amazing Application :\nhttp://play.google.com/store/apps/details?id=" + getPackageName());

        startActivity(Intent.createChooser(sharingIntent, "Share link!"));
    }

    public void rateApp() {
        Intent rate = new Intent(Intent.ACTION_VIEW);
        rate.setData(Uri.parse("market://details?id=" + getPackageName()));
        // Opens the store page through a market: URI. Request code 55 has no branch in
        // onActivityResult, so its result has no effect here.
        startActivityForResult(rate, 55);
    }

    /**
     * These five menu entry points each delegate to a *Current method that acts on the fragment at
     * the pager's current position.
     */
    public void selectAllItems() {
        selectAllCurrent();
    }

    public void shareSelected() {
        shareCurrent();
    }

    public void hideSelected() {
        hideCurrent();
    }

    public void deleteSelected() {
        deleteCurrent();
    }

    public void addToAlbum() {
        addCurrentToAlbum();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only logs the first permission when it was granted; a denial or an empty result array
        // produces no action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("result", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }

    @Override
    public void notifyChanged() {
        refreshPhotosAndVideos();
    }

    /**
     * Acts only on position 0 (photos) or 2 (videos); the album tab ignores it. These *Current
     * methods assume the pager has been built.
     */
    public void selectAllCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.toggleSelectionMode();
        } else if (viewPager.getCurrentItem() == 2) {
            VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.toggleSelectionMode();
        }
    }

    public void hideCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.hideSelected();
            // After hiding photos, the album tab at position 1 is reloaded as well; the videos
            // branch has no such reload.
            AlbumFragment  albumFragment = (AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
            albumFragment.reloadAlbums();
        } else if (viewPager.getCurrentItem() == 2) {
            VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.hideSelected();
        }
    }

    public void shareCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.shareSelected();
        } else if (viewPager.getCurrentItem() == 2) {
            VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.shareSelected();
        }
    }

    public void deleteCurrent() {
        if (viewPager.getCurrentItem() == 0) {
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.deleteSelected();
        } else if (viewPager.getCurrentItem() == 2) {
            VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.deleteSelected();
        }
    }

    public void refreshAlbumTab() {
        AlbumFragment albumFragment = (AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
        albumFragment.reloadAlbums();
    }

    public void addCurrentToAlbum() {
        // Two separate ifs test the same current position, so at most one branch runs. Photos and
        // videos use differently named methods to choose the target album.
        if (viewPager.getCurrentItem() == 0) {
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.pickAlbumForSelected();
        }
        if (viewPager.getCurrentItem() == 2) {
            VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.chooseAlbumForMove();
        }
    }

    public void refreshPhotosAndVideosTabs() {
        // The null check makes this one safe to call before the first load broadcast has built the
        // pager.
        if (viewPager != null) {
            PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
            photosFragment.reloadPhotos();
            VideoFragment  videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
            videosFragment.reloadVideos();
        }
    }

    /**
     * Reloads every tab, so it assumes the pager and all three fragments exist.
     */
    public void refreshAllTabs() {
        PhotosFragment photosFragment = (PhotosFragment) viewPager.getAdapter().instantiateItem(viewPager, 0);
        photosFragment.reloadPhotos();
        AlbumFragment albumFragment = (AlbumFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
        albumFragment.reloadAlbums();
        VideoFragment videosFragment = (VideoFragment) viewPager.getAdapter().instantiateItem(viewPager, 2);
        videosFragment.reloadVideos();

    }

    public void resetAndReload() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerToggle.setDrawerIndicatorEnabled(true);
        invalidateOptionsMenu();
        getSupportActionBar().setTitle(R.string.app_name);
        // Sets the static reload flag and calls onResume directly, so the LoardData service starts
        // again right away. Its completion broadcast then rebuilds the pager through the receiver.
        AppConstants.reloadData=true;
        onResume();
    }
}
