/*
 * Load listener with onStart and onResult, which passes only a success string.
 */
package app.music.listener;

public interface LoadCallback {
    void onStart();

    void onResult(String success);
}
