/*
 * Shows the device's audio albums in a two-column searchable grid and opens a song list for a
 * tapped album. Loading is lazy. When the pager marks the fragment visible after its view exists,
 * LoadAlbumsTask hides the grid and, on a background thread, fills the shared PlayerState.albums
 * list from MediaStore if that list is still empty. It then builds the adapter on that list and
 * switches between the grid and an empty message. A tap goes from the RecyclerView touch listener
 * to SongController, whose callback starts SongByOfflineActivity, and the search box filters
 * through the adapter once it exists.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;
import com.SolriTor.Music.Offline.MusicEsan.SongByOfflineActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import app.music.adapter.AlbumAdapter;
import app.music.item.AlbumItem;
import app.music.listener.ItemClickCallback;
import app.music.util.PlayerState;
import app.music.util.RecyclerItemClickListener;
import app.music.util.SongController;

public class AlbumsFragment2 extends Fragment {

    RecyclerView albumList;
    GridLayoutManager layoutManager;
    CircularProgressBar progressBar;
    FrameLayout emptyView;

    SongController songController;
    AlbumAdapter adapter;
    SearchView searchView;

    /**
     * Text for the empty view, read from resources in onCreateView so it is ready before any load
     * finishes.
     */
    String emptyMessage = "";
    /**
     * Set once the adapter is attached, which stops setUserVisibleHint from starting another load.
     */
    Boolean loaded = false;

    public static AlbumsFragment2 newInstance(int pageNumber) {
        AlbumsFragment2 albumsFragment = new AlbumsFragment2();
        return albumsFragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first so this fragment's search item replaces the existing items
        // instead of being added to them.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Ignored until the adapter exists, and while the search view is collapsed
            // (iconified).
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves submit handling to the SearchView, since filtering already
            // runs on every text change.
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_albums, container, false);

        // Tap callback that looks up the album at the adapter position and passes its id and name,
        // with the albums label as the type, to the song list screen.
        songController = new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String viewId) {
                Intent intent = new Intent(getActivity(), SongByOfflineActivity.class);
                intent.putExtra("id", adapter.getItem(position).getId());
                intent.putExtra("name", adapter.getItem(position).getName());
                intent.putExtra("type", getString(R.string.albums));
                startActivity(intent);
            }
        });

            emptyMessage = getString(R.string.err_no_albums_found);
            progressBar = (CircularProgressBar) view.findViewById(R.id.pb_albums);
            emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
            albumList = (RecyclerView) view.findViewById(R.id.rv_albums);
            layoutManager = new GridLayoutManager(getActivity(), 2);
            albumList.setLayoutManager(layoutManager);
            albumList.setItemAnimator(new DefaultItemAnimator());
            albumList.setHasFixedSize(true);

            // Touches are routed through SongController rather than the adapter, with an empty
            // string as the view id.
            albumList.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        songController.handleItemClick(position, "");
                    }
                })
            );

        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        // Loads only when the fragment becomes visible, after onCreateView has set albumList, and
        // before any adapter is built. If the hint arrives before the view exists, nothing loads
        // until the next visible hint.
        if(isFragmentVisible && albumList != null && !loaded) {
            new LoadAlbumsTask().execute();
        }
        super.setUserVisibleHint(isFragmentVisible);
    }

    class LoadAlbumsTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            albumList.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // PlayerState.albums is a static list shared across instances, so once it is filled
            // the MediaStore query is skipped and the earlier result is reused. A library with no
            // albums is queried again on each load.
            if(PlayerState.albums.size() == 0) {
                loadAlbums();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String o) {
            // After detach, getActivity() is null and the adapter is not built, so loaded stays false and a
            // later visibility change loads again.
            if (getActivity() != null) {
                setupAdapter();
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the background thread. It only appends to PlayerState.albums and reads a Context
     * from albumList, without changing any view.
     */
    public void loadAlbums() {
        String[] projection = new String[]{
                android.provider.MediaStore.Audio.Albums._ID,
                android.provider.MediaStore.Audio.Albums.ALBUM,
                android.provider.MediaStore.Audio.Albums.ARTIST,
                android.provider.MediaStore.Audio.Albums.ALBUM_ART,
                android.provider.MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        // No selection and no sort order, so every album row the media store returns is read, in
        // its default order.
        Cursor cur = albumList.getContext().getContentResolver()
                .query(android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        null);

        if (cur != null && cur.moveToFirst()) {
            do {
                String id = String.valueOf(cur.getLong(cur.getColumnIndex(android.provider.MediaStore.Audio.Media._ID)));
                String title = cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.AlbumColumns.ALBUM));
                // The album art path is turned into a file URI and passed as both image arguments
                // of AlbumItem.
                String albumArt = "file://" + cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.AlbumColumns.ALBUM_ART));
                String artist = cur.getString(cur.getColumnIndex(android.provider.MediaStore.Audio.AlbumColumns.ARTIST));

                PlayerState.albums.add(new AlbumItem(id, title, albumArt, albumArt, artist));
            } while (cur.moveToNext());
        }

        // Closed whether or not any rows were read; a null cursor leaves the list unchanged.
        if (cur != null) cur.close();
    }

    private void setupAdapter() {
        // The adapter is built once on the shared list, and later calls only refresh visibility.
        if (adapter == null) {
            adapter = new AlbumAdapter(getActivity(), PlayerState.albums, false);
            albumList.setAdapter(adapter);
            loaded = true;
        }
        updateAlbumsEmptyState();
    }

    public void updateAlbumsEmptyState() {
        if(PlayerState.albums.size() > 0) {
            albumList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            albumList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            // Old content is removed first so that repeated calls show one message rather than a
            // stack of them.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView tvMsg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(emptyMessage);

            // The retry button is hidden because a new load starts only from a visibility change.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(layout);
        }
    }

}
