// Stand-in for the Google Mobile Ads SDK (no ad server here): only the members the app calls.
// An interstitial: a load hands out an ad, or fails while MobileAds.failLoads is set; show puts up
// the placeholder.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import adstandin.AdPlaceholder;

public class InterstitialAd {
    private final String adUnitId;
    private FullScreenContentCallback callback = new FullScreenContentCallback() {
    };
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Ignores context and request; the real SDK fetches the ad over the network.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        AdPlaceholder.later(() -> {
            if (MobileAds.failLoads)
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            else
                loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** An ad shows once. */
    public void show(Activity activity) {
        if (shown || activity == null || activity.isFinishing()) {
            callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad can't be shown"));
            return;
        }
        shown = true;
        callback.onAdShowedFullScreenContent();
        AdPlaceholder.showFullScreen(activity, "AdMob", callback::onAdClicked, callback::onAdDismissedFullScreenContent);
    }
}
