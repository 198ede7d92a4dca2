/*
 * Binds a list of server playlists to tiles that show the name and load the image with Picasso,
 * with a placeholder while it loads. It has no loading rows, no filter and no tap handling. It
 * reads the list size on each call, so the owner must notify after changing the list.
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

import app.music.item.PlaylistItem;

/**
 * The home screen's tiles of the server's playlists: image and name.
 */
public class ServerPlaylistAdapter extends RecyclerView.Adapter<ServerPlaylistAdapter.PlaylistHolder> {
    private final ArrayList<PlaylistItem> playlists;

    public ServerPlaylistAdapter(Context context, ArrayList<PlaylistItem> playlists) {
        // Kept by reference; the adapter draws whatever the caller's list holds at bind time.
        this.playlists = playlists;
    }

    @Override
    public PlaylistHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_server_playlist, parent, false));
    }

    @Override
    public void onBindViewHolder(PlaylistHolder holder, int position) {
        // Entries must not be null: this adapter has no loading rows, and a null entry would fail
        // on getName.
        PlaylistItem playlist = playlists.get(position);
        holder.name.setText(playlist.getName());
        Picasso.get()
                .load(playlist.getImage())
                .placeholder(R.drawable.placeholder_song)
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    static class PlaylistHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        PlaylistHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_server_playlist);
            name = view.findViewById(R.id.tv_server_playlist_name);
        }
    }
}
