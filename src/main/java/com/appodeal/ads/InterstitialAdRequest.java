/*
 * One load of the static interstitial controller, which holds an AdObject once loaded.
 */
package com.appodeal.ads;

public class InterstitialAdRequest extends AdRequestInfo<AdObject> {
}
