/*
 * Searches songs online for PlayerState.searchText and shows the results in a paged list that
 * fetches the next page when scrolled to its end. Submitting a new query resets paging and empties
 * the list before loading again. loadSongs runs a SongFetchTask against PlayerState.searchUrl with
 * the text and page number, and its callbacks update the shared songs list, page counter and the
 * isLoading, loadingMore and noMoreData flags. showSongs creates the adapter for a first page and
 * only refreshes it afterwards. No results, no network or a server error replace the list with an
 * error layout carrying a retry button.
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
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.MainActivity;
import com.SolriTor.Music.Offline.MusicEsan.PlayerService;
import com.SolriTor.Music.Offline.MusicEsan.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.music.adapter.FavoriteSongAdapter;
import app.music.asynctasks.SongFetchTask;
import app.music.listener.OnItemActionListener;
import app.music.listener.SongListCallback;
import app.music.item.AlbumItem;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.EndlessScrollListener;
import app.music.util.PlayerState;
import app.music.util.SongController;

public class OnlineSearchFragment extends Fragment {

    /**
     * Compared against the three error strings by updateEmptyView to pick the layout, so it must
     * be one of them whenever the list is empty.
     */
    String errorMessage;
    FrameLayout emptyContainer;
    CircularProgressBar progressBar;

    SongController songController;
    RecyclerView recyclerView;
    FavoriteSongAdapter adapter;
    ArrayList<Song> songs;
    /**
     * Next page to request; reset to 1 by each new query and advanced only after a successful
     * non-empty page.
     */
    int page = 1;
    /**
     * Set once a page comes back empty, which stops further scroll-triggered loads until a new
     * query.
     */
    Boolean noMoreData = false;
    /**
     * True once a scroll-triggered load has run; showSongs then refreshes the existing adapter,
     * and only a new query sets it back to false.
     */
    Boolean loadingMore = false;
    /**
     * Guards against overlapping fetches from repeated scroll callbacks; cleared in onEnd while the
     * fragment is still attached, and at once when there is no network.
     */
    Boolean isLoading = false;

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered before super.onStop(), so sticky events are only delivered
        // while the fragment is in this phase.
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
            // Without a network the query is not applied and the current results stay on screen.
            if (songController.isNetworkAvailable()) {
                // Resetting all three makes the new query start at page 1 with a fresh adapter and
                // re-enables scroll loading.
                page = 1;
                loadingMore = false;
                noMoreData = false;
                // The text is appended directly into the request URL, so it is encoded; a space
                // becomes %20.
                PlayerState.searchText = Uri.encode(query);
                // Emptying the list and notifying removes the old results at once, and lets the
                // fetch's onStart show the progress bar.
                songs.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadSongs();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            }
            // Returning true marks the submit as handled, so the SearchView does not run its own
            // default action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Returning false leaves suggestion handling to the SearchView while typing.
            return false;
        }
    };
    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // The search box collapses into the toolbar icon and is shown only if there is room.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_song_by_cat, container, false);

        // Built without a click callback; row taps are handled by the adapter listener in
        // showSongs.
        songController = new SongController(getActivity());

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(PlayerState.searchText);

        songs = new ArrayList<>();
        emptyContainer = v.findViewById(R.id.fl_empty);
        progressBar = v.findViewById(R.id.pb_song_by_cat);
        recyclerView = v.findViewById(R.id.rv_song_by_cat);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount, int offset) {
                // Both guards are needed: without isLoading, repeated scroll callbacks would start
                // overlapping fetches for the same page.
                if (!noMoreData && !isLoading) {
                    isLoading = true;
                    // A zero delay still moves the load to a later pass of the main thread's
                    // message queue, outside this scroll callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadSongs();
                        }
                    }, 0);
                }
            }
        });

        loadSongs();

        setHasOptionsMenu(true);
        return v;

    }

    /**
     * Requests the current page for the stored search text, or shows the no-internet layout right
     * away.
     */
    private void loadSongs() {

        if (songController.isNetworkAvailable()) {

            new SongFetchTask(new SongListCallback() {
                @Override
                public void onEnd(String status, ArrayList<Song> s) {
                    // The fetch can finish after the fragment is detached; without this check getActivity()
                    // and getString() would be used with no activity.
                    if (getActivity() != null) {
                        // Status "1" is treated as success; anything else shows the server-error
                        // layout and leaves page unchanged for retry.
                        if (status.equals("1")) {
                            if (s.size() == 0) {
                                errorMessage = getString(R.string.err_no_songs_found);
                                // An empty page ends paging for this query; rows already loaded
                                // stay visible.
                                noMoreData = true;
                                updateEmptyView();
                            } else {
                                page++;
                                songs.addAll(s);
                                showSongs();
                            }
                        } else {
                            errorMessage = getString(R.string.err_server);
                            updateEmptyView();
                        }

                        progressBar.setVisibility(View.GONE);
                        // Cleared only while attached, after the list and progress bar have been
                        // updated.
                        isLoading = false;
                    }
                }

                @Override
                public void onStart() {
                    // Only an empty list hides the content behind the progress bar; later pages
                    // load with the existing rows still shown.
                    if (songs.size() == 0) {
                        songs.clear();
                        emptyContainer.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(PlayerState.searchUrl + PlayerState.searchText + "&page=" + page);
        } else {
            // Cleared at once because no fetch starts, so a later scroll can try again.
            isLoading = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyView();
        }

    }

    private void showSongs() {
        if (!loadingMore) {
            adapter = new FavoriteSongAdapter(getActivity(), songs, new OnItemActionListener() {
                @Override
                public void onDataChanged() {
                }

                @Override
                public void onItemClick(int pos) {
                    // Copies the whole result list into PlayerState's play queue, replacing the
                    // old queue, and starts playback at the tapped position.
                    PlayerState.isOnline = true;
                    PlayerState.playQueue.clear();
                    PlayerState.playQueue.addAll(songs);
                    PlayerState.playPos = pos;
                    Intent into = new Intent(getActivity(), PlayerService.class);
                    into.setAction("action.ACTION_PLAY");
                    getActivity().startService(into);
                }
            }, "online");
            recyclerView.setAdapter(adapter);
            updateEmptyView();
        } else {
            // The adapter holds the same songs list, so a full refresh shows the appended page.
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
            // Cleared first so repeated failures or retries do not stack several error layouts.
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
            // Retry reloads the current page for the same search text.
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
