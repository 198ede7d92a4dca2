/*
 * Robolectric tests for the on-device library: the downloads screen and its storage permission,
 * the offline library with its four tabs, the album and artist song screens, search filtering,
 * empty or absent media store results, and device loads that finish after their screens close.
 * Lists are polled until they hold an exact row count, and their rows are then read from the
 * laid-out child views. Every play check goes through assertPlays, which requires offline mode, a
 * queued URL ending in the expected path and a play service intent.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.util.PlayerState;

/**
 * The tall screen qualifier lets lists of up to seven rows be laid out in full, which rows() needs
 * because it reads only attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DeviceLibraryTest {

    /**
     * Downloads asks for storage and phone state. A denial shows a toast and opens nothing. A
     * grant lists the three app-folder files in title order, and a tap plays offline.
     */
    @Test
    public void downloadsAskForStorageThenListTheAppFolderAndPlayOffline() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            a.navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
            assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
            // -1 and 0 are the platform values for denied and granted permissions.
            a.onRequestPermissionsResult(1, asked, new int[]{-1, -1});
            assertEquals(a.getString(R.string.err_cannot_use_features), ShadowToast.getTextOfLatestToast());
            // After a denial the downloads fragment must not have been added at all.
            assertNull(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.downloads)));
            // The grant is recorded before the granted result is delivered, so any permission
            // check made while handling it finds storage granted.
            TestHost.grantStorage();
            a.onRequestPermissionsResult(1, asked, new int[]{0, 0});
            TestHost.settle();
            RecyclerView list = list(a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.downloads)), R.id.rv_song_by_cat, 3);
            assertEquals(Arrays.asList("Lena Park - Willow Bend.mp3", "Mira Sol - Morning Tide.mp3",
                    "The Northern - Neon Avenue.mp3"), rows(list, R.id.tv_song_title));
            TestHost.tapRow(list, 1);
            // Row 1 of 3 queues all three files with playPos 1, and its URL ends in the app's own
            // folder.
            assertPlays(3, 1, "/Music Esan/Mira Sol - Morning Tide.mp3");
        }
    }

    /**
     * The library opens from both the drawer and the centre button. Its four tabs show their
     * fragments, and the album, artist and song lists come in the order shown; the songs are
     * sorted by title.
     */
    @Test
    public void musicLibraryOpensFromDrawerAndCentreWithTheDeviceLists() {
        TestHost.start();
        Intent opened;
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            a.navigationView.getMenu().performIdentifierAction(R.id.nav_music_library, 0);
            assertEquals(OfflineMusicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            ArrayList<View> centre = new ArrayList<>();
            // The centre button is found by its content description because it has no text.
            a.getWindow().getDecorView().findViewsWithText(centre, "centre", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            centre.get(0).performClick();
            opened = shadowOf(a).getNextStartedActivity();
            assertEquals(OfflineMusicActivity.class.getName(), opened.getComponent().getClassName());
        }
        // The intent started by the centre button is used to build the library activity, so that
        // button's launch is what gets tested.
        try (ActivityController<OfflineMusicActivity> c = Robolectric.buildActivity(OfflineMusicActivity.class, opened).setup()) {
            OfflineMusicActivity a = c.get();
            List<String> tabs = new ArrayList<>();
            for (int i = 0; i < a.tabLayout.getTabCount(); i++) {
                tabs.add(a.tabLayout.getTabAt(i).getText() + ":" + page(a, i).getClass().getSimpleName());
            }
            assertEquals(Arrays.asList("Albums:AlbumsFragment2", "Artists:ArtistFragment", "Songs:CategorySongsFragment",
                    "Playlists:PlaylistFragment2"), tabs);
            assertEquals(Arrays.asList("Blue Hours", "City Lights", "Quiet Rivers"), rows(tab(a, 0, R.id.rv_albums, 3), R.id.tv_album_name));
            assertEquals(Arrays.asList("Mira Sol", "The Northern", "Lena Park"), rows(tab(a, 1, R.id.rv_cat, 3), R.id.tv_artist_name));
            RecyclerView songs = tab(a, 2, R.id.rv_song_by_cat, 7);
            assertEquals(Arrays.asList("Last Train Home", "Morning Tide", "Neon Avenue", "Paper Boats", "Rooftops",
                    "Stone Bridge", "Willow Bend"), rows(songs, R.id.tv_song_title));
            TestHost.tapRow(songs, 3);
            // Row 3 of the seven title-sorted songs is "Paper Boats", queued with all seven.
            assertPlays(7, 3, "/Music/Paper Boats.mp3");
        }
    }

    /**
     * Album row 1 is "City Lights" with id "2", and artist row 2 is "Lena Park" with id "13". Each
     * opens its own songs, and the album's songs play offline.
     */
    @Test
    public void albumAndArtistOpenTheirSongsThatPlayOffline() {
        TestHost.start();
        try (ActivityController<OfflineMusicActivity> c = Robolectric.buildActivity(OfflineMusicActivity.class).setup()) {
            OfflineMusicActivity a = c.get();
            TestHost.tapRow(tab(a, 0, R.id.rv_albums, 3), 1);
            try (ActivityController<SongByOfflineActivity> s = openSongs(a, "Albums", "2", "City Lights")) {
                RecyclerView list = list(s.get().songList, 3);
                assertEquals(Arrays.asList("Neon Avenue", "Last Train Home", "Rooftops"), rows(list, R.id.tv_song_title));
                TestHost.tapRow(list, 2);
                assertPlays(3, 2, "/Music/Rooftops.mp3");
            }
            TestHost.tapRow(tab(a, 1, R.id.rv_cat, 3), 2);
            try (ActivityController<SongByOfflineActivity> s = openSongs(a, "Artist", "13", "Lena Park")) {
                assertEquals(Arrays.asList("Willow Bend", "Stone Bridge"), rows(list(s.get().songList, 2), R.id.tv_song_title));
            }
        }
    }

    /**
     * Filtering is case-insensitive ("LIGHT" finds "City Lights"). A tap on a filtered row opens
     * or plays the item it shows, not the item that was at that row before filtering.
     */
    @Test
    public void searchFiltersEachListAndATapKeepsItsItem() {
        TestHost.start();
        try (ActivityController<OfflineMusicActivity> c = Robolectric.buildActivity(OfflineMusicActivity.class).setup()) {
            OfflineMusicActivity a = c.get();
            RecyclerView albums = tab(a, 0, R.id.rv_albums, 3);
            search(a, "LIGHT");
            assertEquals(Arrays.asList("City Lights"), rows(list(albums, 1), R.id.tv_album_name));
            TestHost.tapRow(albums, 0);
            try (ActivityController<SongByOfflineActivity> s = openSongs(a, "Albums", "2", "City Lights")) {
                RecyclerView list = list(s.get().songList, 3);
                search(s.get(), "roof");
                // The only match for "roof" sits at row 0 of the filter but is song 2 of 3, so the
                // queue is the full album with playPos 2.
                TestHost.tapRow(list(list, 1), 0);
                assertPlays(3, 2, "/Music/Rooftops.mp3");
            }
            RecyclerView artists = tab(a, 1, R.id.rv_cat, 3);
            search(a, "park");
            TestHost.tapRow(list(artists, 1), 0);
            // Only the intent's extras matter here, so the activity is closed as soon as it is
            // built.
            openSongs(a, "Artist", "13", "Lena Park").close();
            RecyclerView songs = tab(a, 2, R.id.rv_song_by_cat, 7);
            search(a, "stone");
            TestHost.tapRow(list(songs, 1), 0);
            // "Stone Bridge" is index 5 of the seven title-sorted songs, so the filtered tap must
            // queue all seven at position 5.
            assertPlays(7, 5, "/Music/Stone Bridge.mp3");
        }
    }

    @Test
    public void anEmptyOrMissingStoreShowsEachEmptyView() {
        // Two passes: a store with no media, then a media provider set to null. In both, each of
        // the four tabs must show its empty message.
        for (boolean missing : new boolean[]{false, true}) {
            TestHost.start(false);
            if (missing) {
                // No media store to ask: its queries answer null.
                ShadowContentResolver.registerProviderInternal("media", null);
            }
            try (ActivityController<OfflineMusicActivity> c = Robolectric.buildActivity(OfflineMusicActivity.class).setup()) {
                OfflineMusicActivity a = c.get();
                // The messages follow the tab order Albums, Artists, Songs, Playlists.
                int[] messages = {R.string.err_no_albums_found, R.string.err_no_artist_found, R.string.err_no_songs_found,
                        R.string.err_no_playlist_found};
                for (int i = 0; i < 4; i++) {
                    a.tabLayout.getTabAt(i).select();
                    View root = page(a, i).getView();
                    String message = a.getString(messages[i]);
                    TestHost.waitUntil(message, () -> TestHost.showsText(root, message));
                }
            }
        }
    }

    /**
     * Device loads are held back while the library, downloads and favourites screens open and
     * close, then run afterwards. They must still store the three albums and three artists.
     */
    @Test
    public void leavingWhileDeviceListsLoadLetsTheLoadsFinish() {
        TestHost.start();
        TestHost.grantStorage();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Home must finish first, so its work is not caught by the executor override below.
            TestHost.waitUntil("home", () -> !PlayerState.playQueue.isEmpty());
            TestHost.settle();
            ArrayList<Runnable> loads = new ArrayList<>();
            // From here on, async task work is captured in loads instead of running.
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            try (ActivityController<OfflineMusicActivity> m = Robolectric.buildActivity(OfflineMusicActivity.class).setup()) {
                m.get().tabLayout.getTabAt(1).select();
                TestHost.settle();
            }
            c.get().navigationView.getMenu().performIdentifierAction(R.id.nav_downloads, 0);
            TestHost.settle();
            c.get().navigationView.getMenu().performIdentifierAction(R.id.nav_favourite, 0);
            TestHost.settle();
            // The held loads run only after the library activity has been closed.
            for (Runnable load : loads) {
                load.run();
            }
            TestHost.settle();
        }
        assertEquals(3, PlayerState.albums.size());
        assertEquals(3, PlayerState.artists.size());
    }

    private static Fragment page(OfflineMusicActivity a, int i) {
        return ((FragmentPagerAdapter) a.viewPager.getAdapter()).getItem(i);
    }

    private static RecyclerView tab(OfflineMusicActivity a, int i, int listId, int count) {
        // Selecting the tab first lets its fragment create and fill its list.
        a.tabLayout.getTabAt(i).select();
        return list(page(a, i), listId, count);
    }

    private static RecyclerView list(Fragment f, int listId, int count) {
        return list((RecyclerView) f.getView().findViewById(listId), count);
    }

    private static RecyclerView list(RecyclerView list, int count) {
        // The adapter is null until the list first loads, so the null check keeps the poll from
        // throwing.
        TestHost.waitUntil(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // Settling lets the rows be laid out before a caller reads them through rows().
        TestHost.settle();
        return list;
    }

    private static List<String> rows(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, in layout order, so the result matches what is on
        // screen rather than the adapter's full data.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    private static void search(BaseActivity a, String text) {
        // Settling first lets the toolbar menu with menu_search exist before it is looked up.
        TestHost.settle();
        SearchView view = (SearchView) a.mainToolbar.getMenu().findItem(R.id.menu_search).getActionView();
        view.setIconified(false);
        // submit is false, so the text only filters the loaded list.
        view.setQuery(text, false);
    }

    private static ActivityController<SongByOfflineActivity> openSongs(OfflineMusicActivity a, String type, String id, String name) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The four values are compared as one list, so a failure shows the class and all extras
        // together.
        assertEquals(Arrays.asList(SongByOfflineActivity.class.getName(), type, id, name), Arrays.asList(intent.getComponent().getClassName(),
                intent.getStringExtra("type"), intent.getStringExtra("id"), intent.getStringExtra("name")));
        return Robolectric.buildActivity(SongByOfflineActivity.class, intent).setup();
    }

    private static void assertPlays(int queued, int pos, String path) {
        assertFalse(PlayerState.isOnline);
        assertEquals(queued, PlayerState.playQueue.size());
        assertEquals(pos, PlayerState.playPos);
        // Only the end of the URL is checked, since the part before the folder depends on the
        // device's storage path.
        assertTrue(PlayerState.playQueue.get(pos).getUrl().endsWith(path));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", service.getAction());
    }
}
