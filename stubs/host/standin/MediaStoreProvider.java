// Stand-in for the device's media store (not part of the app): a content provider for the "media"
// authority that the host registers, answering the app's queries from the rows of media.json.
package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.SolriTor.Music.Offline.MusicEsan.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Stand-in for the device's media store: the provider of the "media" authority, answering the
 * app's queries on the audio media, albums and artists uris from an in-memory SQLite database
 * filled from the data file /media.json. A test calls register() (or registerEmpty() for a device
 * without audio) before it starts the app; Robolectric drops the registration after each test.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final int MEDIA = 1;
    private static final int ALBUMS = 2;
    private static final int ARTISTS = 3;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URIS.addURI("media", "external/audio/media", MEDIA);
        URIS.addURI("media", "external/audio/albums", ALBUMS);
        URIS.addURI("media", "external/audio/artists", ARTISTS);
    }

    private SQLiteDatabase db;

    /**
     * Registers the store holding the rows of /media.json.
     */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").fill();
    }

    /**
     * Registers a store without any audio.
     */
    public static void registerEmpty() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT,"
                + " album_id INTEGER, artist_id INTEGER, duration INTEGER, is_music INTEGER,"
                + " _display_name TEXT, _data TEXT)");
        // Like the real store, albums and artists count music only; there is no album art file.
        db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, artist, NULL AS album_art,"
                + " COUNT(*) AS numsongs FROM audio WHERE is_music != 0 GROUP BY album_id");
        db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist FROM audio"
                + " WHERE is_music != 0 GROUP BY artist_id");
        return true;
    }

    /**
     * Inserts the songs of /media.json; a folder "{app_name}" is the app's download folder, any
     * other folder lies directly in external storage.
     */
    private void fill() {
        String external = Environment.getExternalStorageDirectory().getPath();
        String appName = getContext().getString(R.string.app_name);
        try {
            JSONArray songs = new JSONObject(readData()).getJSONArray("songs");
            for (int i = 0; i < songs.length(); i++) {
                JSONObject song = songs.getJSONObject(i);
                String folder = song.getString("folder").replace("{app_name}", appName);
                ContentValues values = new ContentValues();
                values.put("_id", song.getLong("_id"));
                values.put("title", song.getString("title"));
                values.put("artist", song.getString("artist"));
                values.put("album", song.getString("album"));
                values.put("album_id", song.getLong("album_id"));
                values.put("artist_id", song.getLong("artist_id"));
                values.put("duration", song.getLong("duration"));
                values.put("is_music", song.getInt("is_music"));
                values.put("_display_name", song.getString("_display_name"));
                values.put("_data", external + "/" + folder + "/" + song.getString("_display_name"));
                db.insertOrThrow("audio", null, values);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("media.json", e);
        }
    }

    private static String readData() {
        try (InputStream in = MediaStoreProvider.class.getResourceAsStream("/media.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("media.json", e);
        }
    }

    /**
     * Runs the caller's projection, selection, arguments and sort order as given, on the table of
     * the uri. COLLATE LOCALIZED works as is: Robolectric's native SQLite registers it.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static String table(Uri uri) {
        // Only these three uris answer; the device's media store also serves others, such as
        // genres and playlists, which throw here.
        switch (URIS.match(uri)) {
            case MEDIA:
                return "audio";
            case ALBUMS:
                return "albums";
            case ARTISTS:
                return "artists";
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the device's media store gives a MIME type for its uris.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw, unlike the device's media store, which accepts inserts, updates and
        // deletes when the caller holds the permissions.
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only stand-in");
    }
}
