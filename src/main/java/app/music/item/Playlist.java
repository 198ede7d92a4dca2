package app.music.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A playlist of the local store. values holds the album ids of its songs (at least four, "0" where
 * there is none), which its cover is drawn from. An empty one is posted when the queue changes or
 * has played to its end.
 */
public class Playlist implements Serializable {
    private final String id, name;
    private final ArrayList<String> values;

    public Playlist(String id, String name, ArrayList<String> values) {
        this.id = id;
        this.name = name;
        // Kept as passed, not copied; FavoriteStore.loadPlaylists has already padded it with "0"
        // to four entries.
        this.values = values;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getValues() {
        return values;
    }
}
