package app.music.asynctasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import app.music.item.Song;

/**
 * What the server tasks share: reading an answer of the server and turning its songs into Songs.
 */
class ServerJson {

    /**
     * The JSON object the url answers with; an answer other than HTTP 200 is an IOException.
     */
    static JSONObject get(String url) throws IOException, JSONException {
        // Blocks on the network, so it may only be called from a background thread; the tasks call
        // it from doInBackground.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s each for connecting and for reading, so a stalled server fails the task with
        // an IOException instead of hanging it.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            // getResponseCode sends the request. Any final code but 200, 204 included, becomes an
            // IOException, which the tasks report as "0".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            StringBuilder body = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
            reader.close();
            // The body must be a JSON object; a top-level array throws JSONException.
            return new JSONObject(body.toString());
        } finally {
            // Runs on every path, including the throw for a non-200 answer.
            connection.disconnect();
        }
    }

    /**
     * Server songs carry no price or offline flags; those are "0" as for device songs.
     */
    static ArrayList<Song> songs(JSONArray array) throws JSONException {
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // Every song needs all ten keys. One missing key fails the whole array, and the
            // caller's task with it.
            songs.add(new Song(o.getString("id"), o.getString("category_id"), o.getString("category_name"),
                    o.getString("artist"), o.getString("url"), o.getString("image"), o.getString("album_id"),
                    o.getString("title"), o.getString("duration"), o.getString("description"), "0", "0", "0", "0"));
        }
        return songs;
    }
}
