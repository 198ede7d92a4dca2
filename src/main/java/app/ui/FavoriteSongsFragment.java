/*
 * Lists the saved favorite songs, lets the search box filter them, and starts playback when a row
 * is tapped. onCreateView loads the list from FavoriteStore, builds the adapter and chooses
 * between the list and the empty view. A row tap goes through SongController.handleItemClick to
 * the ItemClickCallback, which puts the favorites into PlayerState's shared queue and position and
 * starts PlayerService with the play action. While the fragment is started, sticky AlbumItem
 * events from AppEventBus only redraw the rows.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.PlayerService;
import com.SolriTor.Music.Offline.MusicEsan.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.music.adapter.FavoriteSongAdapter;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.item.AlbumItem;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;
import app.music.util.SongController;

/**
 * Shows songs from FavoriteStore, read once synchronously in onCreateView; favorites added later appear only
 * when the view is recreated.
 */
public class FavoriteSongsFragment extends Fragment {
    RecyclerView recyclerView;
    ArrayList<Song> favorites;
    FavoriteSongAdapter favoriteAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    FavoriteStore favoriteStore;
    SongController playbackController;
    /**
     * Set in onCreateOptionsMenu and read by queryListener, which can only fire once the menu and
     * its search view exist.
     */
    SearchView searchView;

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop; unregistering before super.onStop keeps sticky events
        // from reaching a stopped fragment.
        AppEventBus.getInstance().register(this);

    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves the search item as the only entry in the menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show as action if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // The cast depends on the search item's action view being an androidx SearchView.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            if (favoriteAdapter != null) {
                // The adapter is set in onCreateView before the menu exists, so the null check only guards
                // against menu calls without a view. Filtering is skipped while the SearchView
                // reports isIconified() true.
                if (!searchView.isIconified()) {
                    favoriteAdapter.getFilter().filter(newText);
                    favoriteAdapter.notifyDataSetChanged();
                }
            }
            // Returning true marks the text change as handled here.
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves a submit to the SearchView's default handling; the list is
            // already filtered as the user types.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        favoriteStore = new FavoriteStore(getActivity());
        // Called back by SongController.handleItemClick; the type argument is not used here.
        playbackController =new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // PlayerState is static and shared, so the order matters: flag, then replace the
                // queue, then set playPos as an index into it, then start the service that reads
                // them.
                PlayerState.isOnline = true;
                PlayerState.playQueue.clear();
                // addAll copies the entries into the queue, so later changes to favorites do not
                // reorder it.
                PlayerState.playQueue.addAll(favorites);
                PlayerState.playPos = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        favorites = new ArrayList<>();
        // Synchronous read, so there is no loading phase and the progress bar below is hidden at
        // once.
        favorites.addAll(favoriteStore.getFavoriteSongs());
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
        // size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        favoriteAdapter = new FavoriteSongAdapter(getActivity(), favorites, new OnItemActionListener() {

            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                // The empty type is passed on to the callback above, which ignores it.
                playbackController.handleItemClick(position, "");
            }

        }, "fav");
        recyclerView.setAdapter(favoriteAdapter);

        // Decided once, from the list as loaded; filtering later does not switch to the empty
        // view.
        if (favorites.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Clears anything the layout placed in fl_empty before the no-data view is added.
            emptyView.removeAllViews();
            LayoutInflater inflater1 = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null root the inflated view's own layout_ attributes are ignored, and
            // FrameLayout supplies default params.
            View noDataView = inflater1.inflate(R.layout.layout_err_nodata, null);
            View btnEmptyTry = noDataView.findViewById(R.id.btn_empty_try);
            // Nothing can be reloaded here, so the retry button is hidden.
            btnEmptyTry.setVisibility(View.GONE);
            emptyView.addView(noDataView);
        }

        // Menu callbacks start only after this, when favoriteAdapter is already set.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sticky: may arrive right on registration; favoriteAdapter is already set by then because onCreateView
     * runs before onStart. Removing the event prevents a second delivery.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem albumItem) {
        // The AlbumItem's content is not read; the event only triggers a redraw of every row.
        favoriteAdapter.notifyDataSetChanged();
        AppEventBus.getInstance().removeStickyEvent(albumItem);
    }
}
