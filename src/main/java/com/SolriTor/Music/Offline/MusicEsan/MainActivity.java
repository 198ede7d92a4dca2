/*
 * Runs a navigation-drawer screen. Drawer items either swap fragments inside one container or
 * start other activities, and a shared click counter decides when a click goes through the
 * interstitial ad object first. onCreate sets things up in a fixed order: layout, ad object,
 * window style, fragment manager, drawer listener and startup helper. It ends by placing the
 * dashboard, which later fragment screens hide rather than replace. Every non-dashboard fragment
 * is pushed on the back stack under its title, so onBackPressed can restore the toolbar title from
 * the stack. Storage permission is asked for on demand, and a granted result reopens the downloads
 * screen.
 */
package com.SolriTor.Music.Offline.MusicEsan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.music.asynctasks.AboutInfoTask;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import app.ui.AlbumsFragment;
import app.ui.CategorySongsFragment2;
import app.ui.DashboardFragment;
import app.ui.FavoriteSongsFragment;
import app.ui.LocalSongsFragment;
import app.ui.PlaylistFragment;
import app.music.listener.LoadCallback;
import app.music.listener.SetupCallback;
import app.music.util.PlayerState;
import app.music.util.SongController;
import app.music.util.StartupHelper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.EventListener;

public class MainActivity extends BaseActivity
        implements
        NavigationView.OnNavigationItemSelectedListener, EventListener {
    /**
     * Created and given its unit id in onCreate. Every navigation case calls it, so it must exist
     * before the drawer listener is registered.
     */
    InterstitialAd interstitialAd;
    // an interstitial is shown on every adInterval-th navigation click
    int clickCount = 1;
    /**
     * clickCount climbs from 1 to adInterval. With 5, clicks one to four move it from 1 to 5, and
     * the fifth click finds it equal and takes the ad branch, which sets it back to 1.
     */
    int adInterval = 5;

    /**
     * Assigned in onCreate before the drawer listener is set and before showDashboard, because
     * every screen change hands it to skitFragment.
     */
    FragmentManager fragmentManager;

    /**
     * Shown by onBackPressed only when nothing else is open and the back stack is empty.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder;
        // The custom dialog theme is used only from Lollipop on. Older versions get the default
        // dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle(getString(R.string.exit))
                .setIcon(R.drawable.logo)
                .setMessage(getString(R.string.sure_exit))
                .setPositiveButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes this activity and the ones below it in the task that share its
                        // affinity, rather than just this screen.
                        finishAffinity();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Needs no code: the dialog closes itself on any button and the activity
                    // stays.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton(getString(R.string.rateapp), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String appName = getPackageName();
                        try {
                            // The store scheme works only when an app handles it.
                            // ActivityNotFoundException falls back to the web page for the same
                            // package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                        }
                    }
                })
                .show();
    }

    /**
     * Used for the window style, the network check that picks the startup path, and the setup hook
     * passed to StartupHelper.
     */
    SongController windowHelper;

    /**
     * Uses the dashboard branch of skitFragment, so it replaces the container instead of stacking.
     * It checks Home in the drawer itself, because skitFragment never touches the drawer
     * selection.
     */
    private void showDashboard() {
        skitFragment(new DashboardFragment(), getResources().getString(R.string.dashboard), fragmentManager);
        navigationView.setCheckedItem(R.id.nav_home);
    }

    @Override
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String permissions[] = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
                requestPermissions(permissions, 1);
            }
            // False is returned even when a request was just made. A later grant is handled in
            // onRequestPermissionsResult, which opens the downloads screen.
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_albums: {
                // At the limit, b() decides the path. If true, the code calls i() and registers a
                // listener through d(), and the destination opens only inside its E() callback. If
                // false, the counter resets and the destination opens at once.
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        // clickCount stays at adInterval until E() runs, so a second click before
                        // then takes this same branch again.
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                skitFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        skitFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                    }
                } else {
                    // Below the limit the click only adds one and opens the destination without
                    // any ad call.
                    clickCount = clickCount + 1;
                    skitFragment(new AlbumsFragment(), getString(R.string.albums), fragmentManager);
                }
                break;
            }
            case R.id.nav_allsongs: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                skitFragment(new CategorySongsFragment2(), getString(R.string.all_songs), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        skitFragment(new CategorySongsFragment2(), getString(R.string.all_songs), fragmentManager);
                    }
                } else {
                    clickCount = clickCount + 1;
                    skitFragment(new CategorySongsFragment2(), getString(R.string.all_songs), fragmentManager);
                }
                break;
            }
            case R.id.nav_downloads: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                // The storage check runs after the ad callback. If permission is
                                // missing, nothing opens here, and a grant opens the downloads
                                // screen from onRequestPermissionsResult.
                                if (checkStoragePermission()) {
                                    skitFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                                }
                            }
                        });
                    } else {
                        clickCount = 1;
                        if (checkStoragePermission()) {
                            skitFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                        }
                    }
                } else {
                    clickCount = clickCount + 1;
                    if (checkStoragePermission()) {
                        skitFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
                    }
                }
                break;
            }
            case R.id.nav_favourite: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                skitFragment(new FavoriteSongsFragment(), getString(R.string.favourite), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        skitFragment(new FavoriteSongsFragment(), getString(R.string.favourite), fragmentManager);
                    }
                } else {
                    clickCount = clickCount + 1;
                    skitFragment(new FavoriteSongsFragment(), getString(R.string.favourite), fragmentManager);
                }
                break;
            }
            case R.id.nav_home: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                skitFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);

                            }
                        });
                    } else {
                        clickCount = 1;
                        skitFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                    }
                } else {
                    clickCount = clickCount + 1;
                    skitFragment(new DashboardFragment(), getString(R.string.dashboard), fragmentManager);
                }
                break;
            }
            case R.id.nav_music_library: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                // MainActivity.this is needed because plain this inside the
                                // anonymous listener would be the listener itself.
                                Intent offline_music = new Intent(MainActivity.this, OfflineMusicActivity.class);
                                startActivity(offline_music);
                            }
                        });
                    } else {
                        clickCount = 1;
                        // Activities are started rather than fragments, so the toolbar title and
                        // back stack stay as they were.
                        Intent offline_music = new Intent(MainActivity.this, OfflineMusicActivity.class);
                        startActivity(offline_music);
                    }
                } else {
                    clickCount = clickCount + 1;
                    Intent offline_music = new Intent(MainActivity.this, OfflineMusicActivity.class);
                    startActivity(offline_music);
                }
                break;
            }
            case R.id.nav_myplaylist: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                skitFragment(new PlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                            }
                        });
                    } else {
                        clickCount = 1;
                        skitFragment(new PlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                    }
                } else {
                    clickCount = clickCount + 1;
                    skitFragment(new PlaylistFragment(), getString(R.string.myplaylist), fragmentManager);
                }
                break;
            }
            case R.id.nav_settings: {
                if (clickCount == adInterval) {
                    if (interstitialAd.b()) {
                        interstitialAd.i();
                        interstitialAd.d(new AdListener() {
                            @Override
                            public void E() {
                                clickCount = 1;
                                interstitialAd.c(new AdRequest.Builder().d());
                                Intent setting = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(setting);
                            }
                        });
                    } else {
                        clickCount = 1;
                        // Outside the anonymous class, this is already the activity.
                        Intent setting = new Intent(this, SettingActivity.class);
                        startActivity(setting);
                    }
                } else {
                    clickCount = clickCount + 1;
                    Intent setting = new Intent(this, SettingActivity.class);
                    startActivity(setting);
                }
                break;
            }
        }
        // The drawer closes for every item, including ids that match no case.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        // Returning true lets the drawer show the tapped item as selected.
        return true;
    }


    /**
     * Created in onCreate with a setup callback that forwards to windowHelper.handleSetup().
     */
    StartupHelper startupHelper;

    /**
     * The task's response string is ignored. Only its arrival matters, since it triggers the
     * startup steps, and onStart needs no work.
     */
    public void loadStartupData() {
        new AboutInfoTask(new LoadCallback() {
            @Override
            public void onResult(String response) {
                // start() runs before refresh(), so the startup helper is set up before the data
                // manager reloads.
                startupHelper.start();
                dataManager.refresh();
            }

            @Override
            public void onStart() {

            }
        }).execute(PlayerState.aboutUrl);
    }

    /**
     * The title is both the fragment tag and the back-stack name. onBackPressed reads it back from
     * the entry name, and the dashboard is found again by its title tag.
     */
    public void skitFragment(Fragment fragment, String title, FragmentManager manager) {
        // popBackStack is asynchronous, so the count stays the same while the loop runs, and one
        // pop is queued per existing entry. They run before the commit below, leaving at most the
        // new entry on the stack.
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        FragmentTransaction ft = manager.beginTransaction();
        // Comparison is by title string, so a screen whose title equals the dashboard string would
        // take the replace path.
        if (!title.equals(getString(R.string.dashboard))) {

            // Relies on a fragment tagged with the dashboard title already being added, which
            // showDashboard does at the end of onCreate.
            ft.hide(manager.findFragmentByTag(getString(R.string.dashboard)));
            ft.add(R.id.fragment, fragment, title);
            ft.addToBackStack(title);
        } else {
            // The dashboard replaces the container without a back-stack entry, so Back on it falls
            // through to the exit dialog.
            ft.replace(R.id.fragment, fragment, title);

        }
        ft.commit();
        getSupportActionBar().setTitle(title);
        // Collapses an expanded player panel so the new screen is visible.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

        } else if (slidingPanel.getPanelState().equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                // Back returns to the entry under the top one, or to the dashboard under the first.
                int entries = fragmentManager.getBackStackEntryCount();
                String fragmentTitle = entries > 1 ? fragmentManager.getBackStackEntryAt(entries - 2).getName() : getString(R.string.dashboard);
                // Either dashboard or home becomes the home string. With one entry named Albums,
                // the title becomes home and Home is checked. With two entries named A then B, the
                // title becomes A and the drawer check is left alone.
                if (fragmentTitle.equals(getString(R.string.dashboard)) || fragmentTitle.equals(getString(R.string.home))) {
                    fragmentTitle = getString(R.string.home);
                    navigationView.setCheckedItem(R.id.nav_home);
                }

                getSupportActionBar().setTitle(fragmentTitle);
                // The superclass handles the pop itself. The title above is set first because the
                // pop happens afterwards.
                super.onBackPressed();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = findViewById(R.id.content_frame);
        // Inflates this screen's content into the content_frame container so the surrounding
        // layout stays in place.
        getLayoutInflater().inflate(R.layout.content_main, frameLayout);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.f(getResources().getString(R.string.ads_interstitial));
        // c() is called once here with a freshly built request. Each ad callback in the navigation
        // handler calls it again after the ad.
        interstitialAd.c(new AdRequest.Builder().d());

        // Cleared again in onDestroy.
        PlayerState.isAppOpen = true;

        windowHelper = new SongController(this);
        windowHelper.applyWindowStyle(getWindow());

        fragmentManager = getSupportFragmentManager();

        navigationView.setNavigationItemSelectedListener(this);

        // handleSetup runs only when the helper invokes the callback.
        startupHelper = new StartupHelper(this, new SetupCallback() {
            @Override
            public void onSetup() {
                windowHelper.handleSetup();
            }
        });

        // Both paths call startupHelper.start(). Online, it waits for the about data to load
        // first, and dataManager.refresh() follows. Offline, it runs at once with
        // dataManager.isReady().
        if (windowHelper.isNetworkAvailable()) {
            loadStartupData();
        } else {
            startupHelper.start();
            dataManager.isReady();
        }
        // Runs on both startup paths without waiting for the online load, so the dashboard tag
        // that skitFragment's hide step looks up exists before any drawer click.
        showDashboard();
    }

    @Override
    protected void onDestroy() {
        PlayerState.isAppOpen = false;

        // A player that is still playing is left running. Only an idle, existing player gets the
        // stop action sent to the service.
        if (PlayerService.player != null && !PlayerService.player.isPlaying()) {
            Intent intent = new Intent(getApplicationContext(), PlayerService.class);
            intent.setAction("action.ACTION_STOP");
            startService(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // Only the first result is read, which is write-storage, the first permission
            // requested. The phone-state result does not affect the outcome, and an empty result
            // array counts as a failure.
            boolean isSuccess = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            String message = null;
            if (isSuccess) {
                // The downloads screen opens here on a grant.
                skitFragment(new LocalSongsFragment(), getString(R.string.downloads), fragmentManager);
            }
            if (!isSuccess) {
                message = getResources().getString(R.string.err_cannot_use_features);
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }

        }
    }

}
