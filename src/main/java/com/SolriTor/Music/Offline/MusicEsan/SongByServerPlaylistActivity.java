/*
 * Shows the songs of a server-side playlist passed in the intent, fetching them page by page and
 * extending the list as the user scrolls. onCreate builds the views and calls fetchPage for the
 * first page. SongFetchTask's onStart removes any loading row and shows the spinner while the list
 * is empty, and onEnd appends the page, advances page and calls setupAdapter, or records an error
 * message for updateEmptyState. EndlessScrollListener appends a null loading row and calls
 * fetchPage again, guarded by isLoading and noMoreSongs. A tapped song goes with the whole list
 * into PlayerState as an online queue for PlayerService, and the header fades as the app bar
 * collapses.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.FavoriteSongAdapter;
import app.music.item.AlbumItem;
import app.music.item.PlaylistItem;
import app.music.item.Song;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.listener.SongListCallback;
import app.music.asynctasks.SongFetchTask;
import app.music.util.AppEventBus;
import app.music.util.EndlessScrollListener;
import app.music.util.PlayerState;
import app.music.util.SongController;

import com.google.android.material.appbar.AppBarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByServerPlaylistActivity extends BaseActivity {

    RecyclerView songList;
    FavoriteSongAdapter adapter;
    ArrayList<Song> songs;

    CircularProgressBar loadingBar;
    FrameLayout emptyLayout;
    SearchView searchView;
    SongController playbackHelper;
    PlaylistItem playlist;
    /**
     * The next page number to request. It starts at 1 and only rises after a page arrives with
     * songs.
     */
    int page = 1;
    /**
     * Set once the server returns an empty page. After that, scrolling requests nothing more.
     */
    Boolean noMoreSongs = false;
    /**
     * Holds one of three string resources, which updateEmptyState compares to choose which error
     * layout to inflate.
     */
    String errorMessage;
    /**
     * True once a loading row has been appended, so onStart or the offline branch removes the last
     * item before results are shown.
     */
    Boolean footerShown = false;
    /**
     * Blocks a second page request while one is running. It is reset in onEnd and in the offline
     * branch.
     */
    Boolean isLoading = false;

    Toolbar toolbar;
    ImageView collapseImage;
    ImageView collapseImage2;
    TextView songCountText;

    @Override
    public void onBackPressed() {

        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        LayoutInflater factory = getLayoutInflater();
        factory.inflate(R.layout.activity_song_by_playlist, contentFrameLayout);

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        getIntent().getStringExtra("type");
        // The playlist item supplies the id for each request and the image for both header views.
        playlist = (PlaylistItem) getIntent().getSerializableExtra("item");

        //Mediaplayer
        playbackHelper = new SongController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int songIndex, String type) {
                // Marks the queue as online, then replaces PlayerState.playQueue with songs and
                // sets playPos to the tapped index before starting the service.
                PlayerState.isOnline = true;
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = songIndex;
                Intent serviceIntent = new Intent(SongByServerPlaylistActivity.this, PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                startService(serviceIntent);
            }
        });

        playbackHelper.applyWindowStyle(getWindow());


        // The shared toolbar is hidden, and this layout's collapsing playlist toolbar becomes the
        // action bar instead.
        mainToolbar.setVisibility(View.GONE);

        toolbar = (Toolbar) findViewById(R.id.toolbar_playlist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();
        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) findViewById(R.id.pb_song_by_playlist);
        // Initialize recycler view
        songList = (RecyclerView) findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        songList.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Nothing is requested once the server has reported an empty page.
                if (noMoreSongs)
                    return;
                if (!isLoading) {
                    isLoading = true;
                    // A null entry is added at the end as the loading row. With 20 songs loaded,
                    // it goes in at index 20.
                    songs.add(null);
                    adapter.notifyItemInserted(songs.size() - 1);
                    // Posting with zero delay runs the fetch on a later pass of the main loop
                    // rather than inside the scroll callback. footerShown is set there just before
                    // fetchPage.
                    new Handler().postDelayed(new Runnable() {

                        public void run() {
                            footerShown = true;
                            fetchPage();
                        }
                    }, 0);
                }

            }
        });

        collapseImage = (ImageView) findViewById(R.id.iv_collapse_playlist);
        collapseImage2 = (ImageView) findViewById(R.id.iv_collapse_playlist2);
        songCountText = (TextView) findViewById(R.id.tv_playlist_no_song);

        // First request: footerShown is still false, so onStart does not touch the adapter, which
        // does not exist yet.
        fetchPage();

        Picasso.get()
                .load(playlist.getImage())
                .into(collapseImage);
        Picasso.get()
                .load(playlist.getImage())
                .into(collapseImage2);

        AppBarLayout collapse = (AppBarLayout) findViewById(R.id.mainappbar);
        collapse.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

                // Alpha is 1 with the bar fully open and 0 when fully collapsed. For example,
                // offset -150 with a scroll range of 300 gives 0.5.
                songCountText.setAlpha(1 - Math.abs(i / (float) appBarLayout.getTotalScrollRange()));
                collapseImage.setAlpha(1 - Math.abs(i / (float) appBarLayout.getTotalScrollRange()));
                collapseImage2.setAlpha(1 - Math.abs(i / (float) appBarLayout.getTotalScrollRange()));

            }
        });

    }

    /**
     * Requests the current page when a network is available. Otherwise it clears the loading state
     * and shows the no-internet message.
     */
    private void fetchPage() {

        if (playbackHelper.isNetworkAvailable()) {
            SongFetchTask songFetchTask = new SongFetchTask(new SongListCallback() {

                @Override
                public void onEnd(String data, ArrayList<Song> songs) {

                    // "1" means success. Any other value is treated as a server error and leaves
                    // page unchanged.
                    if (data.equals("1")) {
                        // An empty page ends paging. With earlier songs present, updateEmptyState
                        // only refreshes the count, but with none it shows the no-songs view.
                        if (songs.size() == 0) {
                            errorMessage = getString(R.string.err_no_songs_found);
                            noMoreSongs = true;
                            updateEmptyState();
                        } else {
                            page++;
                            // The outer field is named explicitly because the callback parameter
                            // songs shadows it.
                            SongByServerPlaylistActivity.this.songs.addAll(songs);
                            setupAdapter();
                        }
                    } else {
                        errorMessage = getString(R.string.err_server);
                        updateEmptyState();
                    }

                    // Hides the spinner and allows the next scroll load, whatever the outcome.
                    loadingBar.setVisibility(View.GONE);
                    isLoading = false;

                }

                @Override
                public void onStart() {
                    if (footerShown) {
                        // Remove loading item
                        songs.remove(songs.size() - 1);
                        adapter.notifyItemRemoved(songs.size());
                    }

                    // With no songs yet, the list and empty view are hidden and the central
                    // spinner is shown.
                    if (songs.size() == 0) {
                        songs.clear();

                        emptyLayout.setVisibility(View.GONE);
                        songList.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                    }

                }

            });

            // The URL is the shared base plus the playlist id and the current page. For playlist
            // 12 on page 2, it ends in 12&page=2.
            songFetchTask.execute(PlayerState.serverPlaylistSongsUrl + playlist.getId() + "&page=" + page);
        } else {
            // Without a request there is no onStart, so the loading row is taken out here.
            if (footerShown) {
                songs.remove(songs.size() - 1);
                adapter.notifyItemRemoved(songs.size());
            }
            isLoading = false;

            // updateEmptyState shows the internet layout only when the list is empty. Otherwise
            // only the count is refreshed.
            errorMessage = getString(R.string.err_internet_not_conn);
            updateEmptyState();

        }

    }

    private void setupAdapter() {
        // Later pages were added to the list the adapter shows, so the list keeps its place and
        // its search filter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyState();
            return;
        }

        // Built once, over the same songs list that later pages are added to, with "online" passed
        // as the adapter's mode string.
        adapter = new FavoriteSongAdapter(this, songs, new OnItemActionListener() {

            @Override
            public void onItemClick(int songPost) {
                playbackHelper.handleItemClick(songPost, "");
            }

            @Override
            public void onDataChanged() {

            }
        }, "online");
        songList.setAdapter(adapter);
        updateEmptyState();
    }

    public void updateEmptyState() {

        // The count text is refreshed on every call, including after errors.
        songCountText.setText(songs.size() + " " + getString(R.string.songs));

        if (this.songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = null;
            // The layout is picked by comparing errorMessage with the three error strings. The
            // chosen layout's message view then shows the text.
            if (errorMessage.equals(getString(R.string.err_no_songs_found))) {
                emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            } else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                emptyView = inflater.inflate(R.layout.layout_err_internet, null);
            } else if (errorMessage.equals(getString(R.string.err_server))) {
                emptyView = inflater.inflate(R.layout.layout_err_server, null);
            }

            TextView emptyMsg = (TextView) emptyView.findViewById(R.id.tv_empty_msg);
            emptyMsg.setText(errorMessage);
            // Retry calls fetchPage again with the current page number.
            emptyView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchPage();
                }
            });
            emptyLayout.addView(emptyView);
        }

    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering waits until the adapter exists and the search view is not iconified.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Redraws the rows when the sticky event arrives, then removes it so it is not delivered
     * again.
     */
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem ev) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        AppEventBus.getInstance().removeStickyEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves like the back key, collapsing the panel or closing
            // the dialog first.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
