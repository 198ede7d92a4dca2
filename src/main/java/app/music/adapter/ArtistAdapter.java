/*
 * Shows artists as name-only tiles inside the searchable base adapter. The base decides between
 * item rows and loading rows, and it filters by the text nameOf returns. The tile's picture comes
 * from the row layout, and taps are handled by the list's owner.
 */
package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;

import java.util.ArrayList;

import app.music.item.Artist;

/**
 * Grid tiles of artists: the name under a placeholder picture. Taps are handled by the list's
 * owner through getItem.
 */
public class ArtistAdapter extends SearchableAdapter<Artist> {

    public ArtistAdapter(Context context, ArrayList<Artist> artists, boolean online) {
        // The base keeps the list by reference, so artists the owner appends show on the next
        // notify without a new adapter.
        super(artists);
    }

    @Override
    protected String nameOf(Artist artist) {
        return artist.getName();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ArtistHolder(inflater.inflate(R.layout.row_artist, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Artist artist) {
        ((ArtistHolder) holder).name.setText(artist.getName());
    }

    static class ArtistHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ArtistHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_artist_name);
        }
    }
}
