/*
 * Robolectric tests drive the offline playlist screens end to end: creating a playlist in
 * OfflineMusicActivity, opening it in SongByOFFPlaylistActivity, filling it through
 * Add2OfflinePlaylistActivity and SelectSongActivity, then editing, searching, queueing and
 * deleting. Data is seeded through FavoriteStore and PlayerState. Each next screen is built from
 * the Intent the previous one started. The caller is paused and stopped before that screen and
 * restarted and resumed after it, so the reload on return is what gets checked. The helpers wrap
 * the recurring steps: reading the started intent, picking rows, confirming a dialog and reading
 * the song-count label.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

import app.music.item.Playlist;
import app.music.item.Song;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class OfflinePlaylistTest {

    /**
     * Only id and title vary between tests: the id also fills two later constructor slots and the
     * path, so song("1", "Morning Tide") points at /sdcard/1.mp3.
     */
    static Song song(String id, String title) {
        return new Song(id, "", "", "Artist", "/sdcard/" + id + ".mp3", id, id, title, "3:00", "", "0", "0", "0", "0");
    }

    /**
     * Each call takes the next started intent off the activity's list, so calls must follow the
     * order in which the screens were launched. The returned intent is then used to build the
     * expected class.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens SelectSongActivity from the intent, taps the given rows and saves. */
    private static void select(Intent intent, String title, int... rows) {
        // The picker is built from the caller's intent and closed when the block ends, before the
        // caller is resumed.
        try (ActivityController<SelectSongActivity> c = Robolectric.buildActivity(SelectSongActivity.class, intent).setup()) {
            SelectSongActivity a = c.get();
            ListView list = a.findViewById(R.id.lv_select_song);
            // The toolbar title shows which source the picker was opened for; the tests below use
            // "Songs", "Recent", "Playlist" and "Edit".
            assertEquals(title, a.toolbar.getTitle());
            for (int row : rows) {
                // Each given adapter position is clicked once, in order, before saving.
                shadowOf(list).performItemClick(row);
            }
            a.findViewById(R.id.button_select_song_save).performClick();
            // Saving must finish the picker; the caller's later restart and reload depend on that.
            assertTrue(a.isFinishing());
        }
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the button click runs here, so assertions that follow see its result.
        ShadowLooper.idleMainLooper();
    }

    private static String count(Activity a) {
        // The label reads like "0 Songs" or "3 Songs"; tests compare the whole string.
        return ((TextView) a.findViewById(R.id.tv_playlist_no_song)).getText().toString();
    }

    @Test
    public void createsAPlaylistInTheMusicLibraryAndOpensIt() {
        TestHost.start();
        TestHost.grantStorage();
        try (ActivityController<OfflineMusicActivity> c = Robolectric.buildActivity(OfflineMusicActivity.class).setup()) {
            OfflineMusicActivity a = c.get();
            // Page 3 of the pager holds the playlist grid and its add button.
            a.viewPager.setCurrentItem(3);
            TestHost.settle();
            a.findViewById(R.id.button_add_myplaylist).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText name = dialog.findViewById(R.id.et_dialog_addplay);
            // A whitespace-only name must be refused; the dialog staying open is the proof.
            name.setText("  ");
            dialog.findViewById(R.id.button_addplay_add).performClick();
            assertTrue(dialog.isShowing());
            name.setText("Road Trip");
            dialog.findViewById(R.id.button_addplay_add).performClick();
            RecyclerView grid = a.findViewById(R.id.rv_myplaylist);
            TestHost.settle();
            assertEquals(1, grid.getAdapter().getItemCount());
            assertTrue(TestHost.showsText(grid, "Road Trip"));
            TestHost.tapRow(grid, 0);
            // Tapping the only row opens the playlist screen with the Playlist as the serializable
            // "item" extra.
            Intent open = next(a, SongByOFFPlaylistActivity.class);
            assertEquals("Road Trip", ((Playlist) open.getSerializableExtra("item")).getName());
            // The library is paused and stopped before the playlist screen, as Android would do,
            // so restart and resume below replay the return.
            c.pause().stop();
            try (ActivityController<SongByOFFPlaylistActivity> p = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup()) {
                p.get().findViewById(R.id.ll_delete).performClick();
                confirm();
            }
            c.restart().resume();
            // On return the emptied grid is hidden and the no-playlist message shows, which needs
            // the library to reload on resume.
            assertFalse(grid.isShown());
            assertTrue(TestHost.showsText(grid.getRootView(), a.getString(R.string.err_no_playlist_found)));
        }
    }

    @Test
    public void whileTheSongsReloadOnReturnNoRowOfTheEmptiedListStays() {
        FavoriteStore store = new FavoriteStore(TestHost.start());
        Playlist list = store.addPlaylist("Mix", false).get(0);
        store.addToPlaylist(list.getId(), song("1", "Morning Tide"), false);
        try (ActivityController<SongByOFFPlaylistActivity> c = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, new Intent().putExtra("item", list)).setup()) {
            SongByOFFPlaylistActivity a = c.get();
            RecyclerView rows = a.findViewById(R.id.rv_song_by_playlist);
            // The first load runs normally; only later AsyncTasks are captured.
            TestHost.waitUntil("song", () -> rows.getChildCount() == 1);
            ArrayList<Runnable> loads = new ArrayList<>();
            // From here on AsyncTasks are collected in loads instead of running, so the reload
            // started on return stays pending.
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            c.pause().stop().restart().resume();
            TestHost.settle();
            // A row left of the emptied list would play no song of it when tapped.
            assertEquals(0, rows.getChildCount());
            // Running the captured reload by hand brings the row back.
            loads.get(0).run();
            TestHost.waitUntil("song again", () -> rows.getChildCount() == 1);
        }
    }

    @Test
    public void addsSongsFromDeviceRecentAndAnotherPlaylistThenEdits() {
        FavoriteStore store = new FavoriteStore(TestHost.start());
        // The first playlist created gets id "1"; the next line and the play_id check below rely
        // on that.
        store.addPlaylist("Old", false);
        store.addToPlaylist("1", song("40", "Old Song"), false);
        store.addRecent(song("30", "Recent Song"), false);
        // The second call passes true; only "Recent Song" ends up in the playlist below.
        store.addRecent(song("31", "Server Song"), true);
        // addPlaylist returns every playlist, and "Old" is at index 0, so index 1 is Mix.
        Playlist mix = store.addPlaylist("Mix", false).get(1);
        Intent open = new Intent().putExtra("item", mix);
        try (ActivityController<SongByOFFPlaylistActivity> c = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup()) {
            SongByOFFPlaylistActivity a = c.get();
            TestHost.waitUntil("empty playlist", () -> count(a).equals("0 Songs"));
            a.findViewById(R.id.ll_add_2_offplay).performClick();
            Intent add = next(a, Add2OfflinePlaylistActivity.class);
            c.pause().stop();
            try (ActivityController<Add2OfflinePlaylistActivity> c2 = Robolectric.buildActivity(Add2OfflinePlaylistActivity.class, add).setup()) {
                Add2OfflinePlaylistActivity a2 = c2.get();
                a2.findViewById(R.id.ll_local).performClick();
                Intent local = next(a2, SelectSongActivity.class);
                // The target playlist id travels to the picker as the "pid" extra.
                assertEquals(mix.getId(), local.getStringExtra("pid"));
                // Row 1 of the device songs becomes the playlist's first song, "Morning Tide".
                select(local, "Songs", 1);
                a2.findViewById(R.id.ll_recent).performClick();
                select(next(a2, SelectSongActivity.class), "Recent", 0);
                // Pausing and resuming makes the picker list refresh; item 1's first value must
                // then be "1".
                c2.pause().resume();
                assertEquals("1", a2.adapter.getItem(1).getValues().get(0));
                TestHost.tapRow(a2.findViewById(R.id.rv_add_2_offplay), 0);
                Intent other = next(a2, SelectSongActivity.class);
                // The chosen source playlist's id goes out as "play_id".
                assertEquals("1", other.getStringExtra("play_id"));
                select(other, "Playlist", 0);
            }
            c.restart().resume();
            // Songs are kept in the order they were added: device, recent, then from the other
            // playlist.
            TestHost.waitUntil("three songs", () -> count(a).equals("3 Songs"));
            ArrayList<Song> songs = store.getPlaylistSongs(mix.getId(), false);
            assertEquals("Morning Tide", songs.get(0).getTitle());
            assertEquals("Recent Song", songs.get(1).getTitle());
            assertEquals("Old Song", songs.get(2).getTitle());
            a.findViewById(R.id.ll_edit).performClick();
            c.pause().stop();
            // Clicking row 1 in the edit picker removes the song there ("Recent Song"), leaving
            // two with "Old Song" now at index 1.
            select(next(a, SelectSongActivity.class), "Edit", 1);
            c.restart().resume();
            TestHost.waitUntil("two songs", () -> count(a).equals("2 Songs"));
            assertEquals("Old Song", store.getPlaylistSongs(mix.getId(), false).get(1).getTitle());
        }
    }

    @Test
    public void searchesPlaysQueuesAndDeletes() {
        FavoriteStore store = new FavoriteStore(TestHost.start());
        Playlist list = store.addPlaylist("Mix", false).get(0);
        store.addToPlaylist(list.getId(), song("1", "Morning Tide"), false);
        store.addToPlaylist(list.getId(), song("2", "Paper Boats"), false);
        Intent open = new Intent().putExtra("item", list);
        try (ActivityController<SongByOFFPlaylistActivity> c = Robolectric.buildActivity(SongByOFFPlaylistActivity.class, open).setup()) {
            SongByOFFPlaylistActivity a = c.get();
            // The main toolbar is not shown on this screen.
            assertFalse(a.mainToolbar.isShown());
            TestHost.waitUntil("songs", () -> count(a).equals("2 Songs"));
            RecyclerView rows = a.findViewById(R.id.rv_song_by_playlist);
            a.searchView.setIconified(false);
            a.searchView.setQuery("boat", false);
            // "boat" matches "Paper Boats" despite the capital B, so the filter leaves one row.
            TestHost.waitUntil("filter", () -> rows.getAdapter().getItemCount() == 1);
            TestHost.tapRow(rows, 0);
            // Tapping filtered row 0 plays position 1 of the full two-song queue, so the tap maps
            // back to the unfiltered list.
            assertEquals(1, PlayerState.playPos);
            assertEquals(2, PlayerState.playQueue.size());
            assertEquals("action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());

            a.findViewById(R.id.ll_addQueue).performClick();
            // Add-to-queue appends both playlist songs: 2 becomes 4.
            assertEquals(4, PlayerState.playQueue.size());
            PlayerState.isOnline = true;
            // While PlayerState.isOnline is true, the click only asks for confirmation, and the
            // queue stays at 4.
            a.findViewById(R.id.ll_addQueue).performClick();
            assertEquals(4, PlayerState.playQueue.size());
            confirm();
            // Confirming replaces the queue with the playlist's two songs, starts at position 0,
            // leaves online mode and sends ACTION_PLAY.
            assertEquals(2, PlayerState.playQueue.size());
            assertEquals(0, PlayerState.playPos);
            assertFalse(PlayerState.isOnline);
            assertEquals("action.ACTION_PLAY", shadowOf(a).getNextStartedService().getAction());

            a.findViewById(R.id.ll_delete).performClick();
            confirm();
            // Deleting the only playlist leaves the store empty and closes the screen.
            assertTrue(store.loadPlaylists(false).isEmpty());
            assertTrue(a.isFinishing());
        }
    }
}
