/*
 * Fetches one page of albums off the main thread. The callback gets "1" with the parsed list, or
 * "0" with an empty list when the request or the parsing fails. onStart runs before the request
 * and onEnd after it, both on the main thread.
 */
package app.music.asynctasks;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.music.item.AlbumItem;
import app.music.listener.AlbumsCallback;

/**
 * Fetches one page of server albums ({"albums": [...]}).
 */
public class AlbumsTask extends AsyncTask<String, String, String> {
    private final AlbumsCallback callback;
    private final ArrayList<AlbumItem> albums = new ArrayList<>();

    public AlbumsTask(AlbumsCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONArray array = ServerJson.get(params[0]).getJSONArray("albums");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                albums.add(new AlbumItem(o.getString("id"), o.getString("name"), o.getString("image"),
                        o.getString("thumb"), o.getString("artist")));
            }
            return "1";
        } catch (IOException | JSONException e) {
            // Parsing stops at the first bad entry, and clearing drops the albums already added.
            // If the third album lacks "thumb", the callback gets no albums, not two.
            albums.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        callback.onEnd(success, albums);
    }
}
