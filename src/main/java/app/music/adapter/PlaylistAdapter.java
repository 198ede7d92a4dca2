/*
 * Shows the device playlists as searchable tiles, each with a name and a cover image.
 * SongController builds the cover url from an id stored in the playlist. Taps and search changes
 * go to the listener. Unlike the song rows, a tap reports the tile's adapter position, which
 * counts only the rows currently shown.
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

import java.util.ArrayList;

import app.music.item.Playlist;
import app.music.listener.OnItemActionListener;
import app.music.util.SongController;

/**
 * Grid tiles of the local playlists: the name over a cover drawn from the album of the fourth
 * song. A tap reports the tile's position among the tiles shown.
 */
public class PlaylistAdapter extends SearchableAdapter<Playlist> {
    private final OnItemActionListener listener;
    private final SongController songController;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, OnItemActionListener listener,
                           boolean online) {
        super(playlists);
        this.listener = listener;
        // Created once per adapter and reused to build every tile's cover url.
        this.songController = new SongController(context);
    }

    @Override
    protected String nameOf(Playlist playlist) {
        return playlist.getName();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new PlaylistHolder(inflater.inflate(R.layout.row_playlist, parent, false));
    }

    @Override
    protected void bindItem(final RecyclerView.ViewHolder holder, Playlist playlist) {
        PlaylistHolder tile = (PlaylistHolder) holder;
        tile.name.setText(playlist.getName());
        Picasso.get()
                .load(songController.getCoverUrl(Integer.parseInt(playlist.getValues().get(3))))
                .placeholder(R.drawable.placeholder_song)
                .error(R.drawable.placeholder_song)
                .into(tile.cover);
        tile.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured at bind
                // time, so it stays right after rows shift. It can be RecyclerView.NO_POSITION
                // while the row is being removed.
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    protected void onFiltered() {
        listener.onDataChanged();
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView cover;

        PlaylistHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_playlist_name);
            cover = view.findViewById(R.id.iv_playlist_cover);
        }
    }
}
