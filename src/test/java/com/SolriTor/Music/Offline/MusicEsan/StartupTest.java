package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.music.util.PlayerState;
import app.ui.DashboardFragment;
import app.ui.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void startsToTheDashboardAndStoresTheAboutInfo() {
        TestHost.start();
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            TestHost.waitUntil("about info", () -> PlayerState.info != null);
            TestHost.settle();
            assertNotNull(activity.findViewById(R.id.drawer_layout));
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.dashboard)) instanceof DashboardFragment);
            Fragment home = activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.home));
            assertTrue(home instanceof HomeFragment);
            assertEquals(activity.getString(R.string.home), activity.getSupportActionBar().getTitle());
        }
    }
}
