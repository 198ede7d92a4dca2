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

import app.music.item.Song;
import app.music.listener.OnItemActionListener;
import app.music.util.SongController;

/**
 * Rows of device songs: album art, title, artist and duration. Shows the list it was given unless
 * a title filter is on; a tap reports the song's index in the given list, filtered or not. The
 * type names the screen the list belongs to; the rows look the same on every screen.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final ArrayList<Song> songs;
    private final OnItemActionListener listener;
    private final SongController songController;
    /** The songs matching the filter, or null while no filter is on. */
    private ArrayList<Song> filtered;

    public SongAdapter(Context context, ArrayList<Song> songs, OnItemActionListener listener, String type) {
        this.context = context;
        this.songs = songs;
        this.listener = listener;
        this.songController = new SongController(context);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView art;
        TextView title, artist, duration;

        ViewHolder(View view) {
            super(view);
            art = view.findViewById(R.id.iv_song_art);
            title = view.findViewById(R.id.tv_song_title);
            artist = view.findViewById(R.id.tv_song_artist);
            duration = view.findViewById(R.id.tv_song_duration);
        }
    }

    private ArrayList<Song> shown() {
        return filtered != null ? filtered : songs;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_song, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Song song = shown().get(position);
        holder.title.setText(song.getTitle());
        holder.artist.setText(song.getArtist());
        holder.duration.setText(song.getDuration());
        Picasso.get()
                .load(songController.getCoverUrl(Integer.parseInt(song.getAlbumId())))
                .placeholder(R.drawable.placeholder_song)
                .error(R.drawable.placeholder_song)
                .into(holder.art);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(songs.indexOf(shown().get(holder.getAdapterPosition())));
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
                ArrayList<Song> matches = new ArrayList<>();
                for (Song song : songs) {
                    if (song.getTitle().toLowerCase().contains(text)) {
                        matches.add(song);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (ArrayList<Song>) results.values;
                notifyDataSetChanged();
                listener.onDataChanged();
            }
        };
    }
}
