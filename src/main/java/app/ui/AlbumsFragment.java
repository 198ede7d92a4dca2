/*
 * Shows albums from the server in a two-column grid, one page at a time, with a search filter and
 * an error panel when there is nothing to show. onCreateView builds the views and listeners, then
 * calls loadAlbums for the first page. loadAlbums runs AlbumsTask on the albums URL with the
 * current page number appended. Its callback adds the results, moves page on, and hands off to
 * showAlbums or showEmptyState. The scroll listener and the callback share page, allLoaded,
 * refreshing and loadingMore, which decide whether another page is requested and whether the
 * adapter is rebuilt or only notified.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.SolriTor.Music.Offline.MusicEsan.SongByCatActivity;

import app.music.adapter.AlbumAdapter;
import app.music.asynctasks.AlbumsTask;
import app.music.listener.AlbumsCallback;
import app.music.listener.ItemClickCallback;
import app.music.item.AlbumItem;
import app.music.util.Constants;
import app.music.util.EndlessScrollListener;
import app.music.util.RecyclerItemClickListener;
import app.music.util.SongController;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class AlbumsFragment extends Fragment {

    /**
     * Checks the network before each load and receives taps. Its callback opens SongByCatActivity
     * for the tapped album.
     */
    SongController contentLoader;
    /**
     * The one list behind the adapter. Each successful page is appended to it, and showEmptyState
     * checks its size.
     */
    ArrayList<AlbumItem> items;
    CircularProgressBar progressBar;
    RecyclerView recyclerView;
    AlbumAdapter adapter;
    FrameLayout emptyView;
    /**
     * Holds one of three string resources. showEmptyState compares it with those strings to pick a
     * layout, so it must be set before showEmptyState runs on an empty list.
     */
    String errorMessage;
    SearchView searchView;
    GridLayoutManager layoutManager;

    /**
     * The next page to request. It starts at 1 and rises only after a non-empty successful page,
     * so after two such pages the request is URL_ALBUMS + 3.
     */
    int page = 1;

    /**
     * allLoaded stops scroll loads once a page comes back empty. refreshing, once set by the
     * scroll listener, makes showAlbums notify instead of rebuilding. loadingMore prevents
     * overlapping scroll requests.
     */
    Boolean allLoaded = false, refreshing = false, loadingMore = false;

    public AlbumsFragment() {
        // Required empty public constructor
    }

    private void loadAlbums() {
        if(contentLoader.isNetworkAvailable()) {
            new AlbumsTask(new AlbumsCallback() {
                @Override
                public void onEnd(String success, ArrayList<AlbumItem> list) {
                    // The task can finish after the fragment has left its activity, and getString
                    // needs an attached context, so nothing is touched then.
                    if(getActivity() != null) {
                        // The string "1" means the server succeeded, and anything else is treated
                        // as a server error. An empty list marks the end of the data. If earlier
                        // pages are already in items, showEmptyState keeps the grid visible.
                        if(success.equals("1")) {
                            if(list.size() == 0) {
                                errorMessage = getString(R.string.err_no_albums_found);
                                allLoaded = true;
                                showEmptyState();
                            }
                            else {
                                // Advancing before the append means the next request asks for the
                                // following page.
                                page++;
                                items.addAll(list);
                                showAlbums();
                            }
                        }
                        else {
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Both run on every outcome once attached, so a later scroll can start a
                        // new request.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner appears only while the list is still empty, so later
                    // pages load without hiding the grid.
                    if(items.size() == 0) {
                        items.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(Constants.URL_ALBUMS + page);
        }
        else {
            loadingMore = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first load creates the adapter over items. Later scroll loads only notify it, because
     * the adapter already holds the same list that was just appended to.
     */
    private void showAlbums() {
        if(!refreshing) {
            adapter = new AlbumAdapter(getActivity(),items,true);
            recyclerView.setAdapter(adapter);
            showEmptyState();
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView itself.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Filtering runs only once an adapter exists; the outcome of searchView.isIconified() decides
            // whether the query is applied.
            if(adapter != null && !searchView.isIconified()) {
                // Filter the list by the query
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true reports the text change as handled, even when no filtering ran.
            return true;
        }
    };

    /**
     * Runs because onCreateView calls setHasOptionsMenu(true). It clears any earlier items so only
     * the search action shows, and it stores searchView for the query listener's isIconified
     * check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_albums, container, false);

        // The album is read through adapter.getItem(pos), so the position is resolved by the
        // adapter rather than by items.
        contentLoader = new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int pos, String streamURL) {
                // Open the songs of the selected album
                Intent songPlayingActivity = new Intent(getActivity(), SongByCatActivity.class);
                songPlayingActivity.putExtra("type", getString(R.string.albums));
                songPlayingActivity.putExtra("id", adapter.getItem(pos).getId());
                songPlayingActivity.putExtra("name", adapter.getItem(pos).getName());
                startActivity(songPlayingActivity);
            }
        });

        items = new ArrayList<>();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_albums);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_albums);
        // Two columns. Positions the adapter reports as isSpanFull take every column, and all
        // others take one.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isSpanFull(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        // Taps go to the controller with an empty stream string.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                contentLoader.handleItemClick(position, "");
            }
        }));

        // The listener's own page argument is not used; the fragment's page field chooses the
        // request. loadingMore is set at once, so repeated scroll callbacks start only one load.
        // The load is posted with zero delay, so it runs after the current scroll callback
        // returns. refreshing is set first so showAlbums notifies instead of replacing the
        // adapter.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if(!allLoaded && !loadingMore) {
                    loadingMore = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = true;
                            loadAlbums();
                        }
                    }, 0);
                }
            }
        });

        // The first request runs with refreshing false, so its results create the adapter.
        loadAlbums();

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Shows the grid whenever any items exist. Otherwise it fills emptyView with the layout that
     * matches errorMessage and makes its retry button call loadAlbums.
     */
    public void showEmptyState() {
        if(items.size() > 0) {
            // Don't show empty state icon
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

        else {
            recyclerView.setVisibility(View.GONE);
            // Show empty state icon
            emptyView.setVisibility(View.VISIBLE);
            // Clears the previous panel so repeated calls do not stack error views.
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_albums_found))) {
                view = mInflater.inflate(R.layout.layout_err_nodata, null);
            }
            else if (errorMessage.equals(getString(R.string.err_internet_not_conn))) {
                view = mInflater.inflate(R.layout.layout_err_internet, null);
            }
            else if(errorMessage.equals(getString(R.string.err_server))) {
                view = mInflater.inflate(R.layout.layout_err_server, null);
            }
            TextView messageView = (TextView) view.findViewById(R.id.tv_empty_msg);
            messageView.setText(errorMessage);
            View tryButton = view.findViewById(R.id.btn_empty_try);
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries the same page number, since page only moves after a successful,
                    // non-empty page.
                    loadAlbums();
                }
            });
            emptyView.addView(view);
        }
    }
}
