/*
 * Robolectric tests that drive the online screens (home, categories, albums, latest, all songs,
 * search and server playlists) against a catalogue server the tests can stop and start. They count
 * each list's rows as it pages and check that tapping a song fills PlayerState's queue and starts
 * the play service. Every test calls TestHost.start() before building an activity, and builds each
 * activity in try-with-resources so it is torn down when the block ends. The helpers at the bottom
 * share one pattern: act on the real views, idle or poll the main looper, then assert exact row
 * counts, so a page that is added twice or a loading row that is left behind fails the count.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.music.item.PlaylistItem;
import app.music.item.Song;
import app.music.util.PlayerState;
import standin.CatalogueServer;

/**
 * Tests in this class share process-wide state in PlayerState and the catalogue server, so each
 * one restores what it changes: the server is started again in a finally block and saved network
 * info is put back.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /**
     * Tapping banner 2 opens "Pop Picks" with 4 songs; tapping playlist 0 opens a playlist that
     * pages from 10 to 12 songs. A tapped song must queue the whole list at its own position.
     */
    @Test
    public void homeShowsBannersAndPlaylistsThatOpenTheirSongs() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            RecyclerView banners = a.findViewById(R.id.rv_home_banner);
            RecyclerView playlists = a.findViewById(R.id.rv_home_playlist);
            // Only the banner count is polled, so the playlist count, the ten-song queue and the
            // player title asserted next must already be in place once the banners arrive.
            TestHost.waitUntil("home", () -> banners.getAdapter().getItemCount() == 3);
            assertEquals(3, playlists.getAdapter().getItemCount());
            assertEquals(10, PlayerState.playQueue.size());
            assertEquals("Slow Tide", ((TextView) a.findViewById(R.id.tv_player_title)).getText().toString());

            // A tapped banner starts SongByCatActivity rather than a screen of its own, with the
            // "type" extra telling it which kind of list to load.
            TestHost.tapRow(banners, 2);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals("Banner", intent.getStringExtra("type"));
            try (ActivityController<SongByCatActivity> b = Robolectric.buildActivity(SongByCatActivity.class, intent).setup()) {
                RecyclerView list = b.get().findViewById(R.id.rv_song_by_cat);
                assertEquals("Pop Picks", b.get().getSupportActionBar().getTitle());
                // This list is checked after a single idle of the main looper instead of being
                // polled with waitUntil like the other lists.
                ShadowLooper.idleMainLooper();
                assertEquals(4, list.getAdapter().getItemCount());
                // Tapping row 2 of 4 must queue all 4 songs with playPos 2, not just the tapped
                // one.
                tap(list, 2);
                plays(4, 2, "Low Country");
            }

            TestHost.tapRow(playlists, 0);
            intent = shadowOf(a).getNextStartedActivity();
            try (ActivityController<SongByServerPlaylistActivity> p = Robolectric.buildActivity(SongByServerPlaylistActivity.class, intent).setup()) {
                RecyclerView list = p.get().findViewById(R.id.rv_song_by_playlist);
                TextView count = p.get().findViewById(R.id.tv_playlist_no_song);
                // The adapter is null until the first page arrives, so the null check keeps the
                // poll from throwing.
                TestHost.waitUntil("playlist", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
                assertEquals("10 Songs", count.getText().toString());
                // 10 rows plus a second page of 2 gives 12. The check that follows confirms the
                // list really moved rather than only loading.
                scroll(list, 12);
                assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
                // A second scroll to the bottom must leave 12 rows, proving no further page or
                // loading row is added once the playlist is exhausted.
                scroll(list, 12);
                assertEquals("12 Songs", count.getText().toString());
                ImageView cover = p.get().findViewById(R.id.iv_collapse_playlist);
                // Picasso's dispatcher batches on the shared fake clock, so let time pass.
                TestHost.waitUntil("cover", () -> {
                    // Each poll advances the fake clock by one second so the queued image work can
                    // run.
                    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                    return cover.getDrawable() != null;
                });
                // Row 11 is the last of 12, so the queue must hold all 12 with playPos 11.
                tap(list, 11);
                plays(12, 11, "Last Ferry Home");
            }
        }
    }

    /**
     * The category grid pages from 10 to 14. A local filter inside Pop must still play the tapped
     * song at its index in the full list.
     */
    @Test
    public void categoriesPageToTheEndAndOpenTheirSongs() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            tab(a, "Categories");
            RecyclerView grid = list(a, R.string.categories, R.id.rv_cat);
            TestHost.waitUntil("categories", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
            // The repeated scroll to 14 proves the end of the grid stops paging.
            scroll(grid, 14);
            scroll(grid, 14);
            TestHost.tapRow(grid, 0);
            Intent intent = shadowOf(a).getNextStartedActivity();
            assertEquals("Pop", intent.getStringExtra("name"));
            try (ActivityController<SongByCatActivity> s = Robolectric.buildActivity(SongByCatActivity.class, intent).setup()) {
                RecyclerView list = s.get().findViewById(R.id.rv_song_by_cat);
                TestHost.waitUntil("Pop", () -> list.getAdapter().getItemCount() == 10);
                scroll(list, 11);
                scroll(list, 11);
                // submit is false, so only the query text changes and the loaded list is filtered
                // in place without a new request.
                search(s.get(), "ferry", false);
                TestHost.waitUntil("filtered", () -> list.getAdapter().getItemCount() == 1);
                tap(list, 0);
                // The one filtered row is item 10 of the 11 loaded, so the queue holds all 11
                // songs and playPos is 10, not 0.
                plays(11, 10, "Last Ferry Home");
            }
        }
    }

    /**
     * The album grid pages from 10 to 14. Row 13, the last album, "Sunday Sessions", opens in the
     * category song screen and has 2 songs.
     */
    @Test
    public void albumsPageToTheEndAndOpenTheirSongs() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            drawer(a, R.id.nav_albums);
            RecyclerView grid = list(a, R.string.albums, R.id.rv_albums);
            TestHost.waitUntil("albums", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 10);
            scroll(grid, 14);
            scroll(grid, 14);
            TestHost.tapRow(grid, 13);
            Intent intent = shadowOf(a).getNextStartedActivity();
            try (ActivityController<SongByCatActivity> s = Robolectric.buildActivity(SongByCatActivity.class, intent).setup()) {
                RecyclerView list = s.get().findViewById(R.id.rv_song_by_cat);
                assertEquals("Sunday Sessions", s.get().getSupportActionBar().getTitle());
                TestHost.waitUntil("album songs", () -> list.getAdapter().getItemCount() == 2);
                tap(list, 1);
                plays(2, 1, "Last Ferry Home");
            }
        }
    }

    /**
     * Latest and all songs page 10, 20, 25. A tap queues all 25 loaded rows; a submitted search
     * then replaces the all-songs list with 3 results.
     */
    @Test
    public void latestAndAllSongsPageToTheEndAndPlay() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            tab(a, "Latest");
            RecyclerView latest = list(a, R.string.latest, R.id.rv_latest);
            // Tapping row 0 only after paging to the end shows that the queue takes every loaded
            // row (25), not just the first page.
            pageToTheEnd(latest);
            tap(latest, 0);
            plays(25, 0, "Slow Tide");
            drawer(a, R.id.nav_allsongs);
            RecyclerView all = list(a, R.string.all_songs, R.id.rv_song_by_cat);
            pageToTheEnd(all);
            tap(all, 21);
            plays(25, 21, "Sunday Sessions");
            search(a, "blue harbour", true);
            RecyclerView found = list(a, R.string.search, R.id.rv_song_by_cat);
            TestHost.waitUntil("found", () -> found.getAdapter() != null && found.getAdapter().getItemCount() == 3);
            // The search results take the place of the all-songs screen, so its list is no longer
            // shown.
            assertFalse(all.isShown());
        }
    }

    /**
     * Searching from home: 3 matches titled with the query; "e" pages 10, 20, 22; "u" starts again
     * at 10; "zzz" shows the empty message.
     */
    @Test
    public void searchFromHomeShowsMatchesAndANewQueryReplacesThem() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            // Home is settled first so its own loading does not race the search.
            TestHost.settle();
            search(a, "harbour", true);
            RecyclerView list = list(a, R.string.search, R.id.rv_song_by_cat);
            TestHost.waitUntil("found", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
            assertEquals("harbour", a.getSupportActionBar().getTitle());
            tap(list, 1);
            plays(3, 1, "Blue Hour");
            search(a, "e", true);
            // The same RecyclerView found for the first query is polled, so a new submit must
            // refill that list rather than open another.
            TestHost.waitUntil("new query", () -> list.getAdapter().getItemCount() == 10);
            // 20 then 22 means a last partial page of 2. The third scroll shows nothing follows
            // it.
            scroll(list, 20);
            scroll(list, 22);
            scroll(list, 22);
            search(a, "u", true);
            // Ten rows again, not 32, shows the earlier 22 rows were dropped before "u" loaded.
            TestHost.waitUntil("second query", () -> list.getAdapter().getItemCount() == 10);
            scroll(list, 12);
            search(a, "zzz", true);
            TestHost.waitUntil("nothing found", () -> TestHost.showsText(view(a, R.string.search), a.getString(R.string.err_no_songs_found)));
        }
    }

    /**
     * With the network off, every screen shows the not-connected message. Back online, home's
     * retry reloads the banners but keeps a queue that already holds a song.
     */
    @Test
    public void withoutNetworkEachScreenSaysSo() {
        Application app = TestHost.start();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active NetworkInfo is kept so it can be put back on the shadow ConnectivityManager
        // after networkOff.
        NetworkInfo network = manager.getActiveNetworkInfo();
        TestHost.networkOff();
        String off = app.getString(R.string.err_internet_not_conn);
        try (ActivityController<SongByCatActivity> c = Robolectric.buildActivity(SongByCatActivity.class, category(app)).setup()) {
            assertTrue(TestHost.showsText(c.get().findViewById(R.id.fl_empty), off));
        }
        try (ActivityController<SongByServerPlaylistActivity> c = Robolectric.buildActivity(SongByServerPlaylistActivity.class, playlist(app)).setup()) {
            assertTrue(TestHost.showsText(c.get().findViewById(R.id.fl_empty), off));
        }
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            View home = view(a, R.string.home);
            assertTrue(TestHost.showsText(home, off));
            // The playlist header must be absent when home could not load.
            assertFalse(TestHost.showsText(home, a.getString(R.string.playlists)));
            shadowOf(manager).setActiveNetworkInfo(network);
            // One song is queued by hand before the retry, so the check after the reload shows
            // whether home overwrites an existing queue.
            PlayerState.playQueue.add(new Song("9", "1", "Pop", "Me", "u", "i", "1", "Mine", "1:00", "", "0", "0", "0", "0"));
            home.findViewById(R.id.btn_empty_try).performClick();
            RecyclerView banners = a.findViewById(R.id.rv_home_banner);
            TestHost.waitUntil("home", () -> banners.getChildCount() == 3);
            // The reload left the one hand-queued song in place, unlike the first test where an
            // empty queue received ten songs.
            assertEquals(1, PlayerState.playQueue.size());
            TestHost.networkOff();
            tab(a, "Categories");
            assertTrue(TestHost.showsText(view(a, R.string.categories), off));
            tab(a, "Latest");
            assertTrue(TestHost.showsText(view(a, R.string.latest), off));
            tab(a, "Home");
            search(a, "harbour", true);
            assertTrue(TestHost.showsText(view(a, R.string.search), off));
            // A second search while the search screen is already showing only raises a toast with
            // the same text, so the latest toast is checked instead of the view.
            search(a, "tide", true);
            assertEquals(off, ShadowToast.getTextOfLatestToast());
            drawer(a, R.id.nav_albums);
            assertTrue(TestHost.showsText(view(a, R.string.albums), off));
            drawer(a, R.id.nav_allsongs);
            assertTrue(TestHost.showsText(view(a, R.string.all_songs), off));
        }
    }

    /**
     * With the server stopped, each screen shows the server-error view and its retry button loads
     * the first page. The server is left stopped between screens and started again in finally.
     */
    @Test
    public void aServerErrorShowsItsViewAndRetryLoads() {
        Application app = TestHost.start();
        CatalogueServer.stop();
        try {
            try (ActivityController<SongByCatActivity> c = Robolectric.buildActivity(SongByCatActivity.class, category(app)).setup()) {
                RecyclerView list = c.get().findViewById(R.id.rv_song_by_cat);
                retries(c.get().findViewById(R.id.fl_empty), list, 10);
                // Scrolling with the server down must leave 10 rows, so a failed next page adds
                // nothing and removes its loading row.
                scroll(list, 10);
                CatalogueServer.ensureStarted();
                // The list is already at its end, and RecyclerView reports a scroll only when the
                // list moves, so it is pulled back up before the next downward scroll can ask for
                // page two.
                list.scrollBy(0, -300);
                scroll(list, 11);
                // retries expects the server to be down when the next screen opens.
                CatalogueServer.stop();
            }
            try (ActivityController<SongByServerPlaylistActivity> c = Robolectric.buildActivity(SongByServerPlaylistActivity.class, playlist(app)).setup()) {
                retries(c.get().findViewById(R.id.fl_empty), c.get().findViewById(R.id.rv_song_by_playlist), 10);
            }
            try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
                MainActivity a = c.get();
                tab(a, "Categories");
                retries(view(a, R.string.categories), list(a, R.string.categories, R.id.rv_cat), 10);
                tab(a, "Latest");
                retries(view(a, R.string.latest), list(a, R.string.latest, R.id.rv_latest), 10);
                drawer(a, R.id.nav_albums);
                retries(view(a, R.string.albums), list(a, R.string.albums, R.id.rv_albums), 10);
                drawer(a, R.id.nav_allsongs);
                retries(view(a, R.string.all_songs), list(a, R.string.all_songs, R.id.rv_song_by_cat), 10);
                search(a, "harbour", true);
                // Search has only 3 results for "harbour", so its retry count differs from the
                // paged screens.
                retries(view(a, R.string.search), list(a, R.string.search, R.id.rv_song_by_cat), 3);
            }
        } finally {
            CatalogueServer.ensureStarted();
        }
    }

    /**
     * Each paged screen ignores a scroll made offline and pages on the next scroll once the
     * network is back: categories and albums 10 to 14, latest, all songs and search 10 to 20, the
     * playlist 10 to 12.
     */
    @Test
    public void aPageAskedForWithoutNetworkIsAskedForAgainOnceItIsBack() {
        Application app = TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            tab(a, "Categories");
            pagesAgainOnline(list(a, R.string.categories, R.id.rv_cat), 10, 14);
            tab(a, "Latest");
            pagesAgainOnline(list(a, R.string.latest, R.id.rv_latest), 10, 20);
            drawer(a, R.id.nav_albums);
            pagesAgainOnline(list(a, R.string.albums, R.id.rv_albums), 10, 14);
            drawer(a, R.id.nav_allsongs);
            pagesAgainOnline(list(a, R.string.all_songs, R.id.rv_song_by_cat), 10, 20);
            search(a, "e", true);
            pagesAgainOnline(list(a, R.string.search, R.id.rv_song_by_cat), 10, 20);
        }
        try (ActivityController<SongByServerPlaylistActivity> c = Robolectric.buildActivity(SongByServerPlaylistActivity.class, playlist(app)).setup()) {
            pagesAgainOnline(c.get().findViewById(R.id.rv_song_by_playlist), 10, 12);
        }
    }

    /** A scroll without network adds nothing, not even a loading row; back online, it loads the next page. */
    private static void pagesAgainOnline(RecyclerView list, int rows, int more) {
        // The first page is loaded online before the network is cut, so only the next-page request
        // is tested offline.
        TestHost.waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        ConnectivityManager manager = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        TestHost.networkOff();
        // Expecting exactly rows after the offline scroll proves neither a page nor a loading row
        // was added.
        scroll(list, rows);
        shadowOf(manager).setActiveNetworkInfo(network);
        // Moving back up lets the following scroll actually move the list, since a list already at
        // its end reports no scroll.
        list.scrollBy(0, -300);
        scroll(list, more);
    }

    /**
     * The server must be stopped on entry. It is started only for the retry click and stopped
     * again afterwards, so the next screen also opens into an error.
     */
    private static void retries(View root, RecyclerView list, int rows) {
        TestHost.waitUntil("server error", () -> TestHost.showsText(root, root.getContext().getString(R.string.err_server)));
        CatalogueServer.ensureStarted();
        root.findViewById(R.id.btn_empty_try).performClick();
        // isShown is checked as well, so the list must replace the error view, not just fill
        // behind it.
        TestHost.waitUntil("retry", () -> list.isShown() && list.getAdapter().getItemCount() == rows);
        CatalogueServer.stop();
    }

    /**
     * From the first page of 10, one scroll reaches 20 and the next 25. The last two scrolls prove
     * nothing is requested or added after the final partial page of 5.
     */
    private static void pageToTheEnd(RecyclerView list) {
        TestHost.waitUntil("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        scroll(list, 20);
        scroll(list, 25);
        scroll(list, 25);
        scroll(list, 25);
    }

    private static void scroll(RecyclerView list, int rows) {
        // 10000 pixels takes any list here to its bottom, which is what triggers the next page.
        list.scrollBy(0, 10000);
        TestHost.waitUntil(rows + " rows", () -> list.getAdapter().getItemCount() == rows);
        // After settling, the count is asserted again, so a page or loading row that arrives late
        // fails instead of passing on an early match.
        TestHost.settle();
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private static void tap(RecyclerView list, int position) {
        // isOnline is cleared first, so plays can prove the tap itself set it to true.
        PlayerState.isOnline = false;
        TestHost.tapRow(list, position);
    }

    private static void plays(int size, int position, String title) {
        // The tap must have started the player service with the play action before the queue is
        // checked.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.ACTION_PLAY", service.getAction());
        assertTrue(PlayerState.isOnline);
        assertEquals(size, PlayerState.playQueue.size());
        assertEquals(position, PlayerState.playPos);
        assertEquals(title, PlayerState.playQueue.get(position).getTitle());
    }

    private static void search(Activity a, String text, boolean submit) {
        // The options menu is rebuilt and the looper idled so menu_search belongs to the screen
        // now showing before it is looked up.
        a.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        SearchView searchView = (SearchView) ((BaseActivity) a).mainToolbar.getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setIconified(false);
        // With submit true the query is submitted as a search; with false only the text changes,
        // which filters the list already loaded.
        searchView.setQuery(text, submit);
        ShadowLooper.idleMainLooper();
    }

    private static void tab(MainActivity a, String name) {
        ArrayList<View> found = new ArrayList<>();
        // Tabs are found by content description, and the first match is clicked, so the name must
        // not also match an earlier view.
        a.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void drawer(MainActivity a, int item) {
        // The drawer item's action runs directly without opening the drawer.
        a.navigationView.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    private static View view(MainActivity a, int title) {
        // Fragments are found by a tag equal to their title string, so the title resource picks
        // the screen.
        return a.getSupportFragmentManager().findFragmentByTag(a.getString(title)).getView();
    }

    private static RecyclerView list(MainActivity a, int title, int id) {
        return view(a, title).findViewById(id);
    }

    /**
     * These extras match what tapping the Pop category sends, so the category screen can be opened
     * without going through the grid.
     */
    private static Intent category(Context context) {
        return new Intent(context, SongByCatActivity.class).putExtra("type", "Categories").putExtra("id", "1").putExtra("name", "Pop");
    }

    private static Intent playlist(Context context) {
        return new Intent(context, SongByServerPlaylistActivity.class).putExtra("item", new PlaylistItem("1", "Morning Coffee", "x"));
    }
}
