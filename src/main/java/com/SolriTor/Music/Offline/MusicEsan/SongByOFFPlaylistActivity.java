/*
 * Shows the songs of one offline playlist, which arrives in the intent extra "item". SongLoadTask
 * loads the songs from dataManager off the main thread and binds them to a SongAdapter. A tap on a
 * row goes through SongController to the ItemClickCallback set up in onCreate, which replaces
 * PlayerState.playQueue with these songs, sets playPos and starts PlayerService. Header buttons
 * delete the playlist, open screens that add or edit its songs, or put its songs on the queue, and
 * the search menu filters the adapter. onCreate runs the first load, and onResume reloads on each
 * later resume, using the resumed flag to skip the resume that follows onCreate.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.music.adapter.SongAdapter;
import app.music.listener.OnItemActionListener;
import app.music.listener.ItemClickCallback;
import app.music.item.AlbumItem;
import app.music.item.Playlist;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.PlayerState;
import app.music.util.SongController;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongByOFFPlaylistActivity extends BaseActivity {
    RecyclerView recyclerView;
    SongAdapter songAdapter;
    /**
     * Each load assigns a new list here rather than filling the old one, so anything still holding
     * an earlier list keeps stale data; setupAdapter builds a fresh adapter over the new list.
     */
    ArrayList<Song> songs;
    FrameLayout emptyLayout;
    CircularProgressBar progressBar;
    Playlist playlist;
    CollapsingToolbarLayout collapsingToolbar;
    ImageView coverImage, coverImage2;
    SongController playbackHelper;
    LinearLayout editLayout, deleteLayout, addToPlaylistLayout,addQueueLayout;
    /**
     * Stays false until the first onResume, which comes straight after onCreate has already
     * started a load, so that resume does not start a second one.
     */
    Boolean resumed = false;
    TextView songCountText;
    SearchView searchView;
    /**
     * A text change returns true to mark it handled, while submit returns false so the SearchView
     * keeps its default submit behaviour.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(final String newText) {
            // Filtering is skipped while the search view reports the state that isIconified() checks, so no
            // filter runs against a search field that is not in use.
            if (songAdapter != null && !searchView.isIconified()) {
                // Filter.filter works asynchronously and publishes the narrowed rows to the
                // adapter once it finishes.
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(final String query) {
            return false;
        }
    };
    AppBarLayout appBarLayout;
    Toolbar toolbar;

    /**
     * Asks before deleting; confirming removes the playlist by id and finishes the screen, since
     * nothing is left to show. Cancel has an empty listener, so the dialog simply closes.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.sure_delete_playlist));
        builder.setPositiveButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dataManager.deletePlaylist(playlist.getId(), false);
                        finish();
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * Runs on the main thread after every load and replaces the adapter, so the list always shows
     * the latest songs object. Adapter data changes call updateEmptyState, which keeps the count
     * text and empty view in step, and row taps pass the index on to playbackHelper.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(this, songs, new OnItemActionListener() {
            @Override
            public void onDataChanged() {
                updateEmptyState();
            }

            @Override
            public void onItemClick(int index) {
                playbackHelper.handleItemClick(index, "");
            }
        }, getString(R.string.playlist));
        recyclerView.setAdapter(songAdapter);
        updateEmptyState();
    }

    /**
     * Used only while PlayerState.isOnline is set. Confirming clears the queue, fills it with this
     * playlist, announces the change and starts playback at index 0, which through the callback
     * refills the queue and switches to offline mode.
     */
    private void showAddQueueDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.add_to_queue));
        builder.setMessage(getString(R.string.off_add_qeue_alert));
        builder.setPositiveButton(getString(R.string.add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PlayerState.playQueue.clear();
                        PlayerState.playQueue.addAll(songs);
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                        // An empty Playlist is posted on the app event bus only to signal that the
                        // queue changed; it carries no playlist data.
                        AppEventBus.getInstance().post(new Playlist("", "", null));
                        playbackHelper.handleItemClick(0, "");
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * Back works in layers: an expanded player panel collapses first, then an open inherited
     * dialog is dismissed, and only then does the activity go back.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else
            super.onBackPressed();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_song_by_offline_playlist, frameLayout);

        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Every later step reads this playlist without a null check and expects getValues() index
        // 3 to hold a numeric String.
        playlist = (Playlist) getIntent().getSerializableExtra("item");

        // Any playback started from this screen switches the player to offline mode, copies the
        // current songs into the queue, points playPos at the tapped index and sends the play
        // action to PlayerService.
        playbackHelper = new SongController(this, new ItemClickCallback() {
            @Override
            public void onItemClick(int index, String toOpen) {
                PlayerState.isOnline = false;
                PlayerState.playQueue.clear();

                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = index;
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                startService(intent);
            }
        });

        playbackHelper.applyWindowStyle(getWindow());

        // The base layout's loading view and main toolbar are hidden because this layout brings
        // its own progress bar and collapsing toolbar.
        loadingView.setVisibility(View.GONE);

        // ToolBar
        appBarLayout = findViewById(R.id.mainappbar);
        mainToolbar.setVisibility(View.GONE);
        toolbar = findViewById(R.id.toolbar_playlist);

        setSupportActionBar(toolbar);

        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_play);
        collapsingToolbar.setTitle(playlist.getName());

        // The list exists before any view work, so updateEmptyState and onResume can read it
        // before the first load ends.
        songs = new ArrayList<>();

        emptyLayout = findViewById(R.id.fl_empty);
        progressBar = findViewById(R.id.pb_song_by_playlist);
        progressBar.setVisibility(View.GONE);

        editLayout = findViewById(R.id.ll_edit);
        deleteLayout = findViewById(R.id.ll_delete);
        addToPlaylistLayout = findViewById(R.id.ll_add_2_offplay);
        addQueueLayout = findViewById(R.id.ll_addQueue);

        recyclerView = findViewById(R.id.rv_song_by_playlist);
        LinearLayoutManager lineaLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lineaLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        coverImage = findViewById(R.id.iv_collapse_playlist);
        coverImage2 = findViewById(R.id.iv_collapse_playlist2);
        songCountText = findViewById(R.id.tv_playlist_no_song);


        // Both header images load the same cover URL. Integer.parseInt throws
        // NumberFormatException if index 3 is not a number.
        Picasso.get()
                .load(playbackHelper.getCoverUrl(Integer.parseInt((String) playlist.getValues().get(3))))
                .placeholder(R.drawable.placeholder_song)
                .into(coverImage);

        Picasso.get()
                .load(playbackHelper.getCoverUrl(Integer.parseInt((String) playlist.getValues().get(3))))
                .placeholder(R.drawable.placeholder_song)
                .into(coverImage2);

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.mainappbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Fades the header as the app bar collapses. With a scroll range of 300 and an
                // offset of -150, alpha is 1 - 0.5 = 0.5, and at -300 it reaches 0.
                songCountText.setAlpha(1 - Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange()));
                coverImage.setAlpha(1 - Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange()));
                coverImage2.setAlpha(1 - Math.abs(verticalOffset / (float) appBarLayout.getTotalScrollRange()));
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });

        addToPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, Add2OfflinePlaylistActivity.class);
                // Only the playlist id is passed on, so the add screen works on the stored
                // playlist and onResume reloads it on return.
                intent.putExtra("pid", playlist.getId());
                startActivity(intent);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SongByOFFPlaylistActivity.this, SelectSongActivity.class);
                intent.putExtra("type", getString(R.string.edit));
                intent.putExtra("pid", playlist.getId());

                // The current list travels as a Serializable extra, since ArrayList is
                // serializable.
                intent.putExtra("array", songs);

                startActivity(intent);
            }
        });
        addQueueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty playlist only shows a toast. In online mode a confirmation is needed
                // because the queue gets replaced; in offline mode the songs are appended to the
                // existing queue without touching playback.
                if (songs.size() > 0) {
                    if (PlayerState.isOnline) {
                        showAddQueueDialog();
                    } else {
                        PlayerState.playQueue.addAll(songs);
                        AppEventBus.getInstance().post(new Playlist("", "", null));
                        Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.queue_updated), Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(SongByOFFPlaylistActivity.this, getString(R.string.no_songs_to_add_queue), Toast.LENGTH_SHORT).show();
            }
        });


        // The first load starts here, and onResume skips it because resumed is still false.
        new SongLoadTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);

        // The search item stays an icon when there is room and expands into a collapsible action
        // view.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);

        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collapses the app bar when search opens, which leaves room for the filtered
                // list.
                appBarLayout.setExpanded(false);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The sticky event is removed after it is handled so it is not delivered again on the next
     * registration. Before a finished load has created songAdapter, there are no rows to redraw.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem album) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        AppEventBus.getInstance().removeStickyEvent(album);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed, so it follows the same panel, dialog,
        // back order.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Later resumes reload, so edits made in the add or edit screens appear.
        if (resumed) {
            new SongLoadTask().execute();
            // execute() has already run onPreExecute on this thread, which emptied the list, so
            // this text reads 0 until updateEmptyState rewrites it after the load.
            songCountText.setText(songs.size() + " " + getString(R.string.songs));
            Picasso.get()
                    .load(playbackHelper.getCoverUrl(Integer.parseInt((String) playlist.getValues().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(coverImage2);

            Picasso.get()
                    .load(playbackHelper.getCoverUrl(Integer.parseInt((String) playlist.getValues().get(3))))
                    .placeholder(R.drawable.placeholder_song)
                    .into(coverImage, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                            if (songs.size() > 0) {
                                Picasso.get()
                                        .load(songs.get(songs.size() - 1).getImageUrl())
                                        .into(coverImage);

                                Picasso.get()
                                        .load(songs.get(songs.size() - 1).getImageUrl())
                                        .into(coverImage2);
                            } else {
                                coverImage.setImageResource(R.drawable.placeholder_song);
                                coverImage2.setImageResource(R.drawable.placeholder_song);
                            }
                        }
                    });
        } else {
            resumed = true;
        }
        super.onResume();
    }

    /**
     * Sets the count text, for example "3 " plus the songs string for three songs. An empty list
     * hides the RecyclerView and shows the no-data layout instead.
     */
    public void updateEmptyState() {
        songCountText.setText(songs.size() + " " + getString(R.string.songs));
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The no-data layout is inflated again on each empty update, so the old one is removed
            // first and copies do not stack.
            emptyLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.layout_err_nodata, null);
            View emptyTryBtn = view
                    .findViewById(R.id.btn_empty_try);
            // The retry button is hidden because the local load has nothing to retry.
            emptyTryBtn.setVisibility(View.GONE);
            emptyLayout.addView(view);
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a worker
     * thread and only swaps the list reference.
     */
    class SongLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            songs.clear();
            // The adapter shows this list, so it is told at once: no row stays for a song gone.
            if (songAdapter != null) {
                songAdapter.notifyDataSetChanged();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The adapter keeps pointing at the emptied old list until onPostExecute builds a new
            // adapter over this one.
            songs = dataManager.getPlaylistSongs(playlist.getId(), false);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            setupAdapter();
        }
    }
}
