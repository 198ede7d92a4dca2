package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;

import java.util.ArrayList;

import app.music.item.Artist;

/**
 * Grid tiles of artists: the name under a placeholder picture. Shows the list it was given unless
 * a name filter is on; taps are handled by the list's owner through getItem.
 */
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ViewHolder> implements Filterable {
    private final Context context;
    private final ArrayList<Artist> artists;
    /** The artists matching the filter, or null while no filter is on. */
    private ArrayList<Artist> filtered;

    public ArtistAdapter(Context context, ArrayList<Artist> artists, boolean online) {
        this.context = context;
        this.artists = artists;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_artist_name);
        }
    }

    private ArrayList<Artist> shown() {
        return filtered != null ? filtered : artists;
    }

    public Artist getItem(int position) {
        return shown().get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_artist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(shown().get(position).getName());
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
                ArrayList<Artist> matches = new ArrayList<>();
                for (Artist artist : artists) {
                    if (artist.getName().toLowerCase().contains(text)) {
                        matches.add(artist);
                    }
                }
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filtered = (ArrayList<Artist>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
