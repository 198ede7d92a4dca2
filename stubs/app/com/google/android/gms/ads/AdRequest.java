// Stand-in for the ad request of the interstitial ad service (play-services-ads, not rebuilt): it
// carries nothing and never loads a real ad.
package com.google.android.gms.ads;

/**
 * Ad request built with new AdRequest.Builder().d().
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an AdRequest; d() builds. */
    public static class Builder {

        public AdRequest d() {
            return new AdRequest();
        }
    }
}
