/*
 * Song-list listener: onStart, and onEnd with a success string and songs.
 */
package app.music.listener;

import java.util.ArrayList;

import app.music.item.Song;

public interface SongListCallback {
    void onStart();

    void onEnd(String success, ArrayList<Song> songs);
}
