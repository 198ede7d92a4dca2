/*
 * Shows an online song list fetched page by page and starts playback of a tapped song.
 * onCreateView resets the list and paging state and requests the first page. SongFetchTask fetches
 * PlayerState.baseUrl with the page number appended and reports through SongListCallback. Its
 * onEnd appends results, advances the page and builds or refreshes the adapter, or else records an
 * error message for the empty view. EndlessScrollListener asks for further pages with reloading
 * set, so later results only notify the existing adapter, and between onStart and onStop the
 * fragment also takes AlbumItem events from the app event bus to refresh the list.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import app.music.asynctasks.SongFetchTask;
import app.music.item.AlbumItem;
import app.music.item.Song;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.listener.SongListCallback;
import app.music.util.AppEventBus;
import app.music.util.EndlessScrollListener;
import app.music.util.PlayerState;
import app.music.util.SongController;

public class LatestFragment
        extends Fragment {

    RecyclerView songList;
    FrameLayout emptyView;
    CircularProgressBar progressBar;

    SongController songController;

    ArrayList<Song> songs;
    FavoriteSongAdapter adapter;

    SearchView searchView;
    int page = 1;
    /**
     * Once set, no further pages are requested until the view, and with it the list, is created
     * again.
     */
    Boolean endReached = false;
    /**
     * Stays false until the first scroll-triggered load, and while it is false setupAdapter
     * creates a new adapter instead of notifying the current one.
     */
    Boolean reloading = false;
    /**
     * Guards against overlapping fetches; it is cleared in the fetch callback while the host is
     * attached, and at once when there is no network.
     */
    Boolean loading = false;

    /**
     * Holds one of three error strings, and updateSongsEmptyState picks its layout by comparing
     * against them.
     */
    String errorMessage;

    public LatestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any existing items with the search menu, and the query listener is attached
        // again each time the menu is built.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering is skipped while the search view reports isIconified(), and before the first page
            // has created the adapter.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_latest, container, false);
        setHasOptionsMenu(true);

        // Playback copies the whole current list into the shared play queue, marks the source as
        // online and points playPos at the tapped index, then tells PlayerService to play.
        songController = new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String viewId) {

                PlayerState.isOnline = true;
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = position;

                Intent i = new Intent(getActivity(), PlayerService.class);
                i.setAction("action.ACTION_PLAY");
                getActivity().startService(i);
            }
        });

        songs = new ArrayList<>();
        // A new view starts a new list, so paging starts over and the first page builds its
        // adapter.
        page = 1;
        endReached = false;
        reloading = false;
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_latest);
        songList = (RecyclerView) view.findViewById(R.id.rv_latest);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        songList.setLayoutManager(linearLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        songList.setNestedScrollingEnabled(false);

        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);

        // The page argument from the listener is not used, because loadSongs reads this fragment's
        // own page field.
        songList.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // loading is set here before the deferred call, so any scroll callbacks that
                // arrive in between are ignored.
                if (!endReached && !loading) {
                    loading = true;
                    // The load is posted to the main looper with zero delay instead of running
                    // inside the scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reloading = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();
        return view;
    }

    /**
     * Requests only the current page, and the callback decides whether paging goes on. For
     * example, the first call fetches baseUrl followed by 1. A non-empty result raises page to 2,
     * an empty one sets endReached, and a failed status leaves page unchanged, so a retry asks for
     * the same page again.
     */
    private void loadSongs() {
        if (songController.isNetworkAvailable()) {

            SongFetchTask songFetchTask = new SongFetchTask(new SongListCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> searchResults) {

                    // Nothing, including the progress bar, is touched once getActivity() is null,
                    // because getString and the views need an attached host.
                    if (getActivity() != null) {

                        // Status "1" means success, and any other value is shown as a server
                        // error.
                        if (status.equals("1")) {
                            if (searchResults.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                endReached = true;
                                updateSongsEmptyState();
                            } else {
                                page += 1;
                                songs.addAll(searchResults);
                                setupAdapter();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateSongsEmptyState();
                        }

                        progressBar.setVisibility(View.GONE);
                        loading = false;
                    }
                }

                @Override
                public void onStart() {
                    // The spinner replaces the list only while it is still empty; later pages load
                    // under the visible list.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyView.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            songFetchTask.execute(PlayerState.baseUrl+page);
        } else {
            loading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateSongsEmptyState();
        }
    }

    private void setupAdapter() {
        // Before any scroll-triggered load this builds a fresh adapter on songs. After that, songs
        // has grown in place and the adapter is only notified.
        if (!reloading) {
            adapter = new FavoriteSongAdapter(getActivity(), songs, new OnItemActionListener() {
                @Override
                public void onDataChanged() {
                }

                @Override
                public void onItemClick(int option) {
                    songController.handleItemClick(option, "");
                }
            }, "online");
            songList.setAdapter(adapter);
            updateSongsEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the fragment is started, so sticky events posted in the
        // meantime are delivered at the next onStart.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Any AlbumItem posted on the bus just redraws the list on the main thread. The sticky copy is
     * then removed so it is not delivered again at the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem albumItem) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AppEventBus.getInstance().removeStickyEvent(albumItem);
    }

    public void updateSongsEmptyState() {
        if(songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Cleared so that each call shows a single error layout.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext()
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = null;

            // The layout is chosen by matching errorMessage against the no-data, no-connection and
            // server error strings.
            if(errorMessage.equals(getString(R.string.err_no_songs_found))) {
                layout = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if(errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                layout = inflater.inflate(R.layout.layout_err_internet, null);
            } else if(errorMessage.equals(getString(R.string.err_server))) {
                layout = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView tvMsg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(errorMessage);
            // Retry calls loadSongs again with the current page.
            layout.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });

            emptyView.addView(layout);
        }
    }
}
