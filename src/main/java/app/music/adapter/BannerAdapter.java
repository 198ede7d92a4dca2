/*
 * Binds each banner of a list to a row that shows its name and loads its image with Picasso.
 * Unlike the searchable adapters, it has no loading rows and no filter. The count is read from the
 * list on every call, so the owner must notify after changing the list.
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

import app.music.item.Banner;

/**
 * The home screen's banner rows: the banner image with its name on it.
 */
public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerHolder> {
    private final ArrayList<Banner> banners;

    public BannerAdapter(Context context, ArrayList<Banner> banners) {
        // Kept by reference, not copied, so the rows show whatever the caller's list holds at bind
        // time.
        this.banners = banners;
    }

    @Override
    public BannerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(BannerHolder holder, int position) {
        Banner banner = banners.get(position);
        holder.name.setText(banner.getName());
        // Picasso cancels any earlier request on the same ImageView, so a recycled row does not
        // end up with the previous banner's image when that older load finishes.
        Picasso.get()
                .load(banner.getImage())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    static class BannerHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        BannerHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_banner);
            name = view.findViewById(R.id.tv_banner_name);
        }
    }
}
