/*
 * Lists server songs for one category or album, or the fixed set a banner carries, and plays a
 * tapped one by filling PlayerState's queue and starting PlayerService. For categories and albums,
 * fetchPage asks for one page at a time, and an EndlessScrollListener calls it again near the end
 * of the list while noMoreSongs and isLoading are both false. The fetch's onStart shows a spinner
 * or a trailing null loading row. onEnd removes that row, appends the page and calls
 * updateEmptyState, which shows either the list or an error view chosen by errorMessage. Search
 * filters the adapter, and a sticky AlbumItem event redraws the rows.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.music.adapter.FavoriteSongAdapter;
import app.music.asynctasks.SongFetchTask;
import app.music.item.AlbumItem;
import app.music.item.Song;
import app.music.listener.OnItemActionListener;
import app.music.listener.SongListCallback;
import app.music.util.AppEventBus;
import app.music.util.EndlessScrollListener;
import app.music.util.PlayerState;
import app.music.util.SongController;

/**
 * The server songs of a category or an album, loaded page by page as the list is scrolled, or
 * the songs a home banner carries. Extras: "type" (the categories, albums or banner string),
 * "id", "name", and for a banner "songs".
 */
public class SongByCatActivity extends BaseActivity {
    RecyclerView songList;
    FavoriteSongAdapter adapter;
    ArrayList<Song> songs;
    CircularProgressBar loadingBar;
    FrameLayout emptyLayout;
    SearchView searchView;
    SongController playbackHelper;
    /**
     * updateEmptyState compares errorMessage against string resources to choose the error layout,
     * so it must hold one of those exact strings whenever the list can be empty.
     */
    String type, id, errorMessage;
    /**
     * The next page to ask for; it goes up only after a page came back with songs.
     */
    int page = 1;
    /**
     * noMoreSongs stops further fetches once a page comes back empty, or from the start for a
     * banner; isLoading keeps the scroll listener from starting a second fetch while one is
     * running.
     */
    boolean noMoreSongs = false, isLoading = false;

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded player panel, then closes an open dialog, and only then
        // leaves the screen.
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, (FrameLayout) findViewById(R.id.content_frame));
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");

        playbackHelper = new SongController(this);
        playbackHelper.applyWindowStyle(getWindow());

        // The "name" extra titles the toolbar; "type" and "id" above pick the source and the
        // request parameter.
        mainToolbar.setTitle(getIntent().getStringExtra("name"));
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        songs = new ArrayList<>();
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);
        // One adapter over songs for the whole screen: pages are appended to songs.
        adapter = new FavoriteSongAdapter(this, songs, new OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                // isOnline marks these as server songs for PlayerService and the recent list,
                // where getUrl() is a stream url.
                PlayerState.isOnline = true;
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(songs);
                // A loading row at the end is no song.
                PlayerState.playQueue.remove(null);
                // position counts adapter rows. A loading row is only ever the last row, so
                // removing it does not shift the index of any song before it.
                PlayerState.playPos = position;
                Intent intent = new Intent(SongByCatActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }

            @Override
            public void onDataChanged() {
            }
        }, "online");
        songList.setAdapter(adapter);

        // Banner songs arrive in the intent, so no scroll listener is added and nothing is
        // fetched; noMoreSongs also hides the retry button if the list is empty.
        if (type.equals(getString(R.string.banner))) {
            // A banner brings all its songs along.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("songs"));
            noMoreSongs = true;
            // Set before updateEmptyState so an empty banner shows the no-songs view rather than
            // reading a null message.
            errorMessage = getString(R.string.err_no_songs_found);
            updateEmptyState();
        } else {
            // The listener's own page counter p is not used; the field page decides what is asked
            // for, and a fetch starts only if the last page was not empty and none is in flight.
            songList.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int p, int totalItemsCount) {
                    if (!noMoreSongs && !isLoading) {
                        fetchPage();
                    }
                }
            });
            // The first fetch starts at once; page is 1, so the request url ends in "&page=1".
            fetchPage();
        }
    }

    /**
     * Asks for page number page of the category's or album's songs; with no network it shows the
     * no-connection view instead.
     */
    private void fetchPage() {
        // Without network, isLoading is never set, so the retry button or a later scroll can call
        // this again.
        if (!playbackHelper.isNetworkAvailable()) {
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();
            return;
        }
        isLoading = true;
        // Albums read from albumSongsUrl and every other type from categorySongsUrl; id and page
        // are appended, so id "7" on page 2 ends the request in "7&page=2".
        String url = type.equals(getString(R.string.albums)) ? PlayerState.albumSongsUrl : PlayerState.categorySongsUrl;
        new SongFetchTask(new SongListCallback() {
            @Override
            public void onStart() {
                // The first page, with nothing on screen yet, shows the full-screen spinner; a
                // later one a loading row at the end of the list.
                if (songs.isEmpty()) {
                    emptyLayout.setVisibility(View.GONE);
                    songList.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    // The null is a placeholder that the adapter draws as a loading row; notifying
                    // at size - 1 inserts only that row.
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);
                }
            }

            @Override
            public void onEnd(String success, ArrayList<Song> list) {
                // The placeholder is always the last element, so it is removed by index. The
                // notified position is the new size, which equals the old index: with 20 songs
                // plus the null, size 21 becomes 20 and row 20 is removed.
                if (songs.contains(null)) {
                    songs.remove(songs.size() - 1);
                    adapter.notifyItemRemoved(songs.size());
                }
                // "1" is the task's success flag. Any other value is a server error and leaves
                // page and noMoreSongs as they were, so a retry asks for the same page again.
                if (success.equals("1")) {
                    // An empty page marks the end: noMoreSongs stops the scroll listener and hides
                    // retry. The message is seen only if songs is still empty, that is, if the
                    // very first page was empty.
                    if (list.isEmpty()) {
                        noMoreSongs = true;
                        errorMessage = getString(R.string.err_no_songs_found);
                    } else {
                        page++;
                        songs.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    errorMessage = getString(R.string.err_server);
                }
                // The spinner is hidden whether or not it was shown; isLoading is cleared before
                // updateEmptyState, so a retry tap can fetch again.
                loadingBar.setVisibility(View.GONE);
                isLoading = false;
                updateEmptyState();
            }
        }).execute(url + id + "&page=" + page);
    }

    /**
     * Shows the list, or, while it is empty, the view that errorMessage names, with a retry
     * button while there may be more to load.
     */
    private void updateEmptyState() {
        // With any songs on screen, the error view stays hidden even when the latest fetch failed,
        // so a failed later page leaves the list as it was.
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            return;
        }
        songList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        // Cleared first because every call inflates a fresh error view; without this, the views
        // would stack.
        emptyLayout.removeAllViews();
        int layout = R.layout.layout_err_nodata;
        // Any message other than no-connection or server error falls back to the no-data layout.
        if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
            layout = R.layout.layout_err_internet;
        } else if (errorMessage.equals(getString(R.string.err_server))) {
            layout = R.layout.layout_err_server;
        }
        View emptyView = getLayoutInflater().inflate(layout, emptyLayout, false);
        ((TextView) emptyView.findViewById(R.id.tv_empty_msg)).setText(errorMessage);
        View retry = emptyView.findViewById(R.id.btn_empty_try);
        // Retry is offered unless the end was reached; it calls fetchPage with the unchanged page.
        retry.setVisibility(noMoreSongs ? View.GONE : View.VISIBLE);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchPage();
            }
        });
        emptyLayout.addView(emptyView);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Text changes while the search view is iconified are ignored.
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(query);
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW lets the search item expand into its SearchView and
        // collapse back to an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The song that started may be one of this list: redraw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem event) {
        adapter.notifyDataSetChanged();
        // Removing the sticky event once it is handled keeps it from being delivered again when a
        // subscriber registers later.
        AppEventBus.getInstance().removeStickyEvent(event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
