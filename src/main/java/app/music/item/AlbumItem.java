package app.music.item;

import java.io.Serializable;

/**
 * An album (server or device). PlayerService also posts one, for the song that starts, as the
 * sticky event that song lists redraw on.
 */
public class AlbumItem implements Serializable {
    /**
     * No serialVersionUID is declared, so changing these fields changes the default one, and
     * copies serialized before then no longer read back.
     */
    private final String id, name, image, thumb, artist;

    public AlbumItem(String id, String name, String image, String thumb, String artist) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
        this.artist = artist;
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

    public String getThumb() {
        return thumb;
    }

    public String getArtist() {
        return artist;
    }
}
