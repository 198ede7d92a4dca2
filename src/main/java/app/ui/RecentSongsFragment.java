/*
 * Shows the songs returned by FavoriteStore.loadRecent in a vertical list and plays from the
 * tapped song. onCreateView starts an anonymous task that loads those songs into recentSongs off
 * the main thread, then creates the adapter and chooses between the list and an empty view. A tap
 * goes through SongController to a callback that copies recentSongs into the shared play queue and
 * sends a play action to PlayerService. While started, the fragment listens on AppEventBus for
 * sticky AlbumItem events and refreshes the list.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class RecentSongsFragment extends Fragment {
    RecyclerView recentList;
    FavoriteSongAdapter recentAdapter;
    /**
     * Filled once by the load task and shared by the adapter and the tap callback, so row
     * positions index straight into it.
     */
    ArrayList<Song> recentSongs;

    FrameLayout emptyView;
    FavoriteStore songDb;
    SongController songHelper;

    SearchView searchView;

    public RecentSongsFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop; a sticky event posted while stopped arrives on the
        // next register.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // The adapter stays null until the load task finishes, so typing before then does
            // nothing.
            if (recentAdapter != null && !searchView.isIconified()) {
                recentAdapter.getFilter().filter(newText);
                recentAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_recent_songs, container, false);

        setHasOptionsMenu(true);

        songDb = new FavoriteStore(getContext());

        songHelper = new SongController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int p, String from) {
                // The queue becomes a copy of recentSongs with playPos at the tapped row; this
                // screen sets isOnline to true, while CategorySongsFragment sets it to false.
                PlayerState.isOnline = true;
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(recentSongs);
                PlayerState.playPos = p;
                Intent intent = new Intent(getContext(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getContext().startService(intent);
            }
        });

        recentSongs = new ArrayList<>();
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recentList = (RecyclerView) rootView.findViewById(R.id.rv_recent);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recentList.setLayoutManager(layoutManager);
        recentList.setItemAnimator(new DefaultItemAnimator());
        recentList.setHasFixedSize(true);
        recentList.setNestedScrollingEnabled(false);

        // loadRecent runs on a worker thread; the adapter is created only in onPostExecute, back
        // on the main thread.
        new AsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String... params) {
                recentSongs.addAll(songDb.loadRecent(true));
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                // If the fragment was detached during the load, no adapter is created and the list
                // stays unbound.
                if (getContext() != null) {
                    recentAdapter = new FavoriteSongAdapter(getContext(), recentSongs, new OnItemActionListener() {
                        @Override
                        public void onItemClick(int position) {
                            songHelper.handleItemClick(position, "");
                        }

                        @Override
                        public void onDataChanged() {
                        }
                    }, "online");
                    recentList.setAdapter(recentAdapter);
                    updateEmptyState();
                }
                super.onPostExecute(s);
            }
        }.execute();

        return rootView;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem albumItem) {
        // Null until loading finishes; the sticky event is removed either way.
        if (recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
        // Removing it keeps the same event from being delivered again on the next register.
        AppEventBus.getInstance().removeStickyEvent(albumItem);
    }

    public void updateEmptyState() {
        // Tests the backing list, so an empty loadRecent result shows the no-data layout.
        if (recentSongs.size() > 0) {
            recentList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recentList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removes the earlier layout so repeated calls show one copy.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);

            View btnClear = empty.findViewById(R.id.btn_empty_try);
            // The retry button of the shared no-data layout is hidden.
            btnClear.setVisibility(View.GONE);

            emptyView.addView(empty);
        }
    }
}
