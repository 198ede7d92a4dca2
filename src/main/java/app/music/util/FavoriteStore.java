/*
 * Keeps five tables in one SQLite file: playlist with its songs, favourite, recent and about. Song
 * rows are written by songValues under their column names and read back by querySongs position by
 * position, so both must follow the Song constructor order. The online boolean is stored as 1 or 0
 * and matched through flag in every query that filters on it. isReady and refresh move the about
 * info between the single about row and PlayerState.info.
 */
package app.music.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.music.item.AboutInfo;
import app.music.item.Playlist;
import app.music.item.Song;

/**
 * The app's local SQLite store: the user's playlists, favourite songs, recently played songs and
 * the last about info. Playlists and recent songs of server songs (online) are kept apart from
 * those of device songs.
 */
public class FavoriteStore extends SQLiteOpenHelper {
    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade, which does nothing, so tables
     * created under version 1 would stay as they are.
     */
    private static final String DB_NAME = "music_store.db";
    private static final int DB_VERSION = 1;

    /** The 14 Song fields, in the order of the Song constructor. */
    private static final String[] SONG_COLUMNS = {"sid", "category_id", "category_name", "artist", "url", "image",
            "album_id", "title", "duration", "description", "price", "is_buy", "owner_id", "offline_enable"};
    /**
     * Column list shared by the three song tables; its names must match SONG_COLUMNS and the
     * songValues keys, since rows are written by key and read back by position.
     */
    private static final String SONG_TABLE_COLUMNS = "sid TEXT, category_id TEXT, category_name TEXT, artist TEXT, "
            + "url TEXT, image TEXT, album_id TEXT, title TEXT, duration TEXT, description TEXT, price TEXT, "
            + "is_buy TEXT, owner_id TEXT, offline_enable TEXT";
    /**
     * Read in this order by isReady, whose getString indices 0 to 9 map onto the AboutInfo
     * constructor arguments.
     */
    private static final String[] ABOUT_COLUMNS = {"app_name", "logo_url", "description_html", "app_version",
            "company_name", "contact_info", "email", "site", "copyright", "license"};

    /**
     * Opening is lazy: SQLiteOpenHelper creates the file and calls onCreate on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public FavoriteStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // online holds 1 or 0; flag turns the boolean into the matching "1" or "0" string used in
        // selection arguments.
        db.execSQL("CREATE TABLE playlist (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, online INTEGER)");
        // Rows point to a playlist only through playlist_id, with no foreign key, so
        // deletePlaylist removes them itself; n keeps the order in which songs were added.
        db.execSQL("CREATE TABLE playlist_song (n INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER, "
                + "online INTEGER, " + SONG_TABLE_COLUMNS + ")");
        // favourite has no online column, so a song id counts as a favourite for server and device
        // songs alike.
        db.execSQL("CREATE TABLE favourite (n INTEGER PRIMARY KEY AUTOINCREMENT, " + SONG_TABLE_COLUMNS + ")");
        // n grows with every play, so the newest row has the largest n.
        db.execSQL("CREATE TABLE recent (n INTEGER PRIMARY KEY AUTOINCREMENT, online INTEGER, "
                + SONG_TABLE_COLUMNS + ")");
        // No key here: refresh keeps this table to one row by deleting before it inserts.
        db.execSQL("CREATE TABLE about (app_name TEXT, logo_url TEXT, description_html TEXT, app_version TEXT, "
                + "company_name TEXT, contact_info TEXT, email TEXT, site TEXT, copyright TEXT, license TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * The playlists of one kind, oldest first; values holds the album ids of each one's songs,
     * padded with "0" to at least four.
     */
    public ArrayList<Playlist> loadPlaylists(boolean online) {
        // Each playlist row runs a second query for its songs' album ids, so the work grows with
        // the number of playlists.
        ArrayList<Playlist> playlists = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query("playlist", new String[]{"id", "name"}, "online = ?", new String[]{flag(online)},
                null, null, "id ASC");
        try {
            while (c.moveToNext()) {
                String id = c.getString(0);
                ArrayList<String> values = new ArrayList<>();
                // Filters on online as well, matching how addToPlaylist stores its rows; n ASC
                // keeps the cover images in the order the songs were added.
                Cursor s = db.query("playlist_song", new String[]{"album_id"}, "playlist_id = ? AND online = ?",
                        new String[]{id, flag(online)}, null, null, "n ASC");
                try {
                    while (s.moveToNext()) {
                        values.add(s.getString(0));
                    }
                } finally {
                    s.close();
                }
                // Example: a playlist with one song gets values [its album id, "0", "0", "0"]; one
                // with six songs keeps all six and gets no padding.
                while (values.size() < 4) {
                    values.add("0");
                }
                playlists.add(new Playlist(id, c.getString(1), values));
            }
        } finally {
            c.close();
        }
        return playlists;
    }

    /**
     * Creates a playlist and returns the updated list of that kind.
     */
    public ArrayList<Playlist> addPlaylist(String name, boolean online) {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        // Names are not checked, so two playlists may share one; only the generated id tells them
        // apart.
        cv.put("online", online ? 1 : 0);
        getWritableDatabase().insert("playlist", null, cv);
        // Returns the reloaded list rather than the new row; ids grow with AUTOINCREMENT and the
        // list is sorted by id, so the new playlist comes last.
        return loadPlaylists(online);
    }

    /**
     * Deletes the playlist and its songs.
     */
    public void deletePlaylist(String id, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Songs are deleted before the playlist row, and both deletes filter on the same id and
        // kind.
        db.delete("playlist_song", "playlist_id = ? AND online = ?", new String[]{id, flag(online)});
        db.delete("playlist", "id = ? AND online = ?", new String[]{id, flag(online)});
    }

    /**
     * The songs of a playlist in the order they were added.
     */
    public ArrayList<Song> getPlaylistSongs(String id, boolean online) {
        // Same song columns and position mapping as every other song read, through querySongs.
        return querySongs("playlist_song", "playlist_id = ? AND online = ?", new String[]{id, flag(online)}, "n ASC");
    }

    /**
     * Adds the song to the end of the playlist unless it is there already.
     */
    public void addToPlaylist(String playlistId, Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // The duplicate check is by song id within this playlist and kind only, so one song can
        // sit in several playlists.
        if (exists(db, "playlist_song", "playlist_id = ? AND online = ? AND sid = ?",
                new String[]{playlistId, flag(online), song.getId()})) {
            return;
        }
        ContentValues cv = songValues(song);
        // playlist_id and online are added on top of the fourteen song columns that songValues
        // fills.
        cv.put("playlist_id", playlistId);
        cv.put("online", online ? 1 : 0);
        db.insert("playlist_song", null, cv);
    }

    public void removeFromPlaylist(String playlistId, String songId, boolean online) {
        // Removes every row of that song in the playlist; when none matches, nothing changes.
        getWritableDatabase().delete("playlist_song", "playlist_id = ? AND online = ? AND sid = ?",
                new String[]{playlistId, flag(online), songId});
    }

    /**
     * The favourite songs in the order they were added.
     */
    public ArrayList<Song> getFavoriteSongs() {
        // A null selection reads every row, server and device songs together, since favourite has
        // no online column.
        return querySongs("favourite", null, null, "n ASC");
    }

    public boolean isFavorite(String songId) {
        // True as soon as one row with this song id exists.
        return exists(getReadableDatabase(), "favourite", "sid = ?", new String[]{songId});
    }

    /**
     * Adds the song to the favourites unless it is there already.
     */
    public void addFavorite(Song song) {
        if (!isFavorite(song.getId())) {
            getWritableDatabase().insert("favourite", null, songValues(song));
        }
    }

    public void removeFavorite(String songId) {
        // Removes every favourite row with this song id; an unknown id changes nothing.
        getWritableDatabase().delete("favourite", "sid = ?", new String[]{songId});
    }

    /**
     * Records a played song; a song played before moves to the top instead of appearing twice.
     */
    public void addRecent(Song song, boolean online) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting first and then inserting gives the song a new, larger n, so loadRecent's n DESC
        // puts it first. Example: plays of A, B, A leave B with n=2 and A with n=3, read back as
        // A, B.
        db.delete("recent", "sid = ? AND online = ?", new String[]{song.getId(), flag(online)});
        ContentValues cv = songValues(song);
        cv.put("online", online ? 1 : 0);
        db.insert("recent", null, cv);
    }

    /**
     * The recently played songs of one kind, newest first.
     */
    public ArrayList<Song> loadRecent(boolean online) {
        // Only rows of the matching kind are read, newest n first.
        return querySongs("recent", "online = ?", new String[]{flag(online)}, "n DESC");
    }

    /**
     * Loads the stored about info into PlayerState.info and tells whether one is stored.
     */
    public boolean isReady() {
        // Only the first row is read; refresh keeps the table to one row.
        Cursor c = getReadableDatabase().query("about", ABOUT_COLUMNS, null, null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                // PlayerState.info is left as it was when nothing is stored.
                return false;
            }
            PlayerState.info = new AboutInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9));
            return true;
        } finally {
            c.close();
        }
    }

    /**
     * Stores PlayerState.info in place of the stored about info, when there is one.
     */
    public void refresh() {
        // A null info leaves the stored row untouched.
        AboutInfo info = PlayerState.info;
        if (info == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("app_name", info.getAppName());
        cv.put("logo_url", info.getLogoUrl());
        cv.put("description_html", info.getDescriptionHtml());
        cv.put("app_version", info.getAppVersion());
        cv.put("company_name", info.getCompanyName());
        cv.put("contact_info", info.getContactInfo());
        cv.put("email", info.getEmail());
        cv.put("site", info.getSite());
        cv.put("copyright", info.getCopyright());
        cv.put("license", info.getLicense());
        SQLiteDatabase db = getWritableDatabase();
        // Delete and insert run in one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old row stays.
        db.beginTransaction();
        try {
            db.delete("about", null, null);
            db.insert("about", null, cv);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Turns the boolean into the "1" or "0" string that selection arguments need for the online
     * column.
     */
    private static String flag(boolean online) {
        return online ? "1" : "0";
    }

    private static boolean exists(SQLiteDatabase db, String table, String selection, String[] args) {
        // The limit "1" stops at the first match; only whether a row exists matters, so the sid
        // value itself is never read.
        Cursor c = db.query(table, new String[]{"sid"}, selection, args, null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Reads columns by index, which works because the projection is SONG_COLUMNS in Song
     * constructor order; a null selection returns every row of the table.
     */
    private ArrayList<Song> querySongs(String table, String selection, String[] args, String orderBy) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor c = getReadableDatabase().query(table, SONG_COLUMNS, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                songs.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                        c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9),
                        c.getString(10), c.getString(11), c.getString(12), c.getString(13)));
            }
        } finally {
            c.close();
        }
        return songs;
    }

    /**
     * Keys must match the column names of SONG_TABLE_COLUMNS; image takes getImageUrl, so device
     * songs store their album id there.
     */
    private static ContentValues songValues(Song song) {
        ContentValues cv = new ContentValues();
        cv.put("sid", song.getId());
        cv.put("category_id", song.getCategoryId());
        cv.put("category_name", song.getCategoryName());
        cv.put("artist", song.getArtist());
        cv.put("url", song.getUrl());
        cv.put("image", song.getImageUrl());
        cv.put("album_id", song.getAlbumId());
        cv.put("title", song.getTitle());
        cv.put("duration", song.getDuration());
        cv.put("description", song.getDescription());
        cv.put("price", song.getPrice());
        cv.put("is_buy", song.getIsBuy());
        cv.put("owner_id", song.getOwnerId());
        cv.put("offline_enable", song.getOfflineEnable());
        return cv;
    }
}
