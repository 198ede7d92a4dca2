/*
 * Shows the songs stored under one of the user's playlists, read through dataManager with true as
 * the online flag, and plays a tapped one from the server. onResume refills the songs list that
 * the adapter was built over, then updateEmptyState shows either the list or a no-data view. A tap
 * goes from the adapter to playbackHelper.handleItemClick, and the ItemClickCallback given to
 * playbackHelper is where PlayerState's queue is filled and PlayerService is started. Search
 * filters the adapter, and a sticky AlbumItem event redraws the rows.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.FavoriteSongAdapter;
import app.music.item.AlbumItem;
import app.music.item.Playlist;
import app.music.item.Song;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.util.AppEventBus;
import app.music.util.PlayerState;
import app.music.util.SongController;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the server songs of one of the user's playlists, passed as the "item" extra, and plays
 * them from the server. The list is read again from the store each time the screen resumes.
 */
public class SongByMyPlaylistActivity extends BaseActivity {

    RecyclerView songList;
    FavoriteSongAdapter adapter;
    ArrayList<Song> songs;

    CircularProgressBar loadingBar;
    FrameLayout emptyLayout;
    SearchView searchView;

    SongController playbackHelper;
    Playlist playlist;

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        // Reuses the category screen's layout, so the view ids below are the same ones
        // SongByCatActivity looks up.
        getLayoutInflater().inflate(R.layout.activity_song_by_cat, contentFrameLayout);

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // The "item" extra is required: its name titles the toolbar and its id selects the stored
        // songs in onResume.
        playlist = (Playlist) getIntent().getSerializableExtra("item");

        playbackHelper = new SongController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int songIndex, String type) {
                // The songs are server songs, so they play from their stream url.
                PlayerState.isOnline = true;
                PlayerState.playQueue.clear();
                // The queue is a copy of songs at tap time, and songIndex is taken as a position
                // in that copy.
                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = songIndex;
                Intent serviceIntent = new Intent(SongByMyPlaylistActivity.this, PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                startService(serviceIntent);
            }
        });
        playbackHelper.applyWindowStyle(getWindow());

        // loadingView is hidden because this screen runs no network fetch.
        loadingView.setVisibility(View.GONE);

        mainToolbar.setTitle(playlist.getName());
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        songs = new ArrayList<>();

        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        // The store is read on the main thread, so there is nothing to wait for.
        loadingBar.setVisibility(View.GONE);
        songList = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        songList.setLayoutManager(new LinearLayoutManager(this));
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // Built over songs once; onResume fills that same list, so the adapter sees every change.
        adapter = new FavoriteSongAdapter(this, songs, new OnItemActionListener() {
            @Override
            public void onItemClick(int songIndex) {
                // Passes the position to playbackHelper with an empty type; the queue is built in
                // the ItemClickCallback it was constructed with above.
                playbackHelper.handleItemClick(songIndex, "");
            }

            @Override
            public void onDataChanged() {
            }
        }, "online");
        songList.setAdapter(adapter);
    }

    /**
     * Loads the songs on every resume, the first included, so songs added elsewhere show up; the
     * list is refilled in place because the adapter holds it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        songs.clear();
        // true selects the server-song side of the store, matching the streamed playback;
        // SelectSongActivity passes false for local playlists.
        songs.addAll(dataManager.getPlaylistSongs(playlist.getId(), true));
        adapter.notifyDataSetChanged();
        // Runs after the refill, so a playlist emptied elsewhere switches to the no-data view on
        // return.
        updateEmptyState();
    }

    /**
     * Shows either the list or the no-data view, whose retry button is hidden since reading the
     * store again gives the same songs.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Old views are removed first, because this runs on every resume and would otherwise
            // add another error view each time.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so addView below gives it default layout params.
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            // Retry is hidden because this view never fetches.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(emptyView);
        }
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
                adapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Set here because the SearchView exists only once the menu is inflated; queryListener
        // uses this field to check the iconified state.
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The song that started playing changed: the rows are redrawn and the sticky event removed so
     * it is not delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem album) {
        adapter.notifyDataSetChanged();
        // Removing the sticky event once it is handled keeps it from being delivered again when a
        // subscriber registers later.
        AppEventBus.getInstance().removeStickyEvent(album);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks the up arrow as handled, so the superclass does not act on it
            // as well.
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
