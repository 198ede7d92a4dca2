/*
 * Builds the home screen: a vertical list of banners and a horizontal row of server playlists,
 * both filled by a BannerLoader that loadBanners starts from onCreateView and again from the
 * no-internet retry button. BannerLoader reports through BannerLoadCallback. onStart shows the
 * spinner, onPlaylists replaces the playlist list, and onEnd appends banners and, if
 * PlayerState.playQueue is empty, fills it with the returned songs and shows the first one in the
 * BaseActivity player. A banner tap goes through SongController.handleItemClick to
 * SongByCatActivity, a playlist tap opens SongByServerPlaylistActivity, and submitting a search
 * puts OnlineSearchFragment over this fragment on the back stack.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.BaseActivity;
import com.SolriTor.Music.Offline.MusicEsan.PlayerService;
import com.SolriTor.Music.Offline.MusicEsan.R;
import com.SolriTor.Music.Offline.MusicEsan.SongByCatActivity;
import com.SolriTor.Music.Offline.MusicEsan.SongByServerPlaylistActivity;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

import app.music.adapter.BannerAdapter;
import app.music.adapter.ServerPlaylistAdapter;
import app.music.asynctasks.BannerLoader;
import app.music.listener.BannerLoadCallback;
import app.music.listener.ItemClickCallback;
import app.music.item.Artist;
import app.music.item.AlbumItem;
import app.music.item.Banner;
import app.music.item.PlaylistItem;
import app.music.item.Song;
import app.music.util.FavoriteStore;
import app.music.util.PlayerState;
import app.music.util.RecyclerItemClickListener;
import app.music.util.SongController;

/**
 * Each field is set in onCreateView, and loadBanners and its callbacks depend on them being set
 * first.
 */
public class HomeFragment extends Fragment {
    RecyclerView bannerRecycler;
    ArrayList<Banner> banners;
    String errorMessage;
    BannerAdapter bannerAdapter;
    CircularProgressBar progressBar;
    FrameLayout emptyView;
    LinearLayout homeContent;
    SearchView searchView;
    SongController playbackController;
    RecyclerView playlistRecycler;
    ArrayList<PlaylistItem> playlists;
    ServerPlaylistAdapter playlistAdapter;

    /**
     * Needs playbackController, the lists, their adapters, emptyView, progressBar and homeContent
     * to be assigned, which is why onCreateView calls it only after all of them.
     */
    private void loadBanners() {
        if (playbackController.isNetworkAvailable()) {
            new BannerLoader(new BannerLoadCallback() {
                @Override
                public void onPlaylists(ArrayList<PlaylistItem> playlists) {
                    // Results can arrive after the fragment is detached; then getActivity() is
                    // null, and getString would fail without a context, so the whole update is
                    // skipped.
                    if (getActivity() != null) {
                        // The qualified name is needed because the parameter shadows the field.
                        // The list is cleared and refilled in place because playlistAdapter holds
                        // this same object; reassigning the field would leave the adapter showing
                        // the old list.
                        HomeFragment.this.playlists.clear();
                        HomeFragment.this.playlists.addAll(playlists);
                        playlistAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onEnd(String response, ArrayList<Banner> banners, ArrayList<AlbumItem> albums, ArrayList<Artist> artists, ArrayList<Song> songs) {
                    if (getActivity() != null) {
                        // Only a response of exactly "1" takes the success branch; any other
                        // string sets the server error message.
                        if (response.equals("1")) {
                            HomeFragment.this.banners.addAll(banners);
                            bannerAdapter.notifyDataSetChanged();
                            // The queue is filled only when empty, so a queue built on another
                            // screen is kept. If the queue had 0 entries and 5 songs arrive, it
                            // ends with those 5, and get(0) is the first returned song.
                            if (PlayerState.playQueue.size() == 0) {
                                if (songs.size() > 0) {
                                    PlayerState.playQueue.addAll(songs);
                                    ((BaseActivity) getActivity()).updatePlayer(PlayerState.playQueue.get(0), "home");
                                }
                            }
                            homeContent.setVisibility(View.VISIBLE);
                            // errorMessage is only stored here, never shown; emptyView keeps the
                            // no-internet layout added in onCreateView.
                            errorMessage = getString(R.string.err_no_artist_found);
                        } else {
                            errorMessage = getString(R.string.err_server);
                        }
                        // Runs on both branches, so the spinner never stays up after a finished
                        // load.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Called before the load starts; the content and empty views stay hidden until
                    // onEnd or a retry changes them.
                    emptyView.setVisibility(View.GONE);
                    homeContent.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }).execute(PlayerState.homeUrl);
        } else {
            getString(R.string.err_internet_not_conn);
            // The no-internet layout added in onCreateView is shown, with its retry button calling
            // this method again.
            emptyView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Same search item setup as the other list screens, with a different listener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        // show as action if room, collapsible action view
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Home keeps nothing to filter while typing, so returning false leaves text changes to
            // the SearchView.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is put into a URL, so it is encoded there; a space becomes %20.
            PlayerState.searchText = Uri.encode(query);
            OnlineSearchFragment fragment = new OnlineSearchFragment();
            androidx.fragment.app.FragmentManager fragmentManager = getParentFragmentManager();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Home is hidden, not removed, so it keeps its view and loaded data; addToBackStack
            // lets back undo the whole transaction and show it again.
            fragmentTransaction.hide(fragmentManager.findFragmentByTag(getString(R.string.home)));
            fragmentTransaction.add(R.id.fragment, fragment, getString(R.string.search));
            fragmentTransaction.addToBackStack(getString(R.string.search));
            fragmentTransaction.commit();
            // Returning true consumes the submit, so the SearchView does no default action of its
            // own.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        playbackController =new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String type) {
                // The type string decides the action. This file sends only the banner type, from
                // the banner touch listener below.
                if (type.equals(getString(R.string.songs))) {
                    PlayerState.isOnline = true;
                    PlayerState.playQueue.clear();
                    PlayerState.playPos = position;
                    Intent intent = new Intent(getActivity(), PlayerService.class);
                    intent.setAction("action.ACTION_PLAY");
                    getActivity().startService(intent);
                } else if (type.equals(getString(R.string.banner))) {
                    Intent intent = new Intent(getActivity(), SongByCatActivity.class);
                    intent.putExtra("type", getString(R.string.banner));
                    // position comes from the banner list's touch listener, so it indexes banners,
                    // the same list bannerAdapter renders.
                    intent.putExtra("id", banners.get(position).getId());
                    intent.putExtra("name", banners.get(position).getName());
                    intent.putExtra("songs", banners.get(position).getSongs());
                    startActivity(intent);
                }
            }
        });

        new FavoriteStore(getActivity());
        new ArrayList<>();
        banners = new ArrayList<>();

        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_home);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        // The no-internet view is added once here; later loads only toggle emptyView's visibility.
        LayoutInflater inflater1 = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View noInternetView = inflater1.inflate(R.layout.layout_err_internet, null);
        emptyView.addView(noInternetView);
        noInternetView.findViewById(R.id.btn_empty_try).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the full load, including the connectivity check.
                loadBanners();
            }
        });

        bannerRecycler = (RecyclerView) view.findViewById(R.id.rv_home_banner);
        RecyclerView.LayoutManager bLayoutManager = new LinearLayoutManager(getActivity());
        bannerRecycler.setLayoutManager(bLayoutManager);
        bannerRecycler.setItemAnimator(new DefaultItemAnimator());
        bannerRecycler.setHasFixedSize(true);
        // Nested scrolling is off so the list does not take part in a scrolling parent's nested
        // scroll.
        bannerRecycler.setNestedScrollingEnabled(false);
        bannerAdapter = new BannerAdapter(getActivity(), banners);
        bannerRecycler.setAdapter(bannerAdapter);

        // The server's playlists, in a row of tiles under the banners; a tap opens its songs.
        playlists = new ArrayList<>();
        playlistRecycler = (RecyclerView) view.findViewById(R.id.rv_home_playlist);
        // false for reverseLayout keeps the tiles in list order from the start edge.
        playlistRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        playlistRecycler.setNestedScrollingEnabled(false);
        playlistAdapter = new ServerPlaylistAdapter(getActivity(), playlists);
        playlistRecycler.setAdapter(playlistAdapter);
        playlistRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), SongByServerPlaylistActivity.class);
                // The PlaylistItem at the tapped position is passed whole to the next screen.
                intent.putExtra("item", playlists.get(position));
                startActivity(intent);
            }
        }));

        // Assigned before loadBanners because the loader's callbacks show and hide homeContent.
        homeContent = (LinearLayout) view.findViewById(R.id.ll_home);
        loadBanners();

        bannerRecycler.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Passes the banner type so the callback in onCreateView opens the category screen
                // for banners.get(position).
                playbackController.handleItemClick(position, getString(R.string.banner));
            }
        }));
        return view;
    }
}
