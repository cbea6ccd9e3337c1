package com.appodeal.ads;

// Stand-in for the Appodeal SDK's facade (there is no ad server here). Interstitials, static and
// video, go through the project's InterstitialManager and its two handlers, whose controllers show
// a placeholder dialog (see AdController). Banners and non-skippable videos are plain placeholders
// that report through their callbacks; AdController.failLoads makes their loads fail too.

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import adstandin.AdPlaceholder;

public class Appodeal {

    // a static (1) and a video (2) interstitial
    public static final int INTERSTITIAL = 3;
    /**
     * Each type is one bit, so types combine with |. INTERSTITIAL covers bits 1 and 2, so a mask
     * with either bit passes the interstitial tests below.
     */
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int NON_SKIPPABLE_VIDEO = 128;

    private static final int BANNER_HEIGHT = 50;

    /**
     * The set of types whose auto cache is off. 0 means every type loads at initialize.
     */
    private static int autoCacheOff;
    private static int bannerViewId;
    private static boolean bannerLoaded;
    private static BannerCallbacks bannerCallbacks;
    private static NonSkippableVideoCallbacks videoCallbacks;

    /**
     * Starts loading each of the given types whose auto cache is on. The app key and consent only
     * matter to a real ad server.
     */
    public static void initialize(Activity activity, String appKey, int adTypes, boolean consent) {
        // These loads are not direct, so they pass through the handlers' one-shot latch.
        if ((adTypes & INTERSTITIAL) != 0 && (autoCacheOff & INTERSTITIAL) == 0) {
            InterstitialManager manager = InterstitialManager.getInstance();
            manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(false));
            manager.videoListener.load(activity, new VideoAdFactory.VideoAdParams(false));
        }
        // Interstitial is cleared so cache doesn't load it again as a direct load. For example,
        // adTypes 7 with nothing off becomes cache(4).
        cache(activity, adTypes & ~INTERSTITIAL & ~autoCacheOff);
    }

    public static void setAutoCache(int adTypes, boolean autoCache) {
        // Turning on clears the bits and turning off sets them. For example, from 0,
        // setAutoCache(3, false) gives 3, then setAutoCache(1, true) gives 2.
        autoCacheOff = autoCache ? autoCacheOff & ~adTypes : autoCacheOff | adTypes;
    }

    /**
     * Loads the given types now: interstitials as direct loads, past the handlers' latch.
     */
    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & INTERSTITIAL) != 0) {
            InterstitialManager manager = InterstitialManager.getInstance();
            manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(true));
            manager.videoListener.load(activity, new VideoAdFactory.VideoAdParams(true));
        }
        // Banner and video results are posted, so they always reach the callbacks on the main
        // looper, after cache has returned.
        Handler handler = new Handler(Looper.getMainLooper());
        if ((adTypes & BANNER) != 0) {
            handler.post(() -> {
                // This is recorded even with no callbacks set, because show reads it for
                // BANNER_VIEW. Caching only BANNER_VIEW never sets it.
                bannerLoaded = !AdController.failLoads;
                if (bannerCallbacks == null)
                    return;
                if (bannerLoaded)
                    bannerCallbacks.onBannerLoaded(BANNER_HEIGHT, false);
                else
                    bannerCallbacks.onBannerFailedToLoad();
            });
        }
        if ((adTypes & NON_SKIPPABLE_VIDEO) != 0) {
            handler.post(() -> {
                if (videoCallbacks == null)
                    return;
                // No loaded state is kept for this type; the result only goes to the callbacks.
                if (AdController.failLoads)
                    videoCallbacks.onNonSkippableVideoFailedToLoad();
                else
                    videoCallbacks.onNonSkippableVideoLoaded(false);
            });
        }
    }

    /**
     * Only interstitials are tracked, so any other type gives false, even when a banner is loaded.
     */
    public static boolean isLoaded(int adTypes) {
        InterstitialManager manager = InterstitialManager.getInstance();
        return (adTypes & INTERSTITIAL) != 0
                && (manager.interstitialListener.getController().hasAd() || manager.videoListener.getController().hasAd());
    }

    /**
     * Shows a loaded interstitial (the static one first), or the loaded banner in the view set by
     * setBannerViewId.
     */
    public static void show(Activity activity, int adTypes) {
        if ((adTypes & INTERSTITIAL) != 0) {
            InterstitialManager manager = InterstitialManager.getInstance();
            // When neither controller has an ad, the static controller still gets the show call.
            if (manager.interstitialListener.getController().hasAd() || !manager.videoListener.getController().hasAd())
                manager.interstitialListener.getController().show(activity);
            else
                manager.videoListener.getController().show(activity);
        }
        if ((adTypes & BANNER_VIEW) != 0) {
            // A null activity, or an id not found in its layout, reports a failed show.
            ViewGroup container = activity == null ? null : activity.findViewById(bannerViewId);
            if (!bannerLoaded || container == null) {
                if (bannerCallbacks != null)
                    bannerCallbacks.onBannerShowFailed();
                return;
            }
            TextView banner = AdPlaceholder.banner(activity, "Appodeal", () -> {
                if (bannerCallbacks != null)
                    bannerCallbacks.onBannerClicked();
            });
            // The old views are removed first, so repeated shows leave one banner in the
            // container.
            container.removeAllViews();
            container.addView(banner);
            if (bannerCallbacks != null)
                bannerCallbacks.onBannerShown();
        }
    }

    /**
     * Callbacks set while an interstitial is loaded hear of it on the main looper, as those set
     * before its load did.
     */
    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        InterstitialManager manager = InterstitialManager.getInstance();
        manager.setCallbacks(callbacks);
        // This needs both the manager's loaded flag and a controller that holds an ad.
        if (callbacks != null && manager.loaded && isLoaded(INTERSTITIAL))
            new Handler(Looper.getMainLooper()).post(() -> callbacks.onInterstitialLoaded(false));
    }

    public static void setBannerViewId(int viewId) {
        bannerViewId = viewId;
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setNonSkippableVideoCallbacks(NonSkippableVideoCallbacks callbacks) {
        videoCallbacks = callbacks;
    }
}
