/*
 * Checks that FavoriteStore keeps its data across instances under Robolectric. Each test writes
 * through one store, then opens a new FavoriteStore on the same Application and asserts what it
 * reads back. The first test covers playlists and recent songs, kept apart by the boolean flag
 * (true for the server lists, false for the device lists). The second covers the about info, which
 * refresh takes from the static PlayerState.info and a new store puts back there.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.music.item.AboutInfo;
import app.music.item.Playlist;
import app.music.item.Song;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private static Song song(String id) {
        return OfflinePlaylistTest.song(id, "Song " + id);
    }

    /**
     * Keeps the order of the songs, so the assertions below also check the order in which
     * loadRecent returns them.
     */
    private static List<String> ids(ArrayList<Song> songs) {
        List<String> ids = new ArrayList<>();
        for (Song s : songs) {
            ids.add(s.getId());
        }
        return ids;
    }

    @Test
    public void keepsServerAndDeviceListsApartAndSurvivesReopening() {
        Application app = TestHost.start();
        FavoriteStore store = new FavoriteStore(app);
        String server = store.addPlaylist("Server", true).get(0).getId();
        String device = store.addPlaylist("Device", false).get(0).getId();
        store.addToPlaylist(server, song("7"), true);
        for (int i = 1; i <= 5; i++) {
            store.addToPlaylist(device, song("" + i), false);
        }
        store.addRecent(song("1"), false);
        store.addRecent(song("2"), false);
        store.addRecent(song("3"), true);
        store.addRecent(song("1"), false);
        // Closing and then reading through a new instance means the assertions pass only if the
        // data was written out, not just held by this object.
        store.close();

        FavoriteStore reopened = new FavoriteStore(app);
        List<Playlist> serverLists = reopened.loadPlaylists(true);
        List<Playlist> deviceLists = reopened.loadPlaylists(false);
        assertEquals(1, serverLists.size());
        assertEquals("Server", serverLists.get(0).getName());
        // The server list holds one song, yet the test expects four values: the song's id followed
        // by three "0" entries.
        assertEquals(Arrays.asList("7", "0", "0", "0"), serverLists.get(0).getValues());
        assertEquals(1, deviceLists.size());
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), deviceLists.get(0).getValues());
        assertEquals(Arrays.asList("1", "2"), ids(reopened.loadRecent(false)));
        assertEquals(Arrays.asList("3"), ids(reopened.loadRecent(true)));
    }

    @Test
    public void storesTheLatestAboutInfo() {
        Application app = TestHost.start();
        FavoriteStore store = new FavoriteStore(app);
        store.refresh();
        // With PlayerState.info still null from TestHost.start, refresh has nothing to store, so
        // the store must not report ready.
        assertFalse(store.isReady());
        PlayerState.info = new AboutInfo("Old", "", "", "1", "", "", "", "", "", "");
        store.refresh();
        PlayerState.info = new AboutInfo("Music", "logo", "<p>x</p>", "2", "Co", "c", "e", "s", "(c)", "MIT");
        store.refresh();
        PlayerState.info = null;
        assertTrue(new FavoriteStore(app).isReady());
        assertEquals("Music", PlayerState.info.getAppName());
        assertEquals("MIT", PlayerState.info.getLicense());
    }
}
