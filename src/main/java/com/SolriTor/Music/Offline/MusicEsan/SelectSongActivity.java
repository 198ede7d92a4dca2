package com.SolriTor.Music.Offline.MusicEsan;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import app.music.item.Song;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;
import app.music.util.SongController;

/**
 * A checkable list of songs to put into the local playlist given by the "pid" extra. "type" says
 * where the songs come from: the device's songs, the recent ones, another playlist ("play_id"), or,
 * for editing, the playlist's own songs ("array"), where unchecking a song removes it on save.
 */
public class SelectSongActivity extends AppCompatActivity {

    ListView songList;
    Button saveButton;
    Toolbar toolbar;
    ArrayList<Song> songs;
    FavoriteStore dataManager;
    String playlistId;
    String type;
    boolean editing;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_song);
        dataManager = new FavoriteStore(this);
        new SongController(this).applyWindowStyle(getWindow());

        playlistId = getIntent().getStringExtra("pid");
        type = getIntent().getStringExtra("type");
        // type must be present and equal to one of the string resources compared below, because it
        // picks the source and is also the title. A null type throws here.
        editing = type.equals(getString(R.string.edit));

        toolbar = findViewById(R.id.toolbar_select_song);
        toolbar.setTitle(type);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        songs = new ArrayList<>();
        if (type.equals(getString(R.string.songs))) {
            // The shared device list is loaded only when it is empty, so a screen reopened later
            // reuses it.
            if (PlayerState.songs.isEmpty()) {
                new SongController(this).loadSongs();
            }
            songs.addAll(PlayerState.songs);
        } else if (type.equals(getString(R.string.recent))) {
            songs.addAll(dataManager.loadRecent(false));
        } else if (type.equals(getString(R.string.playlist))) {
            songs.addAll(dataManager.getPlaylistSongs(getIntent().getStringExtra("play_id"), false));
        } else if (editing) {
            // "array" must hold an ArrayList of Song; the cast is not checked.
            songs.addAll((ArrayList<Song>) getIntent().getSerializableExtra("array"));
        }

        // Titles follow the order of songs, so list position i always stands for songs.get(i).
        ArrayList<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        songList = findViewById(R.id.lv_select_song);
        songList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        songList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        songList.setEmptyView(findViewById(R.id.tv_select_song_empty));
        // When editing, every song of the playlist starts checked; unchecking one marks it for removal.
        if (editing) {
            for (int i = 0; i < songs.size(); i++) {
                // Every song is checked by position, which matches the index in songs.
                songList.setItemChecked(i, true);
            }
        }

        saveButton = findViewById(R.id.button_select_song_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * Adds the checked songs to the playlist (one already there is not added again), removes the
     * unchecked ones when editing, and closes the screen.
     */
    private void save() {
        // An unchecked song is only removed when editing; on the other screens it is just left
        // out.
        for (int i = 0; i < songs.size(); i++) {
            if (songList.isItemChecked(i)) {
                dataManager.addToPlaylist(playlistId, songs.get(i), false);
            } else if (editing) {
                dataManager.removeFromPlaylist(playlistId, songs.get(i).getId(), false);
            }
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
