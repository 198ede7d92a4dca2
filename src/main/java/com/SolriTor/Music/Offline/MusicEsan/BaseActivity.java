package com.SolriTor.Music.Offline.MusicEsan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.music.item.AlbumItem;
import app.music.item.Playlist;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen frame shared by the main screens: the toolbar, the navigation drawer and the player panel
 * that slides up from the bottom. Subclasses inflate their content into R.id.content_frame.
 */
public class BaseActivity extends AppCompatActivity {
    protected DrawerLayout drawer;
    protected NavigationView navigationView;
    protected Toolbar mainToolbar;
    protected SlidingUpPanelLayout slidingPanel;
    protected View loadingView;
    protected Dialog dialog;
    protected FavoriteStore dataManager;

    private TextView titleText, artistText;
    private ImageButton playButton, favButton, addButton;
    /**
     * The song the panel shows; null until there is one.
     */
    private Song panelSong;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below needs this layout in place first.
        setContentView(R.layout.activity_base);

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigationView);
        mainToolbar = findViewById(R.id.mainToolbar);
        slidingPanel = findViewById(R.id.slidingPanel);
        loadingView = findViewById(R.id.pb_player);
        titleText = findViewById(R.id.tv_player_title);
        artistText = findViewById(R.id.tv_player_artist);
        playButton = findViewById(R.id.ib_player_play);
        favButton = findViewById(R.id.ib_player_fav);
        addButton = findViewById(R.id.ib_player_add);

        setSupportActionBar(mainToolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, mainToolbar,
                R.string.player_drawer_open, R.string.player_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        dataManager = new FavoriteStore(this);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFavorite();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlaylistDialog();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only between onStart and onStop; ones posted while another screen is
        // in front are missed.
        AppEventBus.getInstance().register(this);
        // The song may have changed while another screen was in front.
        showQueuedSong();
        showPlayState();
    }

    @Override
    protected void onStop() {
        // Unregistered before super.onStop so no event reaches a stopped screen.
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    /**
     * Whether the app may write to the device storage.
     */
    public Boolean checkStoragePermission() {
        // Only checks; nothing here asks for the permission.
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Shows the song in the panel. from is "home" when the home screen primes the empty queue with
     * its server songs; the queue then starts at its first song.
     */
    public void updatePlayer(Song song, String from) {
        // from must not be null; any value other than "home" leaves isOnline and playPos as they
        // are.
        if (from.equals("home")) {
            PlayerState.isOnline = true;
            PlayerState.playPos = 0;
        }
        // Set before showFavoriteState, which reads it.
        panelSong = song;
        titleText.setText(song.getTitle());
        artistText.setText(song.getArtist());
        // Favourites are kept for server songs only.
        if (PlayerState.isOnline) {
            favButton.setVisibility(View.VISIBLE);
            showFavoriteState();
        } else {
            favButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posted after the queue changed, and by PlayerService when the queue has played to its end.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQueueChanged(Playlist event) {
        showQueuedSong();
        showPlayState();
    }

    /**
     * Posted by PlayerService when a song starts. The sticky copy is removed once the panel has it,
     * so a song list created later does not get it before its adapter exists.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSongStarted(AlbumItem event) {
        // Hides the spinner that togglePlay showed for the first play.
        loadingView.setVisibility(View.GONE);
        showQueuedSong();
        showPlayState();
        AppEventBus.getInstance().removeStickyEvent(event);
    }

    /**
     * Shows the current song of the queue, or its first one when the position is past its end.
     */
    private void showQueuedSong() {
        if (PlayerState.playQueue.isEmpty()) {
            return;
        }
        if (PlayerState.playPos >= PlayerState.playQueue.size()) {
            // This writes the shared position, not just what the panel shows.
            PlayerState.playPos = 0;
        }
        // "queue" keeps the kind and position of the queue unchanged.
        updatePlayer(PlayerState.playQueue.get(PlayerState.playPos), "queue");
    }

    private void showPlayState() {
        // A null player counts as not playing.
        if (PlayerService.player != null && PlayerService.player.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            playButton.setImageResource(R.drawable.ic_play);
        }
    }

    private void showFavoriteState() {
        if (dataManager.isFavorite(panelSong.getId())) {
            favButton.setImageResource(R.drawable.ic_fav_on);
        } else {
            favButton.setImageResource(R.drawable.ic_fav_off);
        }
    }

    /**
     * Starts the queue when nothing has played yet, otherwise pauses or resumes. The service acts
     * after this returns, so the button shows the state the player is about to have.
     */
    private void togglePlay() {
        if (panelSong == null) {
            return;
        }
        Intent intent = new Intent(this, PlayerService.class);
        // No player yet: ACTION_PLAY starts the queue, and the spinner stays until onSongStarted
        // hides it.
        if (PlayerService.player == null) {
            intent.setAction("action.ACTION_PLAY");
            loadingView.setVisibility(View.VISIBLE);
            playButton.setImageResource(R.drawable.ic_pause);
        } else {
            intent.setAction("action.ACTION_TOGGLE");
            // The icon is set to the state after the toggle, the opposite of the current one.
            if (PlayerService.player.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_play);
            } else {
                playButton.setImageResource(R.drawable.ic_pause);
            }
        }
        startService(intent);
    }

    private void toggleFavorite() {
        if (dataManager.isFavorite(panelSong.getId())) {
            dataManager.removeFavorite(panelSong.getId());
        } else {
            dataManager.addFavorite(panelSong);
        }
        showFavoriteState();
    }

    /**
     * Lists the user's playlists (of server songs, or of device songs while the queue holds device
     * songs) and adds the panel's song to the one chosen.
     */
    private void showPlaylistDialog() {
        if (panelSong == null) {
            return;
        }
        // Taken now, so a queue change while the dialog is open neither moves the song into the
        // other kind's playlists nor swaps the song.
        final boolean online = PlayerState.isOnline;
        final Song song = panelSong;
        final ArrayList<Playlist> playlists = dataManager.loadPlaylists(online);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.player_add_to_playlist));
        if (playlists.isEmpty()) {
            builder.setMessage(getString(R.string.player_no_playlists));
        } else {
            String[] names = new String[playlists.size()];
            for (int i = 0; i < playlists.size(); i++) {
                names[i] = playlists.get(i).getName();
            }
            builder.setItems(names, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // A song already in the chosen playlist is not added a second time.
                    dataManager.addToPlaylist(playlists.get(which).getId(), song, online);
                    Toast.makeText(BaseActivity.this, getString(R.string.player_song_added, playlists.get(which).getName()), Toast.LENGTH_SHORT).show();
                }
            });
        }
        builder.setNegativeButton(getString(R.string.cancel), null);
        dialog = builder.show();
    }
}
