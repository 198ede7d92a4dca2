/*
 * Robolectric tests of playback from MainActivity and the song-list screens: row taps, the player
 * panel's play, favourite and add buttons, songs changing in the background, and the recent list.
 * Playback is checked through the static PlayerService.player and through PlayerState's queue and
 * position. After each tap the pending service start is run by TestHost.startNextService, and the
 * main looper is idled to let the player move on. Most tests start from main, which waits until
 * the home screen has filled PlayerState.playQueue.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import app.music.adapter.SearchableAdapter;
import app.music.item.AlbumItem;
import app.music.item.PlaylistItem;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The queue being non-empty marks the home screen as loaded; tests read
     * PlayerState.playQueue.get(0) from there.
     */
    private static MainActivity main(ActivityController<MainActivity> c) {
        TestHost.waitUntil("home songs in the panel", () -> !PlayerState.playQueue.isEmpty());
        TestHost.settle();
        return c.get();
    }

    /**
     * The list is polled until it exists, has an adapter and holds at least count items; with
     * count 0 this waits only for the view and its adapter.
     */
    private static RecyclerView rows(Activity a, int id, int count) {
        TestHost.waitUntil("rows", () -> {
            RecyclerView list = a.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= count;
        });
        return a.findViewById(id);
    }

    private static Song song(RecyclerView list, int pos) {
        // Assumes the list's adapter is a SearchableAdapter holding Song items.
        return (Song) ((SearchableAdapter<?>) list.getAdapter()).getItem(pos);
    }

    private static void tab(Activity a, int name) {
        ArrayList<View> found = new ArrayList<>();
        // Matches on content description within the whole window and clicks the first match. An
        // empty result throws at get(0).
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(name), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        TestHost.settle();
    }

    private static void drawer(BaseActivity a, int item) {
        a.navigationView.getMenu().performIdentifierAction(item, 0);
        TestHost.settle();
    }

    /**
     * The tap only queues the service start; it is run here and the looper idled before the player
     * is checked against the song's URL.
     */
    private static void play(Song expected) {
        TestHost.startNextService();
        ShadowLooper.idleMainLooper();
        assertTrue(PlayerService.player.isPlaying());
        assertEquals(DataSource.toDataSource(expected.getUrl()), shadowOf(PlayerService.player).getDataSource());
    }

    private static void songEnds() {
        // One second of main-looper time; these tests treat that as long enough for a song to end.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    private static String panelTitle(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_player_title)).getText().toString();
    }

    @Test
    public void latestTapPlaysOnThroughTheQueueAndRecentListsItNewestFirst() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = main(c);
            tab(a, R.string.latest);
            RecyclerView latest = rows(a, R.id.rv_latest, 2);
            Song first = song(latest, 0), second = song(latest, 1);
            // Tapping row 0 queues the Latest list, so the song after it is second.
            TestHost.tapRow(latest, 0);
            play(first);
            // Latest songs come from the server: their URLs begin with PlayerState.serverUrl.
            assertTrue(first.getUrl().startsWith(PlayerState.serverUrl));
            assertEquals(first.getTitle(), panelTitle(a));
            tab(a, R.string.home);
            c.pause().stop();
            // The song ends while the screen is stopped: the tab's settle took half of it.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            c.restart().resume();
            // No AlbumItem may be left sticky on the bus after the screen comes back.
            assertNull(AppEventBus.getInstance().getStickyEvent(AlbumItem.class));
            // The player moved on to the next song while the screen was stopped, and the panel
            // caught up on resume.
            assertEquals(1, PlayerState.playPos);
            assertEquals(DataSource.toDataSource(second.getUrl()), shadowOf(PlayerService.player).getDataSource());
            assertEquals(second.getTitle(), panelTitle(a));

            tab(a, R.string.recent);
            RecyclerView recent = rows(a, R.id.rv_recent, 2);
            assertEquals(2, recent.getAdapter().getItemCount());
            // Recent lists newest first: second, then first.
            assertEquals(second.getId(), song(recent, 0).getId());
            assertEquals(first.getId(), song(recent, 1).getId());
            // Row 1 of a two-row queue is its last song, so when it ends playback stops, the play
            // icon returns and the position stays 1.
            TestHost.tapRow(recent, 1);
            play(first);
            songEnds();
            assertFalse(PlayerService.player.isPlaying());
            assertEquals(R.drawable.ic_play, shadowOf(((ImageButton) a.findViewById(R.id.ib_player_play)).getDrawable()).getCreatedFromResId());
            assertEquals(1, PlayerState.playPos);
            ArrayList<Song> played = new FavoriteStore(a).loadRecent(true);
            assertEquals(first.getId(), played.get(0).getId());
            // Replaying first moved it to the top without adding a duplicate: still two entries.
            assertEquals(2, played.size());
        }
    }

    /** What the app's subscribers throw; the bus only logs it. */
    public static class Thrown {
        /**
         * Filled on the bus's delivery thread and read once all screens are closed.
         */
        final ArrayList<Throwable> causes = new ArrayList<>();

        @Subscribe
        public void on(SubscriberExceptionEvent event) {
            causes.add(event.throwable);
        }
    }

    /** The app goes to the background, the next song starts there, and the app comes back. */
    private static void songStartsInTheBackground(ActivityController<?> c) {
        c.pause().stop();
        // ACTION_PLAY reaches the service while the activity is stopped; startCommand passes flags
        // 0 and start id 1.
        Robolectric.buildService(PlayerService.class, new Intent("action.ACTION_PLAY")).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        c.restart().resume();
        assertNull(AppEventBus.getInstance().getStickyEvent(AlbumItem.class));
    }

    @Test
    public void aSongStartedInTheBackgroundReachesListsThatHaveNotLoaded() {
        FavoriteStore store = new FavoriteStore(TestHost.start());
        TestHost.grantStorage();
        // One queued song gives the background ACTION_PLAY something to play.
        PlayerState.playQueue.add(new Song("9", "1", "Pop", "Me", "u", "i", "1", "Mine", "1:00", "", "0", "0", "0", "0"));
        ArrayList<Runnable> loads = new ArrayList<>();
        // AsyncTasks are captured and never run, so each screen's lists are still unloaded when
        // the song starts.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        Thrown thrown = new Thrown();
        // Registered before any screen exists, so exceptions from every screen's subscribers are
        // collected.
        AppEventBus.getInstance().register(thrown);
        try {
            try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
                MainActivity a = c.get();
                TestHost.settle();
                SearchView search = (SearchView) a.mainToolbar.getMenu().findItem(R.id.menu_search).getActionView();
                search.setIconified(false);
                // The search is submitted before the first background song.
                search.setQuery("harbour", true);
                songStartsInTheBackground(c);
                a.onBackPressed();
                tab(a, R.string.latest);
                songStartsInTheBackground(c);
                tab(a, R.string.recent);
                songStartsInTheBackground(c);
                tab(a, R.string.home);
                drawer(a, R.id.nav_allsongs);
                songStartsInTheBackground(c);
                drawer(a, R.id.nav_downloads);
                songStartsInTheBackground(c);
            }
            try (ActivityController<OfflineMusicActivity> c = Robolectric.buildActivity(OfflineMusicActivity.class).setup()) {
                // Tab 2 of the offline library is selected before its song starts in the
                // background.
                c.get().tabLayout.getTabAt(2).select();
                TestHost.settle();
                songStartsInTheBackground(c);
            }
            Intent album = new Intent().putExtra("type", "Albums").putExtra("id", "2").putExtra("name", "City Lights");
            try (ActivityController<SongByOfflineActivity> c = Robolectric.buildActivity(SongByOfflineActivity.class, album).setup()) {
                songStartsInTheBackground(c);
            }
            // addPlaylist returns the stored playlists; index 0 is the one just created.
            Intent mine = new Intent().putExtra("item", store.addPlaylist("Mix", false).get(0));
            try (ActivityController<SongByOFFPlaylistActivity> c = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, mine).setup()) {
                songStartsInTheBackground(c);
            }
            Intent server = new Intent().putExtra("item", new PlaylistItem("1", "Morning Coffee", "x"));
            try (ActivityController<SongByServerPlaylistActivity> c = Robolectric.buildActivity(SongByServerPlaylistActivity.class, server).setup()) {
                songStartsInTheBackground(c);
            }
        } finally {
            // Unregistering in finally keeps a failed run from leaving this subscriber on the
            // shared bus.
            AppEventBus.getInstance().unregister(thrown);
        }
        // Comparing with an empty list puts any collected throwables into the failure message.
        assertEquals(new ArrayList<Throwable>(), thrown.causes);
    }

    @Test
    public void panelPlaysAndPausesAndOnlyAnIdleServiceIsStoppedOnDestroy() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = main(c);
            a.findViewById(R.id.ib_player_play).performClick();
            // This activity is destroyed while playing, so no service start may follow.
            play(PlayerState.playQueue.get(0));
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = main(c);
            assertEquals(PlayerState.playQueue.get(0).getTitle(), panelTitle(a));
            // The panel button toggles: pause, play, then pause again before destroy.
            a.findViewById(R.id.ib_player_play).performClick();
            TestHost.startNextService();
            assertFalse(PlayerService.player.isPlaying());
            a.findViewById(R.id.ib_player_play).performClick();
            TestHost.startNextService();
            assertTrue(PlayerService.player.isPlaying());
            a.findViewById(R.id.ib_player_play).performClick();
            TestHost.startNextService();
        }
        // Destroy with the player paused sends ACTION_STOP to the service.
        assertEquals("action.ACTION_STOP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }

    @Test
    public void favouriteToggleAddsAndRemovesTheSongInFavourites() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = main(c);
            Song shown = PlayerState.playQueue.get(0);
            View fav = a.findViewById(R.id.ib_player_fav);
            // The first click adds the shown song to favourites, and the favourite screen lists
            // it.
            fav.performClick();
            drawer(a, R.id.nav_favourite);
            RecyclerView list = rows(a, R.id.rv_song_by_cat, 1);
            assertEquals(shown.getId(), song(list, 0).getId());
            TestHost.tapRow(list, 0);
            play(shown);
            fav.performClick();
            drawer(a, R.id.nav_favourite);
            // The second click removes it again, leaving the list empty.
            assertEquals(0, ((RecyclerView) a.findViewById(R.id.rv_song_by_cat)).getAdapter().getItemCount());
        }
    }

    @Test
    public void deviceSongPlaysItsFilePathWithoutFavouriteButton() {
        TestHost.start();
        TestHost.grantStorage();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = main(c);
            drawer(a, R.id.nav_downloads);
            RecyclerView list = rows(a, R.id.rv_song_by_cat, 1);
            TestHost.tapRow(list, 0);
            // Tapping a device song replaces the queue, so its first entry is the tapped song.
            Song device = PlayerState.playQueue.get(0);
            play(device);
            // Device songs play a path under external storage, not a server URL.
            assertTrue(device.getUrl().startsWith(Environment.getExternalStorageDirectory().getPath()));
            assertEquals(device.getTitle(), panelTitle(a));
            assertEquals(View.GONE, a.findViewById(R.id.ib_player_fav).getVisibility());
            drawer(a, R.id.nav_home);
            tab(a, R.string.recent);
            // Device songs are not added to the recent list.
            assertEquals(0, rows(a, R.id.rv_recent, 0).getAdapter().getItemCount());
        }
    }

    @Test
    public void playlistGetsAddedFilledFromThePanelAndPlays() {
        TestHost.start();
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = main(c);
            Song shown = PlayerState.playQueue.get(0);
            a.findViewById(R.id.ib_player_add).performClick();
            // With no playlists, the panel's add dialog shows the player_no_playlists message.
            assertTrue(TestHost.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.player_no_playlists)));
            drawer(a, R.id.nav_myplaylist);
            RecyclerView grid = a.findViewById(R.id.rv_myplaylist);
            a.findViewById(R.id.button_add_myplaylist).performClick();
            Dialog add = ShadowDialog.getLatestDialog();
            EditText name = add.findViewById(R.id.et_dialog_addplay);
            name.setText("  ");
            // A blank name keeps the dialog open and adds nothing.
            add.findViewById(R.id.button_addplay_add).performClick();
            assertTrue(add.isShowing());
            assertEquals(0, grid.getAdapter().getItemCount());
            name.setText("Road trip");
            add.findViewById(R.id.button_addplay_add).performClick();
            assertFalse(add.isShowing());
            TestHost.settle();
            assertTrue(TestHost.showsText(grid, "Road trip"));

            a.findViewById(R.id.ib_player_add).performClick();
            // Picking the first playlist in the panel's list adds the shown song and confirms it
            // with a toast.
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            assertEquals("Added to Road trip", ShadowToast.getTextOfLatestToast());
            TestHost.tapRow(grid, 0);
            Intent open = shadowOf(a).getNextStartedActivity();
            try (ActivityController<SongByMyPlaylistActivity> p = Robolectric.buildActivity(SongByMyPlaylistActivity.class, open).setup()) {
                RecyclerView songs = rows(p.get(), R.id.rv_song_by_cat, 1);
                assertEquals(1, songs.getAdapter().getItemCount());
                assertEquals(shown.getId(), song(songs, 0).getId());
                TestHost.tapRow(songs, 0);
                play(shown);
                assertEquals(shown.getTitle(), panelTitle(p.get()));
            }
        }
    }
}
