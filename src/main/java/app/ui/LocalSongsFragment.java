package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.PlayerService;
import com.SolriTor.Music.Offline.MusicEsan.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.music.adapter.SongAdapter;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.item.AlbumItem;
import app.music.item.Song;
import app.music.util.AppEventBus;
import app.music.util.PlayerState;
import app.music.util.SongController;

public class LocalSongsFragment extends Fragment {
    RecyclerView recyclerView;
    ArrayList<Song> songs;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    SongController playbackController;
    String emptyMessage = "";
    SearchView searchView;
    SongAdapter songAdapter;

    /**
     * Fills songs with device audio whose path lies under "<external storage>/<app name>/",
     * ordered by display name. Runs on the AsyncTask worker thread, so it must not touch views;
     * onPreExecute clears the list first, so calling it twice would otherwise append duplicates.
     */
    private void loadSongs() {
        // The list's own context stays usable when the user leaves the screen during the load.
        Context context = recyclerView.getContext();
        // IS_MUSIC != 0 drops ringtones and notifications. The path goes into the LIKE pattern
        // unescaped, so a "_" or "%" in the storage path or app name acts as a wildcard and a
        // quote breaks the query.
        String where = MediaStore.Audio.Media.IS_MUSIC + " !=0"+
                " AND " + MediaStore.Audio.Media.DATA + " LIKE '" + Environment.getExternalStorageDirectory().getPath() + "/" + context.getString(R.string.app_name) + "/%'";

        // A null projection returns every column; the cursor is closed at the end. A null cursor
        // or zero rows leave songs empty, which updateEmptyState later shows as the no-songs
        // message.
        Cursor albumCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null,
                MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
        if (albumCursor != null && albumCursor.moveToFirst()) {
            do {
                // getColumnIndex returns -1 for a missing column, which makes the getters throw,
                // so every column read below must exist in MediaStore.Audio.Media.
                String songID = String.valueOf(albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                long duration = albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                String songName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                String artistName = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                String songURL = albumCursor.getString(albumCursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                // The album id is passed twice to the Song constructor, filling both of the slots
                // that take it.
                String albumId = String.valueOf(albumCursor.getLong(albumCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));

                String songDuration = playbackController.formatDuration(duration);
                // The "</br>" separator puts title and artist on separate lines when the adapter
                // renders this text as HTML.
                String songInfo = context.getString(R.string.title) + " - " + songName + "</br>" + context.getString(R.string.artist) + " - " + artistName;
                songs.add(new Song(songID, "", "", artistName, songURL, albumId, albumId, songName, songDuration, songInfo, "0", "0", "0", "0"));

            } while (albumCursor.moveToNext());
        }
        if (albumCursor != null) {
            albumCursor.close();
        }
    }

    /**
     * Runs on the main thread after loading, so the adapter always wraps the final list; the empty
     * or list view is chosen only after the adapter is attached.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getActivity(), songs, new OnItemActionListener() {

            @Override
            public void onDataChanged() {

            }

            @Override
            public void onItemClick(int position) {
                // The empty type string is passed through to the ItemClickCallback built in onCreateView,
                // which ignores type and plays the local list.
                playbackController.handleItemClick(position, "");
            }
        }
                , "");

        recyclerView.setAdapter(songAdapter);
        updateEmptyState();
    }

    /**
     * Registers with the event bus while started; onStop unregisters before super so no sticky event
     * reaches a stopped fragment.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show as action if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);

    }
    /**
     * Filters only while the SearchView is expanded (isIconified() false), so collapse-triggered text
     * changes do not refilter; a null adapter means loading has not finished and the text is
     * ignored.
     */
    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            if (songAdapter != null) {
                if (!searchView.isIconified()) {
                    songAdapter.getFilter().filter(newText);
                    songAdapter.notifyDataSetChanged();
                }
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView default.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_song_by_cat, container, false);
        // A click replaces the global play queue with a copy of the whole song list and starts
        // playback at the clicked index, marked offline. Positions must index songs, not a
        // filtered subset.
        playbackController =new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                PlayerState.isOnline = false;
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(songs);
                PlayerState.playPos = position;
                Intent intent = new Intent(getActivity(), PlayerService.class);
                intent.setAction("action.ACTION_PLAY");
                getActivity().startService(intent);
            }
        });
        emptyMessage = getString(R.string.err_no_songs_found);
        songs = new ArrayList<>();
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_song_by_cat);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // The load starts before setHasOptionsMenu(true), so the options menu may appear while songs is still
        // empty and songAdapter is null.
        new LoadSongsTask().execute();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Sticky events are delivered on registration too, so this can run before setupAdapter has set
     * songAdapter, which is then left alone. The event is removed afterwards so it is handled once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem albumItem) {
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        AppEventBus.getInstance().removeStickyEvent(albumItem);
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            loadSongs();
            return null;

        }

        @Override
        protected void onPostExecute(String response) {
            // getActivity() is null once the fragment is detached, so view updates are skipped if loading
            // outlives the fragment.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            songs.clear();
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }
    }

    /**
     * Reinflates the no-data layout on every empty call after removeAllViews, so repeated calls
     * never stack views; the retry button is hidden because a reload cannot change local results.
     */
    public void updateEmptyState() {
        if (songs.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View noDataView = inflater.inflate(R.layout.layout_err_nodata, null);
            TextView tvEmpty = (TextView) noDataView.findViewById(R.id.tv_empty_msg);
            tvEmpty.setText(emptyMessage);
            View btnEmptyTry = noDataView.findViewById(R.id.btn_empty_try);
            btnEmptyTry.setVisibility(View.GONE);
            emptyView.addView(noDataView);
        }
    }

}
