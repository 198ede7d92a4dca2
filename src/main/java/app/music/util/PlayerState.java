package app.music.util;

import java.util.ArrayList;

import app.music.item.AboutInfo;
import app.music.item.AlbumItem;
import app.music.item.Artist;
import app.music.item.Song;

/**
 * State shared by the screens and PlayerService: the play queue, the device lists, the about info
 * and the server's addresses.
 */
public class PlayerState {
    /** The server's address; the "music.server" setting points it at the machine that serves the catalogue. */
    public static final String serverUrl = System.getProperty("music.server", "http://localhost:8765/");
    /**
     * Unlike serverUrl these are not final, but each is derived from it once, when the class
     * loads.
     */
    public static String homeUrl = serverUrl + "api/home";
    public static String songsUrl = serverUrl + "api/songs?page=";
    public static String searchUrl = serverUrl + "api/search?text=";
    public static String serverPlaylistSongsUrl = serverUrl + "api/playlist_songs?id=";
    public static String categorySongsUrl = serverUrl + "api/category_songs?id=";
    public static String albumSongsUrl = serverUrl + "api/album_songs?id=";
    /** Latest songs. */
    public static String baseUrl = serverUrl + "api/latest?page=";
    public static String aboutUrl = serverUrl + "api/about";
    public static String imageBaseUrl = serverUrl + "images/";

    public static ArrayList<Song> playQueue = new ArrayList<>();
    /**
     * Index into playQueue; it can point past the end, and BaseActivity.showQueuedSong then sets
     * it back to 0.
     */
    public static int playPos = 0;
    /** True while the queue holds server songs, which play from their stream url. */
    public static boolean isOnline = false;
    public static String searchText = "";
    public static AboutInfo info;
    public static boolean isAppOpen = false;

    /**
     * SongController.loadSongs appends to this list and does not clear it first.
     */
    public static ArrayList<Song> songs = new ArrayList<>();
    public static ArrayList<AlbumItem> albums = new ArrayList<>();
    public static ArrayList<Artist> artists = new ArrayList<>();
}
