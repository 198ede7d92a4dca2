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

import app.music.item.AlbumItem;

/**
 * Album tiles (image and name) of the server's albums or, when not online, of the device's, whose
 * image is a "file://" path of the album art; a null album is the loading row.
 */
public class AlbumAdapter extends SearchableAdapter<AlbumItem> {
    /**
     * Picks which of the album's pictures bindItem loads, and stays fixed for the adapter's life.
     */
    private final boolean online;

    public AlbumAdapter(Context context, ArrayList<AlbumItem> albums, boolean online) {
        super(albums);
        this.online = online;
    }

    @Override
    protected String nameOf(AlbumItem album) {
        return album.getName();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new AlbumHolder(inflater.inflate(R.layout.row_album, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, AlbumItem album) {
        // Never null here, because the base binds null albums as loading rows. The cast holds
        // because createItemHolder makes every item holder.
        AlbumHolder tile = (AlbumHolder) holder;
        // into() replaces any request still pending for this ImageView, so a recycled tile never
        // ends up with the picture of the album it showed before.
        tile.name.setText(album.getName());
        // The server sends a small thumb for the grid; a device album has only its art.
        Picasso.get()
                .load(online ? album.getThumb() : album.getImage())
                .placeholder(R.drawable.placeholder_song)
                .error(R.drawable.placeholder_song)
                .into(tile.image);
    }

    static class AlbumHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        AlbumHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_album);
            name = view.findViewById(R.id.tv_album_name);
        }
    }
}
