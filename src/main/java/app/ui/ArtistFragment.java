/*
 * Shows the device's audio artists in a three-column grid and opens a song list for the tapped
 * artist. When the fragment becomes visible and its view exists, LoadArtistsTask shows a progress
 * bar and, if the shared PlayerState.artists list is still empty, fills it from the media store on
 * a background thread. It then binds the adapter and switches between the grid and an empty-state
 * message. A tap passes from the touch listener through SongController to a callback that starts
 * SongByOfflineActivity with the artist's type, id and name. The search menu filters the adapter
 * while the search view is expanded.
 */
package app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;
import com.SolriTor.Music.Offline.MusicEsan.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.music.adapter.ArtistAdapter;
import app.music.listener.ItemClickCallback;
import app.music.item.Artist;
import app.music.util.PlayerState;
import app.music.util.RecyclerItemClickListener;
import app.music.util.SongController;

public class ArtistFragment extends Fragment {
    RecyclerView artistList;
    ArtistAdapter artistAdapter;
    /**
     * Read from resources in onCreateView and shown by updateEmptyState when there are no artists.
     */
    String emptyMessage = "";

    SearchView searchView;
    FrameLayout emptyView;
    CircularProgressBar loadingBar;
    /**
     * Becomes true once the adapter is bound; setUserVisibleHint checks it so later visibility
     * changes start no second load.
     */
    Boolean loaded = false;

    SongController artistHelper;

    public ArtistFragment() {
    }

    public static ArtistFragment newInstance(int sectionNumber) {
        ArtistFragment categoriesFragment = new ArtistFragment();
        return categoriesFragment;
    }

    private void setupAdapter() {
        // The adapter is created only once, over the shared PlayerState.artists list, so later
        // calls only refresh the empty state.
        if (artistAdapter == null) {
            artistAdapter = new ArtistAdapter(getContext(),
                    PlayerState.artists, false);
            artistList.setAdapter(artistAdapter);
            loaded = true;
        }
        updateEmptyState();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first removes items already in the menu, so inflating adds only one search
        // item.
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
            // Filters only while the search view is expanded and the adapter exists; before
            // LoadArtistsTask finishes, typing changes nothing.
            if (artistAdapter != null && !searchView.isIconified()) {
                artistAdapter.getFilter().filter(newText);
                artistAdapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submission to the SearchView's default handling.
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
                R.layout.fragment_categories, container, false);

        artistHelper = new SongController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int p, String from) {
                // Reached through artistHelper.handleItemClick; id and name are read from the
                // adapter item at the tapped position p.
                Intent intent = new Intent(getContext(), SongByOfflineActivity.class);
                intent.putExtra("type", getString(R.string.artist));
                intent.putExtra("id", artistAdapter.getItem(p).getId());
                intent.putExtra("name", artistAdapter.getItem(p).getName());
                startActivity(intent);
            }
        });

        emptyMessage = getString(R.string.err_no_artist_found);
        loadingBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        artistList = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        artistList.setLayoutManager(layoutManager);
        artistList.setItemAnimator(new DefaultItemAnimator());
        artistList.setHasFixedSize(true);

        artistList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The empty string is the source tag; the callback above does not read it.
                artistHelper.handleItemClick(position, "");
            }
        }));

        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // artistList is null until onCreateView runs, so a visible hint that comes earlier starts
        // no load, and loading waits for the next visible hint.
        if (isVisibleToUser && artistList != null) {
            if (!loaded)
                new LoadArtistsTask().execute();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void loadArtists() {
        // Runs on the task's worker thread and gets the resolver from the list's context.
        ContentResolver musicResolver = artistList.getContext().getContentResolver();
        Uri musicUri = android.provider.MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        String[] projection = {
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST
        };

        //iterate over results if valid
        Cursor musicCursor = musicResolver.query(musicUri, projection, null, null, null);
        // A null cursor or one with no rows adds nothing, so the shared list stays empty and the
        // empty state shows.
        if (musicCursor != null && musicCursor.moveToFirst()) {
            do {
                String id = String.valueOf(musicCursor.getLong(musicCursor.getColumnIndex(MediaStore.Audio.Artists._ID)));
                String name = musicCursor.getString(musicCursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
                // Appends to the shared list, so this relies on doInBackground calling it only
                // while that list is empty; otherwise every artist would be added again.
                PlayerState.artists.add(new Artist(id, name,  "null","null"));
            }
            while (musicCursor.moveToNext());
        }
        if (musicCursor != null) musicCursor.close();
    }

    class LoadArtistsTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            artistList.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            // PlayerState.artists is static, so after any instance fills it, later loads skip the
            // query and reuse it.
            if (PlayerState.artists.size() == 0)
                loadArtists();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // getContext is null once the fragment is detached; the result is then not bound and
            // no views are touched.
            if (getContext() != null) {
                setupAdapter();
                loadingBar.setVisibility(View.GONE);
            }
        }
    }

    public void updateEmptyState() {
        // Tests the shared list rather than the adapter, so a search that matches nothing does not
        // show the empty view.
        if (PlayerState.artists.size() > 0) {
            artistList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            artistList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // Removes the previous message so repeated calls do not stack several copies.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(emptyMessage);
            View btnClear = empty.findViewById(R.id.btn_empty_try);
            // The retry button from the shared no-data layout is hidden because this screen offers
            // no retry.
            btnClear.setVisibility(View.GONE);

            emptyView.addView(empty);
        }
    }
}
