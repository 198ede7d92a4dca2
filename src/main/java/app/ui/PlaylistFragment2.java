/*
 * Manages the user's saved playlists. It loads them from FavoriteStore into a two-column grid,
 * adds new ones through a dialog, and opens a tapped playlist in SongByOFFPlaylistActivity. The
 * local playlists list is the adapter's data: each change clears and refills it from the store,
 * notifies the adapter, then calls updateEmptyState to choose between the grid and a no-playlist
 * message. onCreateView loads once; onResume and setUserVisibleHint reload when the screen returns
 * or becomes visible. The search menu filters the adapter while the search view is expanded.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;
import com.SolriTor.Music.Offline.MusicEsan.SongByOFFPlaylistActivity;

import java.util.ArrayList;

import app.music.adapter.PlaylistAdapter;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.item.Playlist;
import app.music.util.FavoriteStore;
import app.music.util.SongController;

public class PlaylistFragment2 extends Fragment {
    RecyclerView playlistList;
    PlaylistAdapter playlistAdapter;
    /**
     * Created in onCreateView and given to the adapter; it is always refilled in place, so the
     * adapter keeps the same list object.
     */
    ArrayList<Playlist> playlists;

    FrameLayout emptyView;
    FavoriteStore playlistDb;
    SongController playlistHelper;

    SearchView searchView;
    Button addButton;

    /**
     * Lets onResume skip its first call, because onCreateView has just loaded the playlists.
     */
    Boolean loaded = false;

    public PlaylistFragment2() {
    }

    public static PlaylistFragment2 newInstance(int sectionNumber) {
        PlaylistFragment2 userPlaylistFragment = new PlaylistFragment2();
        return userPlaylistFragment;
    }

    private void showAddPlaylistDialog() {
        // Used after the dialog is shown to open the keyboard on the name field.
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText input = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView close = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button submit = (Button) dialog.findViewById(R.id.button_addplay_add);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name that is empty or only whitespace is ignored and the dialog stays open; an
                // accepted name is stored as typed, without trimming.
                if (!input.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list's contents are replaced by whatever addPlaylist returns, then the
                    // adapter and the empty state are refreshed to match.
                    playlists.addAll(playlistDb.addPlaylist(input.getText().toString(), false));
                    Toast.makeText(getContext(), getString(R.string.playlist_added), Toast.LENGTH_SHORT).show();
                    playlistAdapter.notifyDataSetChanged();
                    updateEmptyState();
                    dialog.dismiss();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Removes the default window background so only the dialog layout is drawn.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Posting delays focus and the keyboard request until after the current message, once the
        // shown dialog's field can take input.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(input, 0);
                input.requestFocus();
            }
        });
    }

    private void updateEmptyState() {
        // Tests the fragment's own list, so a search that hides every tile does not bring up the
        // empty message.
        if (playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistList.setVisibility(View.GONE);
            // Removes the previous message so repeated calls do not stack copies.
            emptyView.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View empty = inflater.inflate(R.layout.layout_err_nodata, null);

            ((TextView) empty.findViewById(R.id.tv_empty_msg)).setText(getString(R.string.err_no_playlist_found));
            View btnClear = empty.findViewById(R.id.btn_empty_try);
            btnClear.setVisibility(View.GONE);

            emptyView.addView(empty);
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first leaves one search item each time the menu is built.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search view is expanded.
            if (playlistAdapter != null && !searchView.isIconified()) {
                playlistAdapter.getFilter().filter(newText);
                playlistAdapter.notifyDataSetChanged();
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
                R.layout.fragment_my_playlist, container, false);

        playlistDb = new FavoriteStore(getContext());

        playlistHelper = new SongController(getContext(), new ItemClickCallback() {
            @Override
            public void onItemClick(int p, String from) {
                // Reached through playlistHelper; the playlist object at the tapped adapter
                // position is passed as the "item" extra.
                Intent i = new Intent(getContext(), SongByOFFPlaylistActivity.class);
                i.putExtra("item", playlistAdapter.getItem(p));
                startActivity(i);
            }
        });

        playlists = new ArrayList<>();
        // The same false flag is passed to every FavoriteStore load and add call in this fragment.
        playlists.addAll(playlistDb.loadPlaylists(false));

        addButton = (Button) rootView.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        playlistList = (RecyclerView) rootView.findViewById(R.id.rv_myplaylist);
        // Two playlists per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        playlistList.setLayoutManager(layoutManager);
        playlistList.setItemAnimator(new DefaultItemAnimator());
        playlistList.setHasFixedSize(true);
        playlistList.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        playlistAdapter = new PlaylistAdapter(getContext(), playlists, new OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                playlistHelper.handleItemClick(position, "");
            }

            @Override
            public void onDataChanged() {
                // Called by the adapter when its data changes, so removing the last playlist
                // switches to the empty message.
                updateEmptyState();
            }
        }, false);
        playlistList.setAdapter(playlistAdapter);

        updateEmptyState();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // playlistAdapter is set only in onCreateView, so a hint before the view exists is ignored
        // and that view's own load covers it.
        if (isVisibleToUser && playlistAdapter != null) {
            playlists.clear();
            playlists.addAll(playlistDb.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        // The first resume after creation only sets loaded, since the data was just read; every
        // later resume reloads from the store, so changes saved meanwhile appear.
        if (!loaded || playlistAdapter == null)
            loaded = true;
        else {
            playlists.clear();
            playlists.addAll(playlistDb.loadPlaylists(false));
            playlistAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
        super.onResume();
    }
}
