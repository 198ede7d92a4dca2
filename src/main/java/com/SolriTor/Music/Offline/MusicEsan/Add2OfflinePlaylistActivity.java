/*
 * Lets the user pick a source of songs to add to the playlist whose id arrives in the "pid" extra.
 * Stored playlists from FavoriteStore.loadPlaylists(false) fill a two-column grid, and two fixed
 * rows offer local songs and recent songs. Each choice opens SelectSongActivity with the same pid
 * plus a type string, and a playlist choice also passes that playlist's id as "play_id". Every
 * resume after the first reloads the list, so changes made in SelectSongActivity show when the
 * user returns.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.music.adapter.PlaylistAdapter;
import app.music.listener.OnItemActionListener;
import app.music.item.Playlist;
import app.music.util.FavoriteStore;
import app.music.util.SongController;

import java.util.ArrayList;

public class Add2OfflinePlaylistActivity extends AppCompatActivity {

    RecyclerView songListView;
    ArrayList<Playlist> songs;
    PlaylistAdapter adapter;
    FavoriteStore dataManager;
    FrameLayout emptyContainer;
    String playlistId="";
    Toolbar toolbar;
    SongController themeHelper;
    LinearLayout localLayout,recentLayout;
    /**
     * This stays false until the first onResume, which follows onCreate, so that first resume can
     * skip the reload onCreate has just done.
     */
    Boolean resumedOnce=false;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_2_off_playlist);
        Intent intent=getIntent();
        // getStringExtra returns null when the extra is absent, which replaces the empty default.
        // Whatever value it returns is forwarded unchanged to SelectSongActivity.
        playlistId=intent.getStringExtra("pid");
        dataManager=new FavoriteStore(this);
        themeHelper=new SongController(this);
        themeHelper.applyWindowFlags(getWindow());
        themeHelper.applyWindowTheme(getWindow());
        toolbar=findViewById(R.id.toolbar_add_2_offplay);
        toolbar.setTitle(getString(R.string.add_songs));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        songs=new ArrayList<Playlist>();
        // The same loadPlaylists(false) call refills the list in onResume, so both places must
        // keep the same argument.
        songs.addAll(dataManager.loadPlaylists(false));
        emptyContainer=(FrameLayout) findViewById(R.id.fl_empty);
        localLayout=(LinearLayout)findViewById(R.id.ll_local);
        recentLayout=(LinearLayout)findViewById(R.id.ll_recent);
        songListView=(RecyclerView)findViewById(R.id.rv_add_2_offplay);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        songListView.setLayoutManager(layoutManager);
        songListView.setItemAnimator(new DefaultItemAnimator());
        songListView.setHasFixedSize(true);
        songListView.setNestedScrollingEnabled(false);
        localLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alpha=new Intent(Add2OfflinePlaylistActivity.this,SelectSongActivity.class);
                alpha.putExtra("pid",playlistId);
                // The type extra carries the localized text of a string resource, so its value
                // changes with the device language.
                alpha.putExtra("type",getString(R.string.songs));
                startActivity(alpha);
            }
        });
        recentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent alpha=new Intent(Add2OfflinePlaylistActivity.this,SelectSongActivity.class);
                alpha.putExtra("pid",playlistId);
                alpha.putExtra("type",getString(R.string.recent));
                startActivity(alpha);
            }
        });
        adapter=new PlaylistAdapter(this, songs, new OnItemActionListener() {
            @Override
            public void onItemClick(int pos) {
                Intent alpha=new Intent(Add2OfflinePlaylistActivity.this,SelectSongActivity.class);
                alpha.putExtra("pid",playlistId);
                alpha.putExtra("type",getString(R.string.playlist));
                // pos indexes the songs list at click time, so after an onResume refill it refers
                // to the playlist in the new order.
                alpha.putExtra("play_id",songs.get(pos).getId());
                startActivity(alpha);
            }

            @Override
            public void onDataChanged() {
            }
        },false);
        songListView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * The list size decides between the grid and the empty-state message. The empty view is
     * inflated again on each call, and removeAllViews runs first so repeated calls don't stack
     * copies.
     */
    private void updateEmptyState() {
        if (songs.size() > 0) {
            emptyContainer.setVisibility(View.GONE);
            songListView.setVisibility(View.VISIBLE);
        } else {
            emptyContainer.setVisibility(View.VISIBLE);
            songListView.setVisibility(View.GONE);
            emptyContainer.removeAllViews();
            View emptyLayout = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_err_nodata, null);
            TextView tview = (TextView) emptyLayout.findViewById(R.id.tv_empty_msg);
            tview.setText(getString(R.string.err_no_playlist_found));
            // The empty layout's retry button is hidden here, leaving only the message.
            emptyLayout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);
            emptyContainer.addView(emptyLayout);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Later resumes clear and refill the same list object instead of assigning a new one. They
        // then notify the adapter so the grid redraws from the new contents.
        if(resumedOnce)
        {
            songs.clear();
            songs.addAll(dataManager.loadPlaylists(false));
            adapter.notifyDataSetChanged();
        }
        else {
            resumedOnce=true;
        }
        super.onResume();
    }
}
