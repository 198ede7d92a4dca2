/*
 * Shows a paged list of songs fetched from PlayerState.songsUrl with the page number appended,
 * loading the next page when the list is scrolled to its end and swapping in an error layout when
 * a fetch fails or returns nothing. onCreateView wires the list and starts the first load.
 * loadSongs runs a SongFetchTask whose onStart and onEnd callbacks update the shared songs list,
 * the page counter and the isLoading, loadingMore and noMoreData flags. showSongs builds the
 * adapter for the first page and only refreshes it for later pages. Submitting a search hides this
 * list and adds OnlineSearchFragment on the back stack.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import androidx.fragment.app.FragmentTransaction;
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
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.listener.SongListCallback;
import app.music.item.AlbumItem;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.EndlessScrollListener;
import app.music.util.PlayerState;
import app.music.util.SongController;

public class CategorySongsFragment2 extends Fragment {

    /**
     * Last error text; updateEmptyView chooses its error layout by comparing this against the
     * three error strings, so it must hold one of them whenever the list is shown empty.
     */
    String errorMessage;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;

    SongController songController;
    RecyclerView recyclerView;
    FavoriteSongAdapter adapter;
    ArrayList<Song> songs;
    /**
     * Next page to request, starting at 1; it advances only after a successful non-empty page, so
     * a failed request is retried with the same number.
     */
    int page = 1;
    /**
     * Set when a page comes back empty; nothing in this class resets it, so scroll-triggered loads
     * stop for the rest of the fragment's life.
     */
    Boolean noMoreData = false;
    /**
     * Set on the first scroll-triggered load and never cleared here; after that, loadSongs removes
     * a trailing placeholder row and showSongs refreshes the existing adapter instead of making a
     * new one.
     */
    Boolean loadingMore = false;
    /**
     * Blocks a second scroll-triggered load while one is pending; cleared in onEnd while attached,
     * or at once when there is no network.
     */
    Boolean isLoading = false;

    @Override
    public void onStart() {
        super.onStart();
        // EventBus delivers pending sticky events on register, so an event posted while stopped
        // still reaches onEquilizerChange on the next start.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {

            // Stored encoded because OnlineSearchFragment appends it straight into its request
            // URL.
            PlayerState.searchText = Uri.encode(query);

            OnlineSearchFragment searchFragment = new OnlineSearchFragment();

            FragmentTransaction mFragmentTransaction = getParentFragmentManager().beginTransaction();
            // This list is hidden, not removed, so back
            // navigation can show it again.
            mFragmentTransaction.hide(CategorySongsFragment2.this);
            mFragmentTransaction.add(R.id.fragment, searchFragment, getString(R.string.search));
            mFragmentTransaction.addToBackStack(getString(R.string.search));
            mFragmentTransaction.commit();

            // Returning false leaves the SearchView free to run its own default submit handling as
            // well.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning true marks each keystroke as handled, so no suggestions are shown while
            // typing.
            return true;
        }
    };
    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops items added by the activity or other fragments, so only the search item is left.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Copies the whole list into PlayerState's play queue so the service can step through it
        // from the tapped position.
        songController = new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int songIndex, String str) {
                PlayerState.isOnline = true;
                // The queue is cleared first so songs from an earlier list are not kept.
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = songIndex;
                Intent into = new Intent(getActivity(), PlayerService.class);
                into.setAction("action.ACTION_PLAY");
                getActivity().startService(into);
            }
        });

        songs = new ArrayList<>();
        emptyContainer = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_song_by_cat);
        recyclerView = v.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // onLoadMore fires as the list nears its end; its two arguments are ignored because paging
        // is driven by the page field.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int offset) {
                // Both guards are needed: without isLoading, repeated scroll callbacks would add
                // several placeholder rows and start overlapping fetches.
                if (!noMoreData && !isLoading) {
                    isLoading = true;
                    // temporary null row, removed again when the next page starts loading
                    songs.add(null);
                    // The insert is announced at the null row's own index.
                    adapter.notifyItemInserted(songs.size() - 1);
                    // A zero delay still defers the load to a later pass of the main thread's
                    // message queue rather than running it inside this scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set just before loading so the fetch's onStart, or the no-network
                            // branch, knows to take out the placeholder.
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        // The first load runs with loadingMore false, so showSongs creates the adapter.
        loadSongs();

        setHasOptionsMenu(true);
        return v;

    }

    /**
     * Fetches the current page, or shows the no-internet layout right away when SongController
     * reports no network.
     */
    private void loadSongs() {

        if (songController.isNetworkAvailable()) {

            new SongFetchTask(new SongListCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> s) {
                    if (getActivity() != null) {
                        // Status "1" is treated as success; any other value shows the server-error
                        // layout, and page stays put.
                        if (status.equals("1")) {
                            if (s.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // An empty page ends paging; if the list already has rows,
                                // updateEmptyView keeps them visible.
                                noMoreData = true;
                                updateEmptyView();
                            } else {
                                // Advanced before appending, so a later retry or scroll asks for
                                // the following page.
                                page++;
                                songs.addAll(s);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        progressBar.setVisibility(View.GONE);
                        // Cleared only while attached; a fetch that ends after detach leaves the
                        // flag set.
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    if (loadingMore) {
                        // After the removal, the placeholder's old index equals songs.size(): with
                        // 20 songs plus the null row it removes index 20 and notifies position 20.
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }
                    // With nothing to show yet, the list and error layout are hidden behind the
                    // progress bar until onEnd.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(PlayerState.songsUrl + page);
        } else {
            // Without a request there is no onStart, so the placeholder is taken out here.
            if (loadingMore) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }

    }

    /**
     * Row taps go through SongController.handleItemClick, separate from the callback given to it
     * in onCreateView.
     */
    private void showSongs() {
        if (!loadingMore) {
            adapter = new FavoriteSongAdapter(getActivity(), songs, new OnItemActionListener() {
                @Override
                public void onDataChanged() {
                }

                @Override
                public void onItemClick(int pos) {
                    songController.handleItemClick(pos, "");
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            // Later pages reuse the adapter, which already holds the same songs list, so a full
            // refresh picks up the appended rows.
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AppEventBus.getInstance().removeStickyEvent(event);
    }

    public void updateEmptyView() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyContainer.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            // Cleared first so repeated errors or retries do not stack several error layouts.
            emptyContainer.removeAllViews();
            View view = null;

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                view = inflater.inflate(R.layout.layout_err_nodata, null);

            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                view = inflater.inflate(R.layout.layout_err_server, null);
            }

            ((TextView) view.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
            // Retry reloads the same page number, since page only advances after success.
            view.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadSongs();
                }
            });
            emptyContainer.addView(view);
        }
    }


}
