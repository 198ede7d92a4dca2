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

import java.util.ArrayList;

import app.music.item.Song;
import app.music.listener.OnItemActionListener;
import app.music.util.SongController;

/**
 * Rows of device songs: album art, title, artist and duration. A tap reports the song's index in
 * the given list, filtered or not. The type names the screen the list belongs to; the rows look the
 * same on every screen.
 */
public class SongAdapter extends SearchableAdapter<Song> {
    private final OnItemActionListener listener;
    private final SongController songController;

    public SongAdapter(Context context, ArrayList<Song> songs, OnItemActionListener listener, String type) {
        super(songs);
        this.listener = listener;
        this.songController = new SongController(context);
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
        Picasso.get()
                .load(songController.getCoverUrl(Integer.parseInt(song.getAlbumId())))
                .placeholder(R.drawable.placeholder_song)
                .error(R.drawable.placeholder_song)
                .into(row.art);
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(items.indexOf(song));
            }
        });
    }

    @Override
    protected void onFiltered() {
        listener.onDataChanged();
    }

    static class SongHolder extends RecyclerView.ViewHolder {
        final ImageView art;
        final TextView title, artist, duration;

        SongHolder(View view) {
            super(view);
            art = view.findViewById(R.id.iv_song_art);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            duration = view.findViewById(R.id.tv_song_duration);
        }
    }
}
