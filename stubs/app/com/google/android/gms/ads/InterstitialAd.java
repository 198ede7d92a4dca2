// Stand-in for the interstitial ad service (play-services-ads, not rebuilt): it never loads or
// shows a real ad. It answers "not loaded" unless a test calls setLoadedForTest().
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Interstitial ad with the member names MainActivity calls: f (ad unit id), c (load), b (is
 * loaded), i (show), d (set listener).
 */
public class InterstitialAd {

    private String adUnitId;
    private AdRequest lastRequest;
    private AdListener listener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void f(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load request: recorded, nothing is loaded. */
    public void c(AdRequest request) {
        lastRequest = request;
    }

    /** Is loaded: false unless a test made it loaded. */
    public boolean b() {
        return loaded;
    }

    /** Show: only a loaded ad counts as shown. */
    public void i() {
        shown = loaded;
    }

    /** Sets the listener told when the shown ad is closed. */
    public void d(AdListener listener) {
        this.listener = listener;
    }

    /** For tests: the next b() answers true. */
    public void setLoadedForTest() {
        loaded = true;
    }

    /** For tests: closes the shown ad, which is then no longer loaded, and calls the listener's E(). */
    public void closeForTest() {
        if (shown) {
            shown = false;
            loaded = false;
            if (listener != null) {
                listener.E();
            }
        }
    }
}
