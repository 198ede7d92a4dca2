/*
 * Hosts a bottom navigation bar with four tabs and a centre button. Each tab places a new content
 * fragment into R.id.fragment_dash through showFragment, which also sets the action bar title. The
 * centre button starts OfflineMusicActivity. Home is shown each time the view is created.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SolriTor.Music.Offline.MusicEsan.MainActivity;
import com.SolriTor.Music.Offline.MusicEsan.OfflineMusicActivity;
import com.SolriTor.Music.Offline.MusicEsan.R;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;

import app.music.util.SongController;

public class DashboardFragment extends Fragment {

    /**
     * This instance's navigation view, so a destroyed view and its activity are not kept.
     */
    SpaceNavigationView navigationView;
    /**
     * Taken from getParentFragmentManager, so the swapped fragments are managed alongside this one
     * in the fragment_dash container.
     */
    FragmentManager fragmentManager;



    public DashboardFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_dashboard, container, false);

        setHasOptionsMenu(true);
        new SongController(getActivity());
        fragmentManager = getParentFragmentManager();
        navigationView = (SpaceNavigationView)view.findViewById(R.id.space);
        // Gives the bar the saved state before its items are added.
        navigationView.initWithSaveInstanceState(savedInstanceState);
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.home),
                R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.recent),
                R.mipmap.ic_recent));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.categories),
                R.mipmap.ic_categories));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.latest),
                R.mipmap.ic_latest));

        // Each new view starts on Home, whatever tab was active before.
        showFragment(new HomeFragment(), getString(R.string.home));

        navigationView.setSpaceOnClickListener(new SpaceOnClickListener() {
            @Override
            public void onItemClick(int itemIndex, String itemName) {

                // Indexes follow the addSpaceItem order: 0 is home, 1 is recent, 2 is categories
                // and 3 is latest. Tab 1 uses the recently_played string as its title, not the
                // recent label.
                switch(itemIndex) {
                    case 0:
                        // Home
                        HomeFragment homeFragment = new HomeFragment();
                        showFragment(homeFragment, getString(R.string.home));
                        break;
                    case 1:
                        // Recently played
                        RecentSongsFragment recentSongsFragment = new RecentSongsFragment();
                        showFragment(recentSongsFragment, getString(R.string.recently_played));
                        break;
                    case 2:
                        // Categories
                        CategoriesFragment categoriesFragment = new CategoriesFragment();
                        showFragment(categoriesFragment, getString(R.string.categories));
                        break;
                    case 3:
                        // Latest songs
                        LatestFragment latestFragment = new LatestFragment();
                        showFragment(latestFragment, getString(R.string.latest));
                        break;
                }
            }

            @Override
            public void onCentreButtonClick() {
                Intent offlineMusicActivity = new Intent(getActivity(), OfflineMusicActivity.class);
                startActivity(offlineMusicActivity);
            }

            // Tapping the active tab does nothing, so the current fragment keeps its state.
            @Override
            public void onItemReselected(int itemIndex, String itemName) {

            }
        });

        return view;
    }

    /**
     * The search tag adds the new fragment over the current one and pushes it onto the back stack,
     * so Back returns to it. It hides the fragment at the index equal to the back stack count;
     * with an empty stack that is index 0. Every other tag replaces the container without a back
     * stack entry. The title cast requires the host activity to be MainActivity.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(tag.equals(getString(R.string.search))) {
            transaction.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            transaction.add(R.id.fragment_dash, fragment, tag);
            transaction.addToBackStack(tag);
        }
        else {
            transaction.replace(R.id.fragment_dash, fragment, tag);
        }
        transaction.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(tag);
    }




}
