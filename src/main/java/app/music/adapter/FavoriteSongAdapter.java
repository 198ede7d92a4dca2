/*
 * Binds server songs to rows of title, artist, duration and picture, with searching and loading
 * rows coming from the base adapter. The picture comes from image(), which a subclass can override
 * to load from elsewhere while keeping the same rows. Taps and search changes go to one
 * OnItemActionListener: onItemClick gets an index, and onDataChanged is called after each search
 * text is published.
 */
package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import app.music.item.Song;
import app.music.listener.OnItemActionListener;

/**
 * Rows of server songs (title, artist, duration, image); a null song is the loading row. A tap
 * gives the listener the song's index in the full list, also while a search filters the rows.
 */
public class FavoriteSongAdapter extends SearchableAdapter<Song> {
    private final OnItemActionListener listener;

    public FavoriteSongAdapter(Context context, ArrayList<Song> songs, OnItemActionListener listener, String type) {
        super(songs);
        this.listener = listener;
    }

    @Override
    protected String nameOf(Song song) {
        return song.getTitle();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new SongHolder(inflater.inflate(R.layout.row_song, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, final Song song) {
        SongHolder row = (SongHolder) holder;
        row.title.setText(song.getTitle());
        row.artist.setText(song.getArtist());
        row.duration.setText(song.getDuration());
        image(song)
                .placeholder(R.drawable.placeholder_song)
                .error(R.drawable.placeholder_song)
                .into(row.image);
        // A new listener is set on every bind, replacing the one a recycled row held for its
        // previous song.
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // indexOf searches the full list, not the filtered rows. If search text "lo"
                // leaves only the third song on screen, tapping it reports 2. If the same song
                // object appears twice, the first index is reported.
                listener.onItemClick(items.indexOf(song));
            }
        });
    }

    /** The song's picture: a server song's image url. */
    protected RequestCreator image(Song song) {
        return Picasso.get().load(song.getImageUrl());
    }

    @Override
    protected void onFiltered() {
        // Lets the owner react once the new search text is in place and the rows have been
        // refreshed.
        listener.onDataChanged();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, artist, duration;

        SongHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_song_art);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            duration = view.findViewById(R.id.tv_song_duration);
        }
    }
}
