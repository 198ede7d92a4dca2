/*
 * Lists the user's saved playlists in a two-column searchable grid, lets the user add one through
 * a dialog, and opens the songs of a tapped playlist. The playlists come from FavoriteStore when
 * the view is created and are held in one list handed to PlaylistAdapter. Adding a playlist
 * refills that same list from the store's result and notifies the adapter. Taps go through
 * SongController, whose callback passes the tapped Playlist to SongByMyPlaylistActivity, and both
 * the adapter's data-change callback and the add dialog call updatePlaylistEmptyState to switch
 * between the grid and the empty message.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SolriTor.Music.Offline.MusicEsan.R;
import com.SolriTor.Music.Offline.MusicEsan.SongByMyPlaylistActivity;

import java.util.ArrayList;

import app.music.adapter.PlaylistAdapter;
import app.music.item.Playlist;
import app.music.listener.ItemClickCallback;
import app.music.listener.OnItemActionListener;
import app.music.util.FavoriteStore;
import app.music.util.SongController;

public class PlaylistFragment
        extends Fragment {

    RecyclerView playlistGrid;
    FrameLayout emptyView;
    Button addButton;

    SongController songController;
    FavoriteStore playlistManager;
    PlaylistAdapter adapter;

    /**
     * This is the list given to the adapter. After onCreateView it is only cleared and refilled,
     * never reassigned, so the adapter keeps seeing its current contents.
     */
    ArrayList<Playlist> playlists;
    SearchView searchView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces any existing menu items with the search item and attaches the query listener.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String s) {
            // Filtering runs only once the adapter exists and while the search view is expanded.
            if (adapter != null && !searchView.isIconified()) {
                adapter.getFilter().filter(s);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_playlist, container, false);

        playlistManager = new FavoriteStore(getActivity());

        // The Playlist object itself goes into the intent under "item".
        songController = new SongController(getActivity(), new ItemClickCallback() {
            @Override
            public void onItemClick(int position, String viewId) {
                Intent intent = new Intent(getActivity(), SongByMyPlaylistActivity.class);
                intent.putExtra("item", adapter.getItem(position));
                startActivity(intent);
            }
        });

        playlists = new ArrayList<>();
        playlists.addAll(playlistManager.loadPlaylists(true));

        addButton = (Button) view.findViewById(R.id.button_add_myplaylist);
        emptyView = (FrameLayout) view.findViewById(R.id.fl_empty);
        playlistGrid = (RecyclerView) view.findViewById(R.id.rv_myplaylist);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        playlistGrid.setLayoutManager(gridLayoutManager);
        playlistGrid.setItemAnimator(new DefaultItemAnimator());
        playlistGrid.setHasFixedSize(true);
        playlistGrid.setNestedScrollingEnabled(false);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddPlaylistDialog();
            }
        });

        // onDataChanged from the adapter checks the empty state again, and item taps are passed to
        // SongController with an empty view id.
        adapter = new PlaylistAdapter(getActivity(), playlists, new OnItemActionListener() {
            @Override
            public void onDataChanged() {
                updatePlaylistEmptyState();
            }

            @Override
            public void onItemClick(int option) {
                songController.handleItemClick(option, "");
            }
        }, true);
        playlistGrid.setAdapter(adapter);
        // Runs once here so that an empty store shows its message straight away.
        updatePlaylistEmptyState();

        setHasOptionsMenu(true);
        return view;
    }

    private void showAddPlaylistDialog() {
        // Fetched before the dialog is built and captured for the deferred keyboard call below.
        final InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_add_playlist);

        final EditText etPlaylistName = (EditText) dialog.findViewById(R.id.et_dialog_addplay);
        ImageView ivDialogClose = (ImageView) dialog.findViewById(R.id.iv_addplay_close);
        Button btnDialogAdd = (Button) dialog.findViewById(R.id.button_addplay_add);

        btnDialogAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name that is blank after trimming is ignored and the dialog stays open.
                // Otherwise the text is stored untrimmed, exactly as typed.
                if (!etPlaylistName.getText().toString().trim().isEmpty()) {
                    playlists.clear();
                    // The list that addPlaylist returns replaces the contents, so the grid shows
                    // the store's full list and not just the new item.
                    playlists.addAll(playlistManager.addPlaylist(etPlaylistName.getText().toString(), true));
                    Toast.makeText(getActivity(), getString(R.string.playlist_added), Toast.LENGTH_SHORT)
                            .show();
                    adapter.notifyDataSetChanged();
                    updatePlaylistEmptyState();
                    dialog.dismiss();
                }
            }
        });

        ivDialogClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow()
                .getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.show();
        // The width is set after show() so that the dialog spans the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Posted so that the keyboard request and the focus change run after the dialog has been
        // shown, on a later pass of the main loop.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                inputManager.showSoftInput(etPlaylistName, 0);
                etPlaylistName.requestFocus();
            }
        });
    }

    private void updatePlaylistEmptyState() {
        if(playlists.size() > 0) {
            emptyView.setVisibility(View.GONE);
            playlistGrid.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            playlistGrid.setVisibility(View.GONE);

            // Cleared so that repeated calls leave a single message.
            emptyView.removeAllViews();

            LayoutInflater inflater = (LayoutInflater) requireContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(R.layout.layout_err_nodata, null);

            TextView tvMsg = (TextView) layout.findViewById(R.id.tv_empty_msg);
            tvMsg.setText(getString(R.string.err_no_playlist_found));

            // There is no retry here, because the add button is the way out of the empty state.
            layout.findViewById(R.id.btn_empty_try).setVisibility(View.GONE);

            emptyView.addView(layout);
        }
    }
}
