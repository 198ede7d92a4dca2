package com.SolriTor.Music.Offline.MusicEsan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.music.util.AppEventBus;
import app.music.util.PlayerState;
import standin.CatalogueServer;
import standin.MediaStoreProvider;

/**
 * The host's part for the tests: the stand-ins up, a media player that knows every source, a clean
 * shared state, and waiting for the app's background work (AsyncTasks run on real threads).
 */
final class TestHost {
    private TestHost() {
    }

    /** Starts the stand-ins with the media store's rows; call first in each test. */
    static Application start() {
        return start(true);
    }

    /**
     * PlayerState and PlayerService.player are static, so without these resets a test could see
     * what an earlier test left behind.
     */
    static Application start(boolean withDeviceSongs) {
        // ensureStarted() returns at once when the server already runs, so calling this in every
        // test starts it only once per JVM.
        CatalogueServer.ensureStarted();
        if (withDeviceSongs) {
            MediaStoreProvider.register();
        } else {
            MediaStoreProvider.registerEmpty();
        }
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each source reports a length of 1000 ms and prepares with no delay, so any URL the app
        // plays can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PlayerState.playQueue.clear();
        PlayerState.playPos = 0;
        PlayerState.isOnline = false;
        PlayerState.searchText = "";
        PlayerState.info = null;
        PlayerState.songs.clear();
        PlayerState.albums.clear();
        PlayerState.artists.clear();
        PlayerService.player = null;
        // Without this, a test could start with events left over from an earlier one.
        AppEventBus.getInstance().removeAllStickyEvents();
        return RuntimeEnvironment.getApplication();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static void networkOff() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what getActiveNetworkInfo() then returns, which reads as no
        // connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitUntil(String what, BooleanSupplier condition) {
        // Uses wall-clock time because the awaited work runs on real threads, not on the looper's
        // clock.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs whatever the background threads have posted so far, before testing the
            // condition.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            // Gives the background threads 20 ms between polls.
            sleep(20);
        }
        // fail() throws AssertionError, so the method never returns normally past this point.
        fail("timed out waiting for " + what);
    }

    /** Lets pending background work and short delays run out. */
    static void settle() {
        // Ten rounds of 50 ms looper time and 30 ms real sleep: 500 ms on the looper clock, about
        // 300 ms of real time.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            sleep(30);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Starts the service the app last asked for, the way the system would. */
    static PlayerService startNextService() {
        // Each call removes the intent it returns, so repeated calls walk through the started
        // services in order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (intent == null) {
            fail("no service was started");
        }
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, intent);
        // Flags 0 and start id 1, as for a first start.
        return controller.create().startCommand(0, 1).get();
    }

    /** Taps the row at the given adapter position with a touch, as a finger would. */
    static void tapRow(RecyclerView list, int position) {
        // Scrolling first matters because a row that is not laid out has no ViewHolder, and the
        // lookup below would give null.
        list.scrollToPosition(position);
        // Lets the layout pass from the scroll run before the lookup.
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            fail("row " + position + " is not laid out");
        }
        View row = holder.itemView;
        // getLeft() and getTop() are relative to the row's parent, the list, so the point is the
        // row's centre in the list's own touch coordinates.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down, well under the long-press timeout, so it counts as a
        // tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Whether a shown TextView under root has exactly this text. */
    static boolean showsText(View root, String text) {
        // isShown() also checks every ancestor, so a hidden subtree is skipped as a whole.
        if (!root.isShown()) {
            return false;
        }
        // The text must match exactly; it is not trimmed and case is kept.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
