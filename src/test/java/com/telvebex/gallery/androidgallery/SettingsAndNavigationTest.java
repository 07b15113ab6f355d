/*
 * Checks MainActivity's navigation drawer, the back-press exit prompt, the rate and share links,
 * and the settings screen, starting from one photo in DCIM. Drawer items are fired through the
 * NavigationView's menu. Robolectric runs no draw passes, so a helper moves the drawer's slide
 * forward by advancing the main looper and calling computeScroll. Activities the app starts are
 * read from the activity's shadow, which records them instead of launching them.
 */
package com.telvebex.gallery.androidgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.telvebex.gallery.androidgallery.activities.MainActivity;
import com.telvebex.gallery.androidgallery.activities.SettingActivity;

import java.time.Duration;

import mediastore.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drawer, the exit prompt, rate and share. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndNavigationTest {

    MainActivity activity;
    DrawerLayout drawer;

    @Before
    public void startWithAPhoto() throws Exception {
        AppHarness.prepareDevice();
        AppHarness.writePhoto(AppHarness.storageFolder("DCIM"), "a.jpg", 0, 1700000000000L);
        MediaStoreProvider.scan(RuntimeEnvironment.getApplication().getContentResolver(), AppHarness.storageFolder("DCIM"));
        activity = AppHarness.start().get();
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /** Runs the drawer's slide as the screen's draw passes would (Robolectric draws none). */
    private void letDrawerSettle() {
        // Twenty steps of 50 ms give one second of looper time, each followed by computeScroll;
        // without this the drawer stays mid-slide and isDrawerOpen would still read true.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawer.computeScroll();
        }
    }

    private void tapDrawerItem(int id) {
        // Opened without animation, so the drawer is already open when the item fires and the test
        // sees the item's own close.
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The item's handler is run first, then the slide that closes the drawer.
        AppHarness.settle();
        letDrawerSettle();
    }

    @Test
    public void aTabItemTappedBeforeTheFirstLoadIsIgnored() {
        // Built with setup() instead of AppHarness.start, so the tabs are not built yet and the
        // pager has no adapter.
        MainActivity loading = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) loading.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_album, 0);
        // The tab item is ignored: the pager still has no adapter afterwards, and nothing is
        // thrown.
        assertEquals(null, ((ViewPager) loading.findViewById(R.id.pager)).getAdapter());
    }

    @Test
    public void theDrawersTabItemsSwitchTheTabAndCloseIt() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        tapDrawerItem(R.id.nav_video);
        // Drawer items map to pager pages VIDEOS 2, ALBUM 1 and PHOTOS 0, and each closes the
        // drawer.
        assertEquals(2, pager.getCurrentItem());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        tapDrawerItem(R.id.nav_album);
        assertEquals(1, pager.getCurrentItem());
        tapDrawerItem(R.id.nav_photo);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void backClosesAnOpenDrawerThenAsksBeforeLeaving() {
        // The latest alert before the test; it may be null. It is compared again after the first
        // back press.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        letDrawerSettle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The same alert as before means back with the drawer open only closed the drawer and
        // raised no prompt.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // No closes the prompt and keeps the activity running; the next back press asks again.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.settle();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // Yes on the new prompt finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateOpensTheStoreAndShareSendsTheLink() {
        tapDrawerItem(R.id.nav_rate);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the store's market URI for the app's package.
        assertEquals("market://details?id=com.telvebex.gallery.androidgallery", rate.getDataString());

        tapDrawerItem(R.id.nav_share);
        // Share is wrapped in a chooser; the plain-text send intent sits in its EXTRA_INTENT, and
        // its text ends with the store details link.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.telvebex.gallery.androidgallery"));
    }

    @Test
    public void theDrawersSettingsItemOpensSettingsWhichReturnOk() {
        tapDrawerItem(R.id.nav_setting);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());
        // Built from the recorded intent, so SettingActivity starts with exactly what MainActivity
        // sent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        settings.finish();
        // Finishing settings leaves RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }
}
