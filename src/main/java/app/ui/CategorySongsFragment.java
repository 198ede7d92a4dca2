/*
 * Lists the songs in the shared PlayerState.songs and starts playback from the tapped song.
 * onCreateView starts LoadSongsTask right away. The task shows a progress bar, asks SongController
 * to load songs off the main thread if the shared list is empty, then builds the adapter and
 * chooses between the list and an empty-state message. A tap goes through SongController to a
 * callback that copies all songs into the play queue and sends a play action to PlayerService.
 * While started, the fragment is subscribed on AppEventBus and refreshes the list on sticky
 * AlbumItem events.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.music.adapter.SongAdapter;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.item.AlbumItem;
import app.music.util.AppEventBus;
import app.music.util.PlayerState;
import app.music.util.SongController;

public class CategorySongsFragment extends Fragment {
    RecyclerView songList;
    SongAdapter songAdapter;
    String emptyMessage = "";

    SearchView searchView;
    FrameLayout emptyView;
    CircularProgressBar loadingBar;

    SongController songHelper;

    public CategorySongsFragment() {
    }

    public static CategorySongsFragment newInstance(int sectionNumber) {
        CategorySongsFragment categorySongsFragment = new CategorySongsFragment();
        return categorySongsFragment;
    }

    /**
     * Builds a new adapter on every call, over the shared song list; row taps are routed to
     * songHelper.
     */
    private void setupAdapter() {
        songAdapter = new SongAdapter(getContext(),
                PlayerState.songs,
                new OnItemActionListener() {
                    @Override
                    public void onItemClick(int p) {
                        // Empty source tag; the callback built in onCreateView ignores it.
                        songHelper.handleItemClick(p, "");
                    }

                    @Override
                    public void onDataChanged() {

                    }
                }, "");
        songList.setAdapter(songAdapter);
        updateEmptyState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the started
        // period; a sticky AlbumItem posted while stopped arrives on the next register.
        AppEventBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        AppEventBus.getInstance().unregister(this);
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first leaves a single search item each time the menu is built.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Does nothing while the search view is collapsed, or before LoadSongsTask has created
            // the adapter.
            if (songAdapter != null && !searchView.isIconified()) {
                songAdapter.getFilter().filter(newText);
                songAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    };

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.activity_song_by_cat, container, false);

        songHelper = new SongController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int p, String from) {
                //Open player
                PlayerState.isOnline = false;
                // The queue becomes a copy of the whole shared song list, and playPos is the
                // tapped position p; both are set before the service is started.
                PlayerState.playQueue.clear();
                PlayerState.playQueue.addAll(PlayerState.songs);
                PlayerState.playPos = p;
                Intent intent = new Intent(getContext(), PlayerService.class);
                // The service is started with this action string only after the queue, position
                // and isOnline flag are in place.
                intent.setAction("action.ACTION_PLAY");
                getContext().startService(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_songs_found);
        loadingBar = (CircularProgressBar) rootView.findViewById(R.id.pb_song_by_cat);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        songList = (RecyclerView) rootView.findViewById(R.id.rv_song_by_cat);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        songList.setLayoutManager(layoutManager);
        songList.setItemAnimator(new DefaultItemAnimator());
        songList.setHasFixedSize(true);

        // Loading starts as soon as the view exists, whereas ArtistFragment waits for a visibility
        // hint.
        new LoadSongsTask().execute();

        setHasOptionsMenu(true);
        return rootView;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEquilizerChange(AlbumItem albumItem) {
        // The adapter is null until loading finishes; the sticky event is removed either way.
        if (songAdapter != null) {
            songAdapter.notifyDataSetChanged();
        }
        // Removing the sticky event keeps it from being delivered again when onStart registers
        // next time.
        AppEventBus.getInstance().removeStickyEvent(albumItem);
    }

    class LoadSongsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            songList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Songs are loaded only while the shared list is empty, so later instances reuse those
            // already loaded.
            if (PlayerState.songs.size() == 0)
                songHelper.loadSongs();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If the fragment was detached during the load, nothing is bound.
            if (getContext() != null) {
                setupAdapter();
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    public void updateEmptyState() {
        // Tests the shared list, not the adapter's filtered rows.
        if (PlayerState.songs.size() > 0) {
            songList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            songList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removes the previous message so repeated calls show a single copy.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            View btnClear = empty.findViewById(R.id.btn_empty_try);
            btnClear.setVisibility(View.GONE);

            emptyView.addView(empty);
        }
    }
}
