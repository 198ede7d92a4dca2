/*
 * Context-bound helper for screens: forwards taps to an optional ItemClickCallback, checks
 * connectivity, applies status-bar styling and scans the media store. loadSongs appends device
 * tracks to the shared PlayerState.songs list, putting the album id in both image and albumId so
 * that album art can be found through getCoverUrl.
 */
package app.music.util;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

import com.SolriTor.Music.Offline.MusicEsan.R;

import java.util.Locale;

import app.music.item.Song;
import app.music.listener.ItemClickCallback;

/**
 * Helper each screen holds: hands list taps to its ItemClickCallback, tells whether the network is
 * up, styles the window and reads the device's songs.
 */
public class SongController {
    private final Context context;
    private ItemClickCallback callback;

    public SongController(Context context) {
        this.context = context;
    }

    public SongController(Context context, ItemClickCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void handleItemClick(int position, String type) {
        // Needs the two-argument constructor, the only one that sets callback.
        callback.onItemClick(position, type);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the manager gives null, reported as false.
        return info != null && info.isConnected();
    }

    public void applyWindowStyle(Window window) {
        applyWindowFlags(window);
        applyWindowTheme(window);
    }

    public void applyWindowFlags(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    public void applyWindowTheme(Window window) {
        // Reads the colour through the context's resources; setStatusBarColor only shows because
        // applyWindowFlags has set the system-bar-background flag, which applyWindowStyle does
        // first.
        window.setStatusBarColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * The last step of start-up: the window of the starting screen gets the app's style.
     */
    public void handleSetup() {
        // With a context that is not an Activity, such as an application context, nothing is
        // styled.
        if (context instanceof Activity) {
            applyWindowStyle(((Activity) context).getWindow());
        }
    }

    public String formatDuration(long millis) {
        // Integer division drops the milliseconds. Example: 185000 ms gives 185 s, shown as
        // "3:05"; 3725000 ms gives 3725 s, shown as "1:02:05".
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public Uri getCoverUrl(int albumId) {
        // Appends the album id as the last path segment of the album-art content URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * Fills PlayerState.songs with every music row of the device's media store.
     */
    public void loadSongs() {
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM_ID
        };
        // Only rows flagged as music, sorted by title; the resolver may return null, which is
        // handled below.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                // Ids are numbers in the media store and are turned into strings to fit Song.
                String id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String data = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                String albumId = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                String duration = formatDuration(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                String extra = context.getString(R.string.title) + " - " + title + "</br>" + context.getString(R.string.artist) + " - " + artist;
                // Appends without clearing PlayerState.songs, so each call adds the full set
                // again; image and albumId both get the album id, url gets the file path, and the
                // last four fields get "0".
                PlayerState.songs.add(new Song(id, "", "", artist, data, albumId, albumId, title, duration, extra, "0", "0", "0", "0"));
            }
        } finally {
            c.close();
        }
    }
}
