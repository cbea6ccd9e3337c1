package com.appodeal.ads;

// Stand-in for the Appodeal SDK's ad loading and showing (there is no ad server here): a load
// completes on the main looper, and its "ad" is the stand-ins' plain placeholder
// (stubs/adstandin/AdPlaceholder), a full-screen dialog with a text, a Click and a Close button.
// A test makes loads fail through failLoads.

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adstandin.AdPlaceholder;

/**
 * Loads one ad type, holds its current request and shows its ad. Everything it does is reported
 * to the callbacks that getCallbacks returns.
 */
public abstract class AdController<AdObjectType extends AdObjectInfo, AdRequestType extends AdRequestInfo<AdObjectType>, RequestParamsType extends RequestParams> {

    /**
     * While set, every load that completes (also the Appodeal facade's banners and videos) fails.
     */
    public static boolean failLoads = false;
    /**
     * A loaded ad that is not shown within this time expires.
     */
    public static final long EXPIRY_MILLIS = 30 * 60 * 1000L;

    private final String name;
    private AdRequestType currentRequest;
    private boolean inProgress;
    private boolean completed;
    /**
     * NotLoaded until a load finishes.
     */
    private LoadingError lastError = LoadingError.NotLoaded;

    protected AdController(String name) {
        this.name = name;
    }

    protected abstract AdRequestType newRequest();

    protected abstract AdObjectType newAdObject();

    protected abstract AdEventCallbacks<AdRequestType, AdObjectType, Object> getCallbacks();

    /**
     * Starts a new request, which replaces the current one. The placeholder needs no context.
     */
    public void loadAd(Context context, RequestParamsType params) {
        final AdRequestType request = newRequest();
        // Only the newest request counts. A pending older load is dropped when it completes.
        currentRequest = request;
        inProgress = true;
        completed = false;
        lastError = LoadingError.NotLoaded;
        // Completion always runs on the main thread, whichever thread called loadAd.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // a request that a newer one replaced is dropped
            if (request != currentRequest)
                return;
            inProgress = false;
            completed = true;
            if (failLoads) {
                // A failed load leaves no current request, so hasAd is false.
                currentRequest = null;
                lastError = LoadingError.NoFill;
                getCallbacks().onLoadFailed(request, null, LoadingError.NoFill);
                return;
            }
            request.adObject = newAdObject();
            lastError = LoadingError.NoError;
            // Each loaded request gets its own timer. If the request was shown or replaced by
            // then, expire does nothing.
            handler.postDelayed(() -> expire(request), EXPIRY_MILLIS);
            // State is set before the callback, so the request is already current with its ad and
            // lastError is NoError inside onPrecache.
            getCallbacks().onPrecache(request, request.adObject);
        });
    }

    /**
     * Requests the next ad of the given type (this controller's own).
     */
    public void request(int adType) {
        // adType is not read. The controller loads its own type, with no context or params.
        loadAd(null, null);
    }

    public boolean canRequest() {
        // One load at a time: false from loadAd until the load completes.
        return !inProgress;
    }

    private void expire(AdRequestType request) {
        // a shown or replaced request does not expire
        if (request != currentRequest)
            return;
        request.expired = true;
        lastError = LoadingError.NotLoaded;
        getCallbacks().onExpired(request, request.adObject);
    }

    public AdRequestType getCurrentRequest() {
        return currentRequest;
    }

    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Whether the last load has finished, loaded or failed.
     */
    public boolean isCompleted() {
        return completed;
    }

    public LoadingError getLastError() {
        return lastError;
    }

    public boolean hasAd() {
        return currentRequest != null && currentRequest.isLoaded() && !currentRequest.isExpired();
    }

    /**
     * Shows the loaded ad as the placeholder dialog; the request then stops being current.
     */
    public void show(Activity activity) {
        final AdRequestType request = currentRequest;
        if (!hasAd() || activity == null || activity.isFinishing()) {
            // With nothing loaded, both the request and its ad may be null here.
            getCallbacks().onShowFailed(request, request == null ? null : request.adObject, null, LoadingError.ShowFailed);
            return;
        }
        final AdObjectType ad = request.adObject;
        // Cleared before the callbacks, so a load started from onShown or onClosed stays current.
        // The pending expiry then also finds the request no longer current.
        currentRequest = null;
        lastError = LoadingError.NotLoaded;

        // Reported shown before it goes up, so that a dialog the app opens then stays behind it.
        getCallbacks().onShown(request, ad, null);
        request.shown = true;
        // Close and Back both end the ad
        AdPlaceholder.showFullScreen(activity, name, () -> getCallbacks().onClicked(request, ad, null),
                () -> getCallbacks().onClosed(request, ad));
    }
}
