/*
 * Creates one shared interstitial controller on first use, plugging in InterstitialAdRequest
 * requests and plain AdObject ads; later calls return that same instance.
 */
package com.appodeal.ads;

import androidx.annotation.VisibleForTesting;

/**
 * Holds the static-interstitial controller, which reports to InterstitialManager's interstitial
 * handler.
 */
public class AdFactory {

    /**
     * Tests may assign or null this field; the next getInterstitial() then returns their value or
     * builds a fresh controller.
     */
    @VisibleForTesting
    static AdController<AdObject, InterstitialAdRequest, AdBaseListener> interstitial;

    public static AdController<AdObject, InterstitialAdRequest, AdBaseListener> getInterstitial() {
        if (interstitial == null) {
            interstitial = new AdController<AdObject, InterstitialAdRequest, AdBaseListener>("Interstitial") {
                @Override
                protected InterstitialAdRequest newRequest() {
                    return new InterstitialAdRequest();
                }

                @Override
                protected AdObject newAdObject() {
                    return new AdObject();
                }

                @Override
                protected AdEventCallbacks<InterstitialAdRequest, AdObject, Object> getCallbacks() {
                    // Looked up on every event rather than stored, so the controller follows
                    // whatever the manager's listener field holds at the time.
                    return InterstitialManager.getInstance().interstitialListener;
                }
            };
        }
        return interstitial;
    }

    /**
     * Parameters of a static-interstitial load.
     */
    public static class AdBaseListener extends RequestParams {
        public AdBaseListener(boolean direct) {
            super(direct);
        }
    }
}
