package com.appodeal.ads;

public class AdHelper {

    /**
     * The ad type that InterstitialManager's handlers request again after a show or an expiry.
     */
    public static final int interstitialType = Appodeal.INTERSTITIAL;

    /**
     * Called once per cycle when the app is told that an interstitial is loaded. Nothing beyond
     * the manager's callbacks waits for it.
     */
    public static void onAdLoaded() {
    }

    /**
     * Whether a controller whose last result has this code still holds an ad to show.
     */
    public static boolean isPrecacheAvailable(int code) {
        // Only NoError counts. NotLoaded, NoFill and the other codes mean no ad to show.
        return code == LoadingError.NoError.getCode();
    }

    /**
     * Whether that ad is only a precache one: the controllers load full ads only.
     */
    public static boolean isPrecache(int code) {
        // Always false.
        return false;
    }
}
