/*
 * Serializable holder whose final fields are set once by the constructor; the songs list keeps the
 * very reference passed in, so changes made through it or through getSongs show in the banner.
 */
package app.music.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A home-screen banner and the songs it opens.
 */
public class Banner implements Serializable {
    private final String id, name, image;
    private final ArrayList<Song> songs;

    public Banner(String id, String name, String image, ArrayList<Song> songs) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.songs = songs;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }
}
