/*
 * Fetches one page of songs off the main thread through the shared server helpers. The callback
 * gets "1" with the songs, or "0" with an empty list.
 */
package app.music.asynctasks;

import android.os.AsyncTask;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

import app.music.item.Song;
import app.music.listener.SongListCallback;

/**
 * Fetches one page of songs ({"songs": [...]}) from the url it is executed with.
 */
public class SongFetchTask extends AsyncTask<String, String, String> {
    private final SongListCallback callback;
    private ArrayList<Song> songs = new ArrayList<>();

    public SongFetchTask(SongListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // The field is replaced only after the whole array parses, so on failure it still
            // holds the empty list it started with.
            songs = ServerJson.songs(ServerJson.get(params[0]).getJSONArray("songs"));
            return "1";
        } catch (IOException | JSONException e) {
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        callback.onEnd(success, songs);
    }
}
