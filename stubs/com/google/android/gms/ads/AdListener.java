// Stand-in for the Google Mobile Ads SDK (no ad server here): only the members the app calls.
package com.google.android.gms.ads;

/** A banner's events. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** The banner was clicked and opened its landing page. */
    public void onAdOpened() {
    }

    public void onAdClicked() {
    }
}
