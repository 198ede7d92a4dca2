package app.music.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Base of the list adapters. It shows the list the screen passed in, which the server screens keep
 * appending pages and null loading rows to; while a search text is set, only the items whose name
 * contains it (and the loading rows). The rows are read from that list each time, so appended
 * pages show at once, filtered or not.
 */
public abstract class SearchableAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * The two values only need to differ. onBindViewHolder's cast to LoadingHolder relies on every
     * null row getting TYPE_LOADING.
     */
    private static final int TYPE_ITEM = 0, TYPE_LOADING = 1;

    protected final ArrayList<T> items;
    /** Set when the list has no more pages: a loading row then says so instead of spinning. */
    protected boolean endOfList = false;
    /**
     * Already trimmed and lower-cased by the filter; an empty value means no search is set.
     */
    private String query = "";

    protected SearchableAdapter(ArrayList<T> items) {
        this.items = items;
    }

    /** The text the search matches. */
    protected abstract String nameOf(T item);

    protected abstract RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindItem(RecyclerView.ViewHolder holder, T item);

    private List<T> rows() {
        if (query.isEmpty()) {
            // Returns the list itself, so with no search a position is an index into items.
            return items;
        }
        List<T> rows = new ArrayList<>();
        for (T item : items) {
            // Null rows always pass, so the loading row stays under a search. nameOf must not
            // return null for a real item while a search is set. Both sides are lower-cased in the
            // default locale, so the match ignores case.
            if (item == null || nameOf(item).toLowerCase(Locale.getDefault()).contains(query)) {
                rows.add(item);
            }
        }
        return rows;
    }

    public T getItem(int position) {
        return rows().get(position);
    }

    /** A loading row takes the whole width of a grid. */
    public boolean isSpanFull(int position) {
        return getItem(position) == null;
    }

    @Override
    public int getItemCount() {
        return rows().size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == null ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_LOADING) {
            return new LoadingHolder(inflater.inflate(R.layout.row_loading, parent, false));
        }
        return createItemHolder(inflater, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        T item = getItem(position);
        if (item == null) {
            LoadingHolder loading = (LoadingHolder) holder;
            loading.progressBar.setVisibility(endOfList ? View.GONE : View.VISIBLE);
            loading.endText.setVisibility(endOfList ? View.VISIBLE : View.GONE);
        } else {
            bindItem(holder, item);
        }
    }

    /** Called after a search text has been applied. */
    protected void onFiltered() {
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // This runs off the main thread, so it only normalises the text; the rows are
                // worked out later on the main thread from the live list. A null or blank
                // constraint becomes "" and ends the search.
                results.values = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the main thread, the only place query is written.
                query = (String) results.values;
                notifyDataSetChanged();
                onFiltered();
            }
        };
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        final CircularProgressBar progressBar;
        final TextView endText;

        LoadingHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.pb_row_loading);
            endText = view.findViewById(R.id.tv_row_end_of_list);
        }
    }
}
