/*
 * Shows categories as image-and-name tiles on top of the searchable base, which turns null entries
 * into loading rows and filters by name. The owner calls showEndOfList once paging runs out. That
 * flips the base's endOfList flag, which every loading row reads when it is bound.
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

import app.music.item.CategoryItem;

/**
 * Category tiles (image and name); a null category is the loading row.
 */
public class CategoryAdapter extends SearchableAdapter<CategoryItem> {

    public CategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        super(categories);
    }

    /**
     * There are no more pages: a loading row stops spinning and says the list has ended.
     */
    public void showEndOfList() {
        // Nothing in this class clears the flag, so the adapter stays in the end state from here
        // on.
        endOfList = true;
        // A full refresh is needed because every loading row already on screen must be rebound to
        // swap its spinner for the end text; the item tiles rebind unchanged.
        notifyDataSetChanged();
    }

    @Override
    protected String nameOf(CategoryItem category) {
        return category.getName();
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(LayoutInflater inflater, ViewGroup parent) {
        return new CategoryHolder(inflater.inflate(R.layout.row_category, parent, false));
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, CategoryItem category) {
        CategoryHolder tile = (CategoryHolder) holder;
        tile.name.setText(category.getName());
        // The placeholder shows until the category image has loaded, and also on a recycled tile
        // until the new request completes.
        Picasso.get()
                .load(category.getImage())
                .placeholder(R.drawable.placeholder_song)
                .into(tile.image);
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        CategoryHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_category);
            name = view.findViewById(R.id.tv_category_name);
        }
    }
}
