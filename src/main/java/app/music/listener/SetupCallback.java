/*
 * Single-method listener; StartupHelper.start calls onSetup directly to continue start-up.
 */
package app.music.listener;

public interface SetupCallback {
    void onSetup();
}
