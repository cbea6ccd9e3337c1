// Stand-in for the StartApp SDK (no ad server here): only the members the app calls.
// A banner view: a load adds the placeholder banner, or fails while StartAppSDK.failLoads is set.
package com.startapp.sdk.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

import com.startapp.sdk.adsbase.StartAppSDK;

import adstandin.AdPlaceholder;

public class Banner extends FrameLayout {
    private final BannerListener listener;

    public Banner(Activity activity, BannerListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAd() {
        AdPlaceholder.later(() -> {
            if (StartAppSDK.failLoads) {
                listener.onFailedToReceiveAd(this);
                return;
            }
            removeAllViews();
            addView(AdPlaceholder.banner(getContext(), "StartApp", () -> listener.onClick(this)));
            listener.onReceiveAd(this);
            listener.onImpression(this);
        });
    }
}
