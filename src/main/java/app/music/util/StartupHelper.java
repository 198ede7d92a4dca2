package app.music.util;

import android.content.Context;

import app.music.listener.SetupCallback;

/**
 * Continues start-up once the about data is in (at once when offline) by running the setup
 * callback, which hands over to the window helper.
 */
public class StartupHelper {
    private final SetupCallback callback;

    public StartupHelper(Context context, SetupCallback callback) {
        this.callback = callback;
    }

    /**
     * Calls onSetup right away, on the caller's thread; nothing is loaded or awaited here.
     */
    public void start() {
        callback.onSetup();
    }
}
