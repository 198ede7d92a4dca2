/*
 * Shows the songs of one playlist, album or artist chosen by the launching intent, reads them from
 * the local playlist store or the device's MediaStore, and hands a tapped song to the player
 * service. onCreate reads the type, id and name extras, builds the list view and starts
 * LoadSongsTask. That task clears songs and shows the spinner, calls loadSongs on a worker thread,
 * then calls setupAdapter, which uses updateEmptyState to show either the list or the empty view.
 * A tap goes from the adapter to SongController, whose callback copies songs into the shared
 * PlayerState queue before starting PlayerService. The search box filters the adapter once it
 * exists, and a sticky AlbumItem event redraws the rows.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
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

import app.music.adapter.SongAdapter;
import app.music.item.AlbumItem;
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
 * Uses slidingPanel, dialog, drawer, mainToolbar and dataManager without declaring them, so they
 * come from BaseActivity.
 */
public class SongByOfflineActivity extends BaseActivity {

    RecyclerView songList;
    SongAdapter adapter;
    /**
     * Backs both the adapter and the play queue: loadSongs fills it and the click callback copies
     * it into PlayerState.playQueue.
     */
    ArrayList<Song> songs;

    CircularProgressBar loadingBar;
    FrameLayout emptyLayout;
    SearchView searchView;

    SongController playbackHelper;

    /**
     * Set from the intent extras in onCreate. itemType decides which query loadSongs runs and is
     * also passed to SongAdapter.
     */
    String itemType = "";
    String itemId = "";
    String itemName = "";

    @Override
    public void onBackPressed() {
        // Each press does exactly one thing: it collapses an expanded player panel, or else closes
        // an open dialog, and only when neither applies does it leave the screen.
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
        factory.inflate(R.layout.activity_song_by_cat, contentFrameLayout);

        // Locks the inherited navigation drawer closed, so it cannot be swiped open on this
        // screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        itemType = getIntent().getStringExtra("type");
        itemId = getIntent().getStringExtra("id");
        itemName = getIntent().getStringExtra("name");

        //Mediaplayer
        playbackHelper = new SongController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int songIndex, String type) {
                // Marks playback as local, replaces the shared queue with this screen's whole list
                // and points playPos at the tapped index. For example, a tap on the fourth row
                // plays index 3 of songs.
                PlayerState.isOnline = false;
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = songIndex;
                Intent serviceIntent = new Intent(SongByOfflineActivity.this, PlayerService.class);
                serviceIntent.setAction("action.ACTION_PLAY");
                // The service reads the queue and position set above, so those assignments must
                // come before this call.
                startService(serviceIntent);
            }
        });


        playbackHelper.applyWindowStyle(getWindow());


        mainToolbar.setTitle(itemName);
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        songs = new ArrayList<>();

        emptyLayout = (FrameLayout) findViewById(R.id.fl_empty);
        loadingBar = (CircularProgressBar) findViewById(R.id.pb_song_by_cat);
        // Initialize recycler view
        songList = (RecyclerView) findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        songList.setLayoutManager(mLayoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // Loading starts only after every view is bound, because onPreExecute and onPostExecute
        // touch them.
        new LoadSongsTask().execute();

    }

    /**
     * Runs the load in three steps: onPreExecute prepares the screen, doInBackground calls
     * loadSongs, and onPostExecute attaches the result. The String type parameters carry nothing,
     * and the result is always null.
     */
    class LoadSongsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            // Clears the list on the main thread before the worker starts, so a load begins from
            // an empty list.
            songs.clear();

            emptyLayout.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {


            // Runs off the main thread, so the database or content-provider query does not block
            // the UI.
            loadSongs();

            return null;
        }

        @Override
        protected void onPostExecute(String args) {

            // Back on the main thread, where the adapter can be attached to the RecyclerView.
            setupAdapter();

            loadingBar.setVisibility(View.GONE);
        }

    }

    /**
     * Fills songs according to itemType. A type matching none of the three strings leaves the list
     * empty, and the empty view appears after loading.
     */
    public void loadSongs() {

        if (itemType.equals(getString(R.string.playlist))) {
            // For a playlist, the list object is replaced by the one dataManager returns rather
            // than appended to.
            songs = dataManager.getPlaylistSongs(itemId, false);
        }

        else if(itemType.equals(getString(R.string.albums))){
            // Keeps only rows flagged as music whose album id equals itemId. The id is bound
            // through the ? placeholder instead of being joined into the SQL text.
            String where = MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + MediaStore.Audio.Media.ALBUM_ID + " = ?";
            Cursor c = null;
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            try {
                // Results are sorted by album name using the locale's collation.
                c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{itemId}, MediaStore.Audio.Media.ALBUM + " COLLATE LOCALIZED ASC");

                if (c != null) {
                    // On an empty cursor, isAfterLast is already true after moveToFirst, so the
                    // loop runs zero times.
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String song_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                        long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String data = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // image_id and album_id both hold the ALBUM_ID value.
                        String image_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        String album_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        // MediaStore reports duration in milliseconds, and
                        // playbackHelper.formatDuration turns it into display text.
                        String duration_text = playbackHelper.formatDuration(duration);
                        // Joins labelled title and artist with a </br> separator. With labels
                        // Title and Artist, this gives "Title - Song</br>Artist - Band".
                        String extra = getString(R.string.title) + " - " + title + "</br>" + getString(R.string.artist) + " - " + artist;
                        // Device files get fixed "0" values for price, isbuy, ownerid and
                        // offlineEnable.
                        String price = "0";
                        String isbuy = "0";
                        String ownerid = "0";
                        String offlineEnable = "0";

                        Song song = new Song(song_id, "", "", artist, data, image_id, album_id, title, duration_text, extra, price, isbuy, ownerid, offlineEnable);

                        songs.add(song);
                        // Advancing inside the loop is what ends it once the cursor passes the
                        // last row.
                        c.moveToNext();
                    }

                }
            } catch (Exception e) {
                // Any failure in the query or a column read is only logged, and songs keeps
                // whatever rows were added before it, possibly none.
                Log.e("Media", e.toString());
            } finally {
                // Closing in finally releases the cursor whether the loop finished or threw.
                if (c != null)
                    c.close();
            }
        }
        else if(itemType.equals(getString(R.string.artist))){

            // Same steps as the album branch, but matched on ARTIST_ID and sorted by artist name.
            String where = MediaStore.Audio.Media.IS_MUSIC + " != 0 and " + MediaStore.Audio.Media.ARTIST_ID + " = ?";
            Cursor c = null;
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.DURATION,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID
            };
            try {
                c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{itemId}, "artist  ASC");

                if (c != null) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        String song_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID)));
                        long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
                        String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                        String data = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                        String image_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        String album_id = String.valueOf(c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                        String duration_text = playbackHelper.formatDuration(duration);
                        String extra = getString(R.string.title) + " - " + title + "</br>" + getString(R.string.artist) + " - " + artist;
                        String price = "0";
                        String isbuy = "0";
                        String ownerid = "0";
                        String offlineEnable = "0";

                        Song song = new Song(song_id, "", "", artist, data, image_id, album_id, title, duration_text, extra, price, isbuy, ownerid, offlineEnable);
                        songs.add(song);
                        c.moveToNext();
                    }

                }
            } catch (Exception e) {
                Log.e("Media", e.toString());
            } finally {
                if (c != null)
                    c.close();
            }
        }
    }

    /**
     * Builds a new adapter over the current songs object each time a load finishes. This matters
     * for the playlist branch, which swaps in a new list.
     */
    private void setupAdapter() {

        adapter = new SongAdapter(this, songs, new OnItemActionListener() {

            @Override
            public void onItemClick(int songPost) {
                // Passes the tapped position to SongController.handleItemClick with an empty type
                // string.
                playbackHelper.handleItemClick(songPost, "");
            }

            @Override
            public void onDataChanged() {

            }
        }, itemType);
        songList.setAdapter(adapter);
        updateEmptyState();
    }

    public void updateEmptyState() {

        // With at least one song the list is shown. Otherwise the empty view is rebuilt from
        // scratch, and removeAllViews keeps repeated calls from stacking copies.
        if (this.songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.removeAllViews();
            LayoutInflater inflater =
                    (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View emptyView = inflater.inflate(R.layout.layout_err_nodata, null);
            // The retry button of the shared no-data layout is hidden on this screen.
            emptyView.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyLayout.addView(emptyView);
        }

    }

    /**
     * Submitting returns false and is left to the default handling, while each text change is
     * handled here and reported as consumed.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String arg0) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Nothing is filtered before the adapter exists, or while the search view is in the
            // state isIconified() reports.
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
        // searchView only exists once the menu is built, and the query listener reads it, so the
        // listener is attached after the assignment.
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The sticky event is received, the rows are redrawn, and the event is then removed by removeStickyEvent so it
     * is not delivered again.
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
            // The toolbar's up arrow behaves like the back key, including the panel and dialog
            // steps.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
