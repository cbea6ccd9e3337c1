// Stand-in for the IronSource SDK (no ad server here): only the members the app calls.
// An interstitial or banner load succeeds on the main looper, or fails while failLoads is set; a
// shown interstitial is the placeholder, on the activity that init or onResume gave last.
package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import adstandin.AdPlaceholder;

/**
 * Keeps all state in static fields shared by the whole process.
 */
public class IronSource {
    /** While set, every ad load fails (for tests). */
    public static boolean failLoads = false;

    private static Activity activity;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static boolean interstitialReady;

    /**
     * The app key is ignored here, whereas IronSource uses it to identify the app.
     */
    public static void init(Activity activity, String appKey) {
        IronSource.activity = activity;
    }

    public static void onResume(Activity activity) {
        IronSource.activity = activity;
    }

    /**
     * Does nothing here, whereas IronSource expects this call to pause the SDK along with the
     * activity.
     */
    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadInterstitial() {
        AdPlaceholder.later(() -> {
            interstitialReady = !failLoads;
            if (interstitialListener == null)
                return;
            if (failLoads)
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No fill"));
            else
                interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        final InterstitialListener listener = interstitialListener;
        if (!interstitialReady || activity == null || activity.isFinishing() || listener == null) {
            if (listener != null)
                listener.onInterstitialAdShowFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No ad ready"));
            return;
        }
        interstitialReady = false;
        listener.onInterstitialAdOpened();
        listener.onInterstitialAdShowSucceeded();
        AdPlaceholder.showFullScreen(activity, "IronSource", listener::onInterstitialAdClicked, listener::onInterstitialAdClosed);
    }

    /**
     * The size is ignored, so each banner layout is sized like any plain FrameLayout.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        AdPlaceholder.later(() -> {
            BannerListener listener = banner.getBannerListener();
            if (failLoads) {
                if (listener != null)
                    listener.onBannerAdLoadFailed(new IronSourceError(IronSourceError.ERROR_CODE_NO_ADS_TO_SHOW, "No fill"));
                return;
            }
            banner.removeAllViews();
            banner.addView(AdPlaceholder.banner(banner.getContext(), "IronSource", () -> {
                if (banner.getBannerListener() != null)
                    banner.getBannerListener().onBannerAdClicked();
            }));
            if (listener != null)
                listener.onBannerAdLoaded();
        });
    }
}
