/*
 * Immutable, serializable record of fourteen string fields, filled by one constructor and read
 * through getters; FavoriteStore writes it out and rebuilds it column by column in constructor
 * order.
 */
package app.music.item;

import java.io.Serializable;

/**
 * One song, from the server (url is the stream, image an image path) or from the device (url is
 * the file path, image the album id that the album art is looked up by).
 */
public class Song implements Serializable {
    private final String id, categoryId, categoryName, artist, url, image, albumId, title, duration,
            description, price, isBuy, ownerId, offlineEnable;

    /**
     * Every value is a string, even price, duration and the isBuy and offlineEnable flags;
     * SongController.loadSongs, for example, passes a formatted duration such as "3:05" and "0"
     * for price, isBuy, ownerId and offlineEnable.
     */
    public Song(String id, String categoryId, String categoryName, String artist, String url, String image,
                String albumId, String title, String duration, String description, String price, String isBuy,
                String ownerId, String offlineEnable) {
        this.id = id;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.artist = artist;
        this.url = url;
        this.image = image;
        this.albumId = albumId;
        this.title = title;
        this.duration = duration;
        this.description = description;
        this.price = price;
        this.isBuy = isBuy;
        this.ownerId = ownerId;
        this.offlineEnable = offlineEnable;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getArtist() {
        return artist;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The getter's name differs from its field: it returns image, which for device songs holds the
     * album id and not a url.
     */
    public String getImageUrl() {
        return image;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getIsBuy() {
        return isBuy;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOfflineEnable() {
        return offlineEnable;
    }
}
