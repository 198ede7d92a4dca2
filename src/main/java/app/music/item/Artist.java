/*
 * Immutable, serializable value object for an artist: the constructor stores id, name, image and
 * thumb as given, and each getter returns one of them unchanged.
 */
package app.music.item;

import java.io.Serializable;

public class Artist implements Serializable {
    private final String id, name, image, thumb;

    public Artist(String id, String name, String image, String thumb) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.thumb = thumb;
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
}
