// Stand-in for the Google Mobile Ads SDK (no ad server here): only the members the app calls.
// A banner view: a load adds the placeholder banner, or fails while MobileAds.failLoads is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

import adstandin.AdPlaceholder;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdPlaceholder.later(() -> {
            // A missing size or unit ID fails as no fill here, where the SDK's AdView throws
            // instead.
            if (MobileAds.failLoads || adUnitId == null || adSize == null) {
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill"));
                return;
            }
            removeAllViews();
            addView(AdPlaceholder.banner(getContext(), "AdMob " + adUnitId, () -> {
                adListener.onAdClicked();
                adListener.onAdOpened();
            }));
            adListener.onAdLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
