package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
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
 * song. Shows the list it was given, which its owner refills in place, unless a name filter is on.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final ArrayList<Playlist> playlists;
    private final OnItemActionListener listener;
    private final SongController songController;
    /** The playlists matching the filter, or null while no filter is on. */
    private ArrayList<Playlist> filtered;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists, OnItemActionListener listener,
                           boolean online) {
        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
        this.songController = new SongController(context);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView cover;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_playlist_name);
            cover = view.findViewById(R.id.iv_playlist_cover);
        }
    }

    private ArrayList<Playlist> shown() {
        return filtered != null ? filtered : playlists;
    }

    public Playlist getItem(int position) {
        return shown().get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Playlist playlist = shown().get(position);
        holder.name.setText(playlist.getName());
        Picasso.get()
                .load(songController.getCoverUrl(Integer.parseInt(playlist.getValues().get(3))))
                .placeholder(R.drawable.placeholder_song)
                .error(R.drawable.placeholder_song)
                .into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown().size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                if (constraint == null || constraint.length() == 0) {
                    return results;
                }
                String text = constraint.toString().toLowerCase();
                ArrayList<Playlist> matches = new ArrayList<>();
                for (Playlist playlist : playlists) {
                    if (playlist.getName().toLowerCase().contains(text)) {
                        matches.add(playlist);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (ArrayList<Playlist>) results.values;
                notifyDataSetChanged();
                listener.onDataChanged();
            }
        };
    }
}
