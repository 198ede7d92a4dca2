/*
 * Robolectric tests of MainActivity's shell: which screen is shown, the dashboard tabs, the
 * navigation drawer, the interstitial ad that holds back every fifth drawer choice, the order in
 * which back closes things, the exit dialog, and the settings and about screens. A screen's
 * fragment is tagged with its own title string, so shown checks the action-bar title and looks up
 * the fragment by that same string. Choices that open another activity are checked through the
 * component of the next started intent.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.music.item.Song;
import app.music.util.PlayerState;
import app.ui.AlbumsFragment;
import app.ui.CategoriesFragment;
import app.ui.CategorySongsFragment2;
import app.ui.DashboardFragment;
import app.ui.FavoriteSongsFragment;
import app.ui.HomeFragment;
import app.ui.LatestFragment;
import app.ui.LocalSongsFragment;
import app.ui.PlaylistFragment;
import app.ui.RecentSongsFragment;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private static String title(MainActivity a) {
        return a.getSupportActionBar().getTitle().toString();
    }

    /**
     * Returns null when no fragment has that tag, which then fails the instanceof checks at the
     * call sites.
     */
    private static Object shown(MainActivity a, int title) {
        TestHost.settle();
        assertEquals(a.getString(title), title(a));
        return a.getSupportFragmentManager().findFragmentByTag(a.getString(title));
    }

    private static void nav(MainActivity a, int id) {
        a.navigationView.getMenu().performIdentifierAction(id, 0);
        // Unlike shown, this only idles the main looper; it is not a full settle.
        ShadowLooper.idleMainLooper();
    }

    private static String opened(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void startsOnlineStoresAboutThenStartsOfflineFromIt() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Online, the about info arrives from the server; the wait stops once PlayerState.info
            // is set.
            TestHost.waitUntil("about info", () -> PlayerState.info != null);
            assertTrue(shown(c.get(), R.string.home) instanceof HomeFragment);
        }
        // Clearing the info and cutting the network makes the second start fall back to the stored
        // about info.
        PlayerState.info = null;
        TestHost.networkOff();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            assertEquals("Music Esan", PlayerState.info.getAppName());
            assertTrue(shown(c.get(), R.string.home) instanceof HomeFragment);
            // The dashboard fragment is present next to the home fragment.
            assertTrue(c.get().getSupportFragmentManager().findFragmentByTag(c.get().getString(R.string.dashboard)) instanceof DashboardFragment);
        }
    }

    @Test
    public void dashboardTabsAndCentreButtonOpenTheirScreens() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            tab(a, "Recent");
            assertTrue(shown(a, R.string.recently_played) instanceof RecentSongsFragment);
            tab(a, "Categories");
            assertTrue(shown(a, R.string.categories) instanceof CategoriesFragment);
            tab(a, "Latest");
            assertTrue(shown(a, R.string.latest) instanceof LatestFragment);
            tab(a, "Home");
            assertTrue(shown(a, R.string.home) instanceof HomeFragment);
            // The centre button opens the offline library activity, not a fragment.
            tab(a, "centre");
            assertEquals(OfflineMusicActivity.class.getName(), opened(a));
        }
    }

    private static void tab(MainActivity a, String name) {
        ArrayList<View> views = new ArrayList<>();
        // Only the dashboard bar (R.id.space) is searched, so drawer items with matching text are
        // not clicked.
        a.findViewById(R.id.space).findViewsWithText(views, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndTheFifthGoesPastTheAd() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            nav(a, R.id.nav_albums);
            assertTrue(shown(a, R.string.albums) instanceof AlbumsFragment);
            nav(a, R.id.nav_allsongs);
            assertTrue(shown(a, R.string.all_songs) instanceof CategorySongsFragment2);
            // A drawer screen hides the dashboard fragment rather than removing it.
            assertTrue(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.dashboard)).isHidden());
            nav(a, R.id.nav_downloads);
            // Downloads first asks for WRITE_EXTERNAL_STORAGE, and the previous screen stays until
            // the answer comes.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            assertEquals(a.getString(R.string.all_songs), title(a));
            TestHost.grantStorage();
            // The grant is delivered by hand with request code 1; only then does the downloads
            // screen open.
            a.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertTrue(shown(a, R.string.downloads) instanceof LocalSongsFragment);
            nav(a, R.id.nav_favourite);
            assertTrue(shown(a, R.string.favourite) instanceof FavoriteSongsFragment);
            nav(a, R.id.nav_myplaylist);
            assertTrue(shown(a, R.string.myplaylist) instanceof PlaylistFragment);
            // No ad is marked loaded here, so the fifth drawer choice (my playlist) opens at once,
            // and clickCount then reads 1.
            assertEquals(1, a.clickCount);
            nav(a, R.id.nav_home);
            assertTrue(shown(a, R.string.home) instanceof HomeFragment);
            nav(a, R.id.nav_music_library);
            assertEquals(OfflineMusicActivity.class.getName(), opened(a));
            nav(a, R.id.nav_settings);
            assertEquals(SettingActivity.class.getName(), opened(a));
        }
    }

    @Test
    public void aLoadedAdOpensTheFifthScreenOnlyWhenClosed() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            InterstitialAd ad = a.interstitialAd;
            // A loaded ad makes the fifth drawer choice wait: four albums choices and then
            // favourite.
            ad.setLoadedForTest();
            for (int i = 0; i < 4; i++) {
                nav(a, R.id.nav_albums);
            }
            nav(a, R.id.nav_favourite);
            assertTrue(shown(a, R.string.albums) instanceof AlbumsFragment);
            // Closing the ad shows the held-back screen.
            ad.closeForTest();
            assertTrue(shown(a, R.string.favourite) instanceof FavoriteSongsFragment);
            ad.setLoadedForTest();
            // The count starts again after the ad, so four more choices plus settings reach it
            // again, and the activity launch also waits for the close.
            for (int i = 0; i < 4; i++) {
                nav(a, R.id.nav_albums);
            }
            nav(a, R.id.nav_settings);
            assertNull(shadowOf(a).getNextStartedActivity());
            ad.closeForTest();
            assertEquals(SettingActivity.class.getName(), opened(a));
        }
    }

    @Test
    public void backClosesDrawerDialogPanelThenScreensThenAsksToExit() {
        TestHost.start();
        // A queued song gives the sliding panel content to expand.
        PlayerState.playQueue.add(new Song("1", "1", "Pop", "Artist", "u", "i", "1", "Song", "1:00", "", "", "", "", ""));
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            nav(a, R.id.nav_albums);
            nav(a, R.id.nav_allsongs);
            a.slidingPanel.setPanelState(PanelState.EXPANDED);
            frames(a);
            a.findViewById(R.id.ib_player_add).performClick();
            a.drawer.openDrawer(GravityCompat.START, false);
            a.onBackPressed();
            frames(a);
            assertFalse(a.drawer.isDrawerOpen(GravityCompat.START));
            // Back closes only the drawer first; the add dialog opened before it is still showing.
            assertTrue(a.dialog.isShowing());
            a.onBackPressed();
            assertFalse(a.dialog.isShowing());
            // Closing the dialog leaves the expanded panel as it was.
            assertEquals(PanelState.EXPANDED, a.slidingPanel.getPanelState());
            a.onBackPressed();
            frames(a);
            assertEquals(PanelState.COLLAPSED, a.slidingPanel.getPanelState());
            // Collapsing the panel takes a back press of its own; the all-songs screen stays.
            assertEquals(a.getString(R.string.all_songs), title(a));
            a.onBackPressed();
            assertTrue(shown(a, R.string.home) instanceof HomeFragment);
            assertTrue(a.findViewById(R.id.space).isShown());
            // Back from a drawer screen returns to home, shows the dashboard bar again and removes
            // the drawer screen's fragment.
            assertNull(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.all_songs)));
            // Back to the dashboard on another tab still names the dashboard's home.
            tab(a, "Recent");
            nav(a, R.id.nav_albums);
            a.onBackPressed();
            TestHost.settle();
            assertEquals(a.getString(R.string.home), title(a));
            // Back on the home screen asks to exit instead of closing.
            exitDialog(a);
        }
    }

    /** Drawn frames move the drawer and the panel on (Robolectric draws none). */
    private static void frames(MainActivity a) {
        // Ten steps of 100 ms give one second of animation; computeScroll moves each view on,
        // because nothing draws frames.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            a.drawer.computeScroll();
            a.slidingPanel.computeScroll();
        }
    }

    @Test
    public void exitDialogButtonsCancelRateAndExit() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            exitButton(a, AlertDialog.BUTTON_NEGATIVE);
            assertFalse(a.isFinishing());
            assertNull(shadowOf(a).getNextStartedActivity());
            exitButton(a, AlertDialog.BUTTON_NEUTRAL);
            String market = "market://details?id=" + a.getPackageName();
            // Rate tries the market link first.
            assertEquals(Uri.parse(market), shadowOf(a).getNextStartedActivity().getData());
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + a.getPackageName()));
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
            // checkActivities(true) makes starting an intent that has no handler fail. Only the
            // web URL has one, so the test expects the web page to open after the market link
            // fails.
            shadowOf(a.getApplication()).checkActivities(true);
            exitButton(a, AlertDialog.BUTTON_NEUTRAL);
            assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
            assertFalse(a.isFinishing());
            exitButton(a, AlertDialog.BUTTON_POSITIVE);
            // Only the positive button finishes the activity.
            assertTrue(a.isFinishing());
        }
    }

    private static AlertDialog exitDialog(MainActivity a) {
        a.onBackPressed();
        // Back on the home screen must raise an AlertDialog asking for sure_exit; the next line
        // fails if no dialog is showing.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(a.getString(R.string.sure_exit), ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        return exit;
    }

    private static void exitButton(MainActivity a, int which) {
        exitDialog(a).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsOpensAboutWithServerInfoAndOfflineWithTheStoredOne() {
        TestHost.start();
        // Pass 0 runs online. Pass 1 clears the info and cuts the network, so the about screen
        // must show the same values from the stored info.
        for (int pass = 0; pass < 2; pass++) {
            Intent about;
            try (ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup()) {
                c.get().findViewById(R.id.ll_about).performClick();
                about = shadowOf(c.get()).getNextStartedActivity();
            }
            assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
            try (ActivityController<AboutActivity> c = Robolectric.buildActivity(AboutActivity.class, about).setup()) {
                AboutActivity a = c.get();
                TestHost.waitUntil("about shown", () -> TestHost.showsText(a.appNameView, "Music Esan"));
                assertTrue(TestHost.showsText(a.emailView, "hello@example.com"));
            }
            PlayerState.info = null;
            TestHost.networkOff();
        }
    }
}
