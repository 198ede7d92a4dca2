/*
 * Shows categories from the server in a three-column grid, one page at a time, with a search
 * filter and an error panel. onCreateView wires the listeners and loads the first page through
 * loadCategories, which runs CategoriesTask on the categories URL plus the current page. While a
 * scroll-triggered page is loading, a null placeholder sits at the end of items. The callback
 * removes it before adding the results or showing an error. The fields page, allLoaded, refreshing
 * and loadingMore, shared by the scroll listener and the callbacks, control paging and whether the
 * adapter is rebuilt or notified.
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

import app.music.adapter.CategoryAdapter;
import app.music.asynctasks.CategoriesTask;
import app.music.listener.CategoriesCallback;
import app.music.listener.ItemClickCallback;
import app.music.item.CategoryItem;
import app.music.util.Constants;
import app.music.util.EndlessScrollListener;
import app.music.util.RecyclerItemClickListener;
import app.music.util.SongController;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    /**
     * Checks the network before each load and receives taps. Its callback opens SongByCatActivity
     * for the tapped category.
     */
    SongController contentLoader;
    /**
     * Backs the adapter. During a scroll load its last entry is a null placeholder, so code
     * reading it must allow for null at the end.
     */
    ArrayList<CategoryItem> items;
    CircularProgressBar progressBar;
    RecyclerView recyclerView;

    CategoryAdapter adapter;
    FrameLayout emptyView;
    /**
     * Holds one of three string resources. showEmptyState compares it with those strings to pick a
     * layout.
     */
    String errorMessage;
    GridLayoutManager layoutManager;
    SearchView searchView;
    /**
     * Set when a scroll load starts and cleared on every outcome, so only one placeholder and one
     * request are in flight at a time.
     */
    Boolean loadingMore = false;
    /**
     * The next page to request. It rises only after a non-empty successful page.
     */
    int page = 1;
    /**
     * Set once a page returns empty. After that, scrolling only asks the adapter to show the end
     * of the list.
     */
    Boolean allLoaded = false;
    /**
     * Set by the scroll listener just before it loads. It tells the callbacks a placeholder is
     * present and tells showCategories to notify rather than rebuild.
     */
    Boolean refreshing = false;

    public CategoriesFragment() {
        // Required empty public constructor
    }


    /**
     * Every path here, including the offline one, removes the placeholder when refreshing is set,
     * so the list never keeps a stale null.
     */
    private void loadCategories() {
        if(contentLoader.isNetworkAvailable()) {
            new CategoriesTask(new CategoriesCallback() {
                @Override
                public void onEnd(String success, ArrayList<CategoryItem> list) {
                    if(getActivity() != null) {
                        if(success.equals("1")) {
                            // refreshing is set by the scroll listener right before it calls
                            // loadCategories, after it appended the null.
                            if(refreshing) {
                                // Remove the loading placeholder added at the end of the list
                                items.remove(items.size() - 1);
                                // After the removal, size equals the old last index. With 10
                                // entries and the placeholder at 9, removal leaves 9, and position
                                // 9 is reported as removed.
                                adapter.notifyItemRemoved(items.size());
                            }
                            if(list.size() == 0) {
                                errorMessage = getString(R.string.err_no_cat_found);
                                allLoaded = true;
                                // If the very first page is empty, showCategories has never run,
                                // so the adapter does not exist yet. The exception is caught so
                                // the empty panel still appears.
                                try {
                                    adapter.showEndOfList();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showEmptyState();
                            }
                            else {
                                // Advancing before the append means the next request fetches the
                                // following page.
                                page++;
                                items.addAll(list);
                                showCategories();
                            }
                        }
                        else {
                            // On a server error while refreshing, the null placeholder added by
                            // the scroll listener is taken out too.
                            if(refreshing) {
                                items.remove(items.size() - 1);
                                adapter.notifyItemRemoved(items.size());
                            }
                            errorMessage = getString(R.string.err_server);
                            showEmptyState();
                        }
                        // Runs on every attached outcome, so a later scroll can request again.
                        progressBar.setVisibility(View.GONE);
                        loadingMore = false;
                    }
                }

                @Override
                public void onStart() {
                    // The full-screen spinner appears only while no items exist. Later pages show
                    // the placeholder row instead.
                    if(items.size() == 0) {
                        items.clear();
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }).execute(Constants.URL_CATEGORIES + page);
        }
        else {
            // Without a request there is no onEnd, so the placeholder is taken out here.
            if(refreshing) {
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            }
            loadingMore = false;
            errorMessage = getString(R.string.err_internet_not_conn);
            showEmptyState();
        }
    }

    /**
     * The first load attaches a new adapter over items. Scroll loads only notify, since the
     * adapter already wraps the same list.
     */
    private void showCategories() {
        if(!refreshing) {
            adapter = new CategoryAdapter(getActivity(),items);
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
            // Returning false leaves submit handling to the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // The query is applied only when an adapter exists, gated also by searchView.isIconified().
            if(adapter != null && !searchView.isIconified()) {
                // Filter the list by the query
                adapter.getFilter().filter(query);
                adapter.notifyDataSetChanged();
            }
            // Returning true reports the change as handled, even when no filtering ran.
            return true;
        }
    };

    /**
     * Called because of setHasOptionsMenu(true). It keeps only the search action and stores
     * searchView for the query listener.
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
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        // The category comes from adapter.getItem(pos), so the adapter resolves the position.
        contentLoader = new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int pos, String streamURL) {
                // Open the songs of the selected category
                Intent songPlayingActivity = new Intent(getActivity(), SongByCatActivity.class);
                songPlayingActivity.putExtra("type", getString(R.string.categories));
                songPlayingActivity.putExtra("id", adapter.getItem(pos).getId());
                songPlayingActivity.putExtra("name", adapter.getItem(pos).getName());
                startActivity(songPlayingActivity);
            }
        });

        items = new ArrayList<>();
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.pb_cat);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_cat);
        // Three columns. Rows the adapter marks with isSpanFull span all three.
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isSpanFull(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps reach the controller with an empty stream string.
                contentLoader.handleItemClick(position, "");
            }
        }));

        // Each load adds exactly one null placeholder, guarded by loadingMore, so the single
        // remove on each outcome of the load matches it.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if(!allLoaded) {

                    if(!loadingMore) {
                        loadingMore = true;
                        // Placeholder item shown while the next page loads
                        items.add(null);
                        // The new null sits at size - 1, so that index is reported as inserted.
                        adapter.notifyItemInserted(items.size() - 1);

                        // The zero-delay post runs the load after this scroll callback returns.
                        // The insert above is therefore dispatched before any removal the callback
                        // makes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                refreshing = true;
                                loadCategories();
                            }
                        }, 0);
                    }

                }

                else {
                    // Show end of list progress bar
                    adapter.showEndOfList();
                }
            }
        });

        // The first request runs with refreshing false, so its results create the adapter.
        loadCategories();

        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Shows the grid when any entry exists, counting a placeholder. Otherwise it replaces
     * emptyView's contents with the error layout that matches errorMessage, and its retry button
     * calls loadCategories.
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
            // Stops repeated calls from stacking error panels.
            emptyView.removeAllViews();
            LayoutInflater mInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = null;
            if (errorMessage.equals(getString(R.string.err_no_cat_found))) {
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
                    loadCategories();
                }
            });
            emptyView.addView(view);
        }
    }
}
