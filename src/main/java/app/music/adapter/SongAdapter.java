package app.music.adapter;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.music.item.Song;
import app.music.listener.OnItemActionListener;
import app.music.util.SongController;

/**
 * Rows of device songs: the rows of server songs, with the album art of the device for picture.
 * The type names the screen the list belongs to; the rows look the same on every screen.
 */
public class SongAdapter extends FavoriteSongAdapter {
    private final SongController songController;

    public SongAdapter(Context context, ArrayList<Song> songs, OnItemActionListener listener, String type) {
        super(context, songs, listener, type);
        this.songController = new SongController(context);
    }

    @Override
    protected RequestCreator image(Song song) {
        // The album id must be a decimal integer, or binding the row throws NumberFormatException.
        // The cover comes from the device whatever the song's image url says.
        return Picasso.get().load(songController.getCoverUrl(Integer.parseInt(song.getAlbumId())));
    }
}
