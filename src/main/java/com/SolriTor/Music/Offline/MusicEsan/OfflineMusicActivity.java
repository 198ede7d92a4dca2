package com.SolriTor.Music.Offline.MusicEsan;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.music.util.SongController;
import app.ui.AlbumsFragment2;
import app.ui.ArtistFragment;
import app.ui.CategorySongsFragment;
import app.ui.PlaylistFragment2;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * The device music library: tabs of the device's albums, artists and songs and of the local
 * playlists.
 */
public class OfflineMusicActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Back first collapses an expanded player panel, then closes an open dialog, and leaves the
     * screen only when neither is showing.
     */
    @Override
    public void onBackPressed() {
        if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes into the content frame that super.onCreate builds; drawer, mainToolbar
        // and slidingPanel are not set here, so super.onCreate must run first.
        FrameLayout contentFrameLayout = (FrameLayout) findViewById(R.id.content_frame);
        getLayoutInflater().inflate(R.layout.activity_offline_music, contentFrameLayout);

        // This screen shows a back arrow in place of the drawer toggle, so the drawer is also kept
        // from opening by a swipe.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        new SongController(this).applyWindowStyle(getWindow());

        // Set again so the up arrow reaches onOptionsItemSelected instead of the drawer toggle.
        mainToolbar.setTitle(getString(R.string.offline_music_title));
        setSupportActionBar(mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

        tabLayout = (TabLayout) findViewById(R.id.tab_offline_music);
        viewPager = (ViewPager) findViewById(R.id.vp_offline_music);
        // The adapter must be set before setupWithViewPager, because the tabs are built from its
        // page count and titles.
        viewPager.setAdapter(new PagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as back, so it first collapses the panel or closes the dialog
                // before it leaves the screen.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * The four pages. The default behaviour of FragmentPagerAdapter tells each page through
     * setUserVisibleHint when it becomes the shown one, which is when the album and artist pages
     * load.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        final ArrayList<Fragment> pages = new ArrayList<>();
        /**
         * Titles go by position and must stay in the same order as the pages added in the
         * constructor.
         */
        final String[] titles = {
                getString(R.string.offline_tab_albums),
                getString(R.string.offline_tab_artists),
                getString(R.string.offline_tab_songs),
                getString(R.string.offline_tab_playlists)
        };
        /**
         * finishUpdate runs after every pager update; this flag limits the extra visibility call
         * to the first one.
         */
        boolean firstShown = false;

        @SuppressWarnings("deprecation")
        PagerAdapter() {
            super(getSupportFragmentManager());
            pages.add(AlbumsFragment2.newInstance(0));
            pages.add(ArtistFragment.newInstance(1));
            pages.add(CategorySongsFragment.newInstance(2));
            pages.add(PlaylistFragment2.newInstance(3));
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * ViewPager makes the first page the shown one before that page has its view, when the
         * page cannot load yet; so the page is told once more after the pages were added.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            if (!firstShown) {
                firstShown = true;
                pages.get(viewPager.getCurrentItem()).setUserVisibleHint(true);
            }
        }
    }
}
