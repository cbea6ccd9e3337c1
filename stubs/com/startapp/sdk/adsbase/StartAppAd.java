// Stand-in for the StartApp SDK (no ad server here): only the members the app calls.
// A load succeeds on the main looper, or fails while StartAppSDK.failLoads is set; a shown ad is
// the placeholder, and closing a rewarded video completes it.
package com.startapp.sdk.adsbase;

import android.app.Activity;
import android.content.Context;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.startapp.sdk.adsbase.adlisteners.VideoListener;

import adstandin.AdPlaceholder;

/**
 * Tracks one ad per instance: the mode of the last load and a ready flag that a successful show
 * clears.
 */
public class StartAppAd extends Ad {
    public enum AdMode {
        AUTOMATIC, REWARDED_VIDEO
    }

    private final Context context;
    private AdMode mode = AdMode.AUTOMATIC;
    private boolean ready;
    private VideoListener videoListener;

    public StartAppAd(Context context) {
        this.context = context;
    }

    /**
     * Does nothing here, whereas StartApp uses this call to turn off its splash ad.
     */
    public static void disableSplash() {
    }

    public void loadAd(AdEventListener listener) {
        load(AdMode.AUTOMATIC, listener);
    }

    public void loadAd(AdMode mode) {
        load(mode, null);
    }

    private void load(AdMode mode, AdEventListener listener) {
        this.mode = mode;
        AdPlaceholder.later(() -> {
            ready = !StartAppSDK.failLoads;
            if (listener == null)
                return;
            if (ready)
                listener.onReceiveAd(this);
            else
                listener.onFailedToReceiveAd(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public boolean showAd(final AdDisplayListener listener) {
        if (!ready || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            listener.adNotDisplayed(this);
            return false;
        }
        ready = false;
        final boolean video = mode == AdMode.REWARDED_VIDEO;
        listener.adDisplayed(this);
        AdPlaceholder.showFullScreen((Activity) context, "StartApp", () -> listener.adClicked(this), () -> {
            if (video && videoListener != null)
                videoListener.onVideoCompleted();
            listener.adHidden(this);
        });
        return true;
    }
}
