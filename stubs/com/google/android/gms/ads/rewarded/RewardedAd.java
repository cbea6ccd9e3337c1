// Stand-in for the Google Mobile Ads SDK (no ad server here): only the members the app calls.
// A rewarded ad: a load hands out an ad, or fails while MobileAds.failLoads is set.
package com.google.android.gms.ads.rewarded;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import adstandin.AdPlaceholder;

public class RewardedAd {
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        AdPlaceholder.later(() -> {
            if (MobileAds.failLoads)
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
            else
                loadCallback.onAdLoaded(new RewardedAd());
        });
    }

    /**
     * Stored but never called here, unlike the real SDK.
     */
    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }
}
