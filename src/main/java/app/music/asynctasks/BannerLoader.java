/*
 * Fetches the whole home screen in one request and parses it in order into banners with their
 * songs, albums, artists, songs and playlists. A failure anywhere stops the rest and reports "0".
 * On success, the playlists go to onPlaylists first, then the other four lists go to onEnd with
 * "1". onStart runs before the request.
 */
package app.music.asynctasks;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import app.music.item.AlbumItem;
import app.music.item.Artist;
import app.music.item.Banner;
import app.music.item.PlaylistItem;
import app.music.item.Song;
import app.music.listener.BannerLoadCallback;

/**
 * Fetches the home screen: banners with their songs, albums, artists, songs and the server's
 * playlists.
 */
public class BannerLoader extends AsyncTask<String, String, String> {
    private final BannerLoadCallback callback;
    private final ArrayList<Banner> banners = new ArrayList<>();
    private final ArrayList<AlbumItem> albums = new ArrayList<>();
    private final ArrayList<Artist> artists = new ArrayList<>();
    private final ArrayList<Song> songs = new ArrayList<>();
    private final ArrayList<PlaylistItem> playlists = new ArrayList<>();

    public BannerLoader(BannerLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Every key read below must be present; getJSONArray and getString throw JSONException
            // on a missing one, which ends the whole load.
            JSONObject home = ServerJson.get(params[0]);
            JSONArray array = home.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                banners.add(new Banner(o.getString("id"), o.getString("name"), o.getString("image"),
                        ServerJson.songs(o.getJSONArray("songs"))));
            }
            array = home.getJSONArray("albums");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                albums.add(new AlbumItem(o.getString("id"), o.getString("name"), o.getString("image"),
                        o.getString("thumb"), o.getString("artist")));
            }
            array = home.getJSONArray("artists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                artists.add(new Artist(o.getString("id"), o.getString("name"), o.getString("image"),
                        o.getString("thumb")));
            }
            // ServerJson.songs returns a new list, and its songs are copied into this final field.
            songs.addAll(ServerJson.songs(home.getJSONArray("songs")));
            array = home.getJSONArray("playlists");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                playlists.add(new PlaylistItem(o.getString("id"), o.getString("name"), o.getString("image")));
            }
            return "1";
        } catch (IOException | JSONException e) {
            // Entries parsed before the failure are dropped, so onEnd receives empty lists with
            // "0". The playlists reach the callback only on success.
            banners.clear();
            albums.clear();
            artists.clear();
            songs.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String success) {
        if (success.equals("1")) {
            // Runs before onEnd, so the receiver already has the playlists when the other lists
            // arrive.
            callback.onPlaylists(playlists);
        }
        callback.onEnd(success, banners, albums, artists, songs);
    }
}
