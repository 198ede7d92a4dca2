/*
 * Album-load listener: onStart, and onEnd with a success string and albums.
 */
package app.music.listener;

import java.util.ArrayList;

import app.music.item.AlbumItem;

public interface AlbumsCallback {
    void onStart();

    void onEnd(String success, ArrayList<AlbumItem> albums);
}
