// Stand-in for the app's server (not part of the app): a small HTTP server on this machine that
// answers the app's api/... requests from the catalogue data file catalogue.json beside it
// (stubs/data) and serves the placeholder images of stubs/data/images.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the catalogue on the port of the "music.server" setting, the address the app's
 * PlayerState reads. Lists come in pages of PAGE_SIZE; a page past the end is an empty list.
 * Image fields are full URLs on this server.
 */
public class CatalogueServer {
    /**
     * System property holding the running server's stop action. It is shared by every class
     * loader of the JVM (Robolectric may load this class more than once), so the server starts
     * once and any copy of the class can stop it.
     */
    private static final String RUNNING = "music.server.running";
    private static final int PAGE_SIZE = 10;

    private final String address;
    private final JSONObject data;
    private final List<JSONObject> songs, categories, albums, banners, playlists;
    private final Map<String, JSONObject> songsById = new HashMap<>(), categoriesById = new HashMap<>(),
            albumsById = new HashMap<>();

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("Catalogue server stand-in running at " + address());
    }

    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) != null) {
                return;
            }
            try {
                URI uri = URI.create(address());
                HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
                CatalogueServer catalogue = new CatalogueServer(address());
                server.createContext("/", catalogue::handle);
                server.start();
                Runnable stop = () -> server.stop(0);
                System.getProperties().put(RUNNING, stop);
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("catalogue server did not start", e);
            }
        }
    }

    public static void stop() {
        synchronized (System.getProperties()) {
            Object stop = System.getProperties().remove(RUNNING);
            if (stop != null) {
                ((Runnable) stop).run();
            }
        }
    }

    private static String address() {
        String address = System.getProperty("music.server", "http://localhost:8765/");
        return address.endsWith("/") ? address : address + "/";
    }

    private CatalogueServer(String address) throws IOException, JSONException {
        this.address = address;
        try (InputStream in = CatalogueServer.class.getResourceAsStream("/catalogue.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        songs = list(data.getJSONArray("songs"));
        categories = list(data.getJSONArray("categories"));
        albums = list(data.getJSONArray("albums"));
        banners = list(data.getJSONArray("banners"));
        playlists = list(data.getJSONArray("playlists"));
        for (JSONObject song : songs) {
            songsById.put(song.getString("id"), song);
        }
        for (JSONObject category : categories) {
            categoriesById.put(category.getString("id"), category);
        }
        for (JSONObject album : albums) {
            albumsById.put(album.getString("id"), album);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("/images/")) {
                type = "image/png";
                body = image(path.substring("/images/".length()));
            } else {
                JSONObject answer = answer(path, query(exchange.getRequestURI().getRawQuery()));
                body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("no such thing: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException | JSONException e) {
            // A missing or bad page number or id.
            status = 400;
            type = "text/plain; charset=utf-8";
            body = ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON answer of an api path, or null for an unknown path. */
    private JSONObject answer(String path, Map<String, String> query) throws JSONException {
        switch (path) {
            case "/api/home":
                return home();
            case "/api/songs":
                return new JSONObject().put("songs", songPage(songs, query));
            case "/api/latest":
                return new JSONObject().put("songs", songPage(newestFirst(), query));
            case "/api/search":
                String text = param(query, "text").trim().toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject song : songs) {
                    if (song.getString("title").toLowerCase(Locale.ROOT).contains(text)
                            || song.getString("artist").toLowerCase(Locale.ROOT).contains(text)) {
                        found.add(song);
                    }
                }
                return new JSONObject().put("songs", songPage(found, query));
            case "/api/categories":
                JSONArray categoryPage = new JSONArray();
                for (JSONObject category : page(categories, query)) {
                    categoryPage.put(category(category));
                }
                return new JSONObject().put("categories", categoryPage);
            case "/api/albums":
                JSONArray albumPage = new JSONArray();
                for (JSONObject album : page(albums, query)) {
                    albumPage.put(album(album));
                }
                return new JSONObject().put("albums", albumPage);
            case "/api/category_songs":
                return new JSONObject().put("songs", songPage(songsWith("category", param(query, "id")), query));
            case "/api/album_songs":
                return new JSONObject().put("songs", songPage(songsWith("album", param(query, "id")), query));
            case "/api/playlist_songs":
                List<JSONObject> listed = new ArrayList<>();
                for (JSONObject playlist : playlists) {
                    if (playlist.getString("id").equals(param(query, "id"))) {
                        listed = songsOf(playlist);
                    }
                }
                // An unknown playlist has no songs.
                return new JSONObject().put("songs", songPage(listed, query));
            case "/api/about":
                return data.getJSONObject("about");
            default:
                return null;
        }
    }

    /**
     * Banners with their songs, the first page of albums, the artists, the newest songs and the
     * playlists.
     */
    private JSONObject home() throws JSONException {
        JSONArray bannerList = new JSONArray();
        for (JSONObject banner : banners) {
            JSONArray bannerSongs = new JSONArray();
            for (JSONObject song : songsOf(banner)) {
                bannerSongs.put(song(song));
            }
            bannerList.put(new JSONObject().put("id", banner.getString("id")).put("name", banner.getString("name"))
                    .put("image", imageUrl(banner)).put("songs", bannerSongs));
        }
        JSONArray albumList = new JSONArray();
        for (JSONObject album : albums.subList(0, Math.min(PAGE_SIZE, albums.size()))) {
            albumList.put(album(album));
        }
        // Each artist once, in the order of the songs, with the image of the first song's album.
        JSONArray artistList = new JSONArray();
        List<String> artistNames = new ArrayList<>();
        for (JSONObject song : songs) {
            String name = song.getString("artist");
            if (!artistNames.contains(name)) {
                artistNames.add(name);
                String image = imageUrl(albumsById.get(song.getString("album")));
                artistList.put(new JSONObject().put("id", String.valueOf(artistNames.size())).put("name", name)
                        .put("image", image).put("thumb", image));
            }
        }
        JSONArray playlistList = new JSONArray();
        for (JSONObject playlist : playlists) {
            playlistList.put(new JSONObject().put("id", playlist.getString("id"))
                    .put("name", playlist.getString("name")).put("image", imageUrl(playlist)));
        }
        return new JSONObject().put("banners", bannerList).put("albums", albumList).put("artists", artistList)
                .put("songs", songPage(newestFirst(), Collections.singletonMap("page", "1"))).put("playlists", playlistList);
    }

    private JSONObject song(JSONObject song) throws JSONException {
        JSONObject category = categoriesById.get(song.getString("category"));
        JSONObject album = albumsById.get(song.getString("album"));
        return new JSONObject()
                .put("id", song.getString("id"))
                .put("title", song.getString("title"))
                .put("artist", song.getString("artist"))
                .put("url", address + "media/" + song.getString("id") + ".mp3")
                .put("image", imageUrl(album))
                .put("duration", song.getString("duration"))
                .put("category_id", category.getString("id"))
                .put("category_name", category.getString("name"))
                .put("album_id", album.getString("id"))
                .put("description", "Album - " + album.getString("name") + "</br>Category - "
                        + category.getString("name"));
    }

    private JSONObject category(JSONObject category) throws JSONException {
        return new JSONObject().put("id", category.getString("id")).put("name", category.getString("name"))
                .put("image", imageUrl(category));
    }

    private JSONObject album(JSONObject album) throws JSONException {
        return new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"))
                .put("artist", album.getString("artist")).put("image", imageUrl(album))
                .put("thumb", imageUrl(album));
    }

    private String imageUrl(JSONObject item) throws JSONException {
        return address + "images/" + item.getString("image");
    }

    /** The songs by the date they were added, newest first. */
    private List<JSONObject> newestFirst() {
        List<JSONObject> result = new ArrayList<>(songs);
        result.sort((a, b) -> b.optString("added").compareTo(a.optString("added")));
        return result;
    }

    private List<JSONObject> songsWith(String key, String id) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject song : songs) {
            if (song.getString(key).equals(id)) {
                result.add(song);
            }
        }
        return result;
    }

    /** The songs a banner or playlist names, in its order. */
    private List<JSONObject> songsOf(JSONObject holder) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray ids = holder.getJSONArray("songs");
        for (int i = 0; i < ids.length(); i++) {
            result.add(songsById.get(ids.getString(i)));
        }
        return result;
    }

    private JSONArray songPage(List<JSONObject> list, Map<String, String> query) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject song : page(list, query)) {
            result.put(song(song));
        }
        return result;
    }

    private static List<JSONObject> page(List<JSONObject> list, Map<String, String> query) {
        int page = Integer.parseInt(param(query, "page"));
        if (page < 1) {
            throw new IllegalArgumentException("page " + page);
        }
        int from = Math.min((page - 1) * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private static String param(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    /** The GET parameters, decoded (the app sends a space of the search text as %20). */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return result;
    }

    /** A placeholder PNG of stubs/data/images, or null when there is none of that name. */
    private static byte[] image(String name) throws IOException {
        if (!name.matches("[A-Za-z0-9_-]+\\.png")) {
            return null;
        }
        try (InputStream in = CatalogueServer.class.getResourceAsStream("/images/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getJSONObject(i));
        }
        return result;
    }
}
