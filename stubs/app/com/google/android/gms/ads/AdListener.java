// Stand-in for the ad listener of the interstitial ad service (play-services-ads, not rebuilt);
// no real ad is ever loaded, so only a test's InterstitialAd.closeForTest() calls it.
package com.google.android.gms.ads;

/**
 * Ad events; MainActivity overrides E(), called when the shown ad is closed.
 */
public abstract class AdListener {

    /** Called when the shown ad is closed. */
    public void E() {
    }
}
