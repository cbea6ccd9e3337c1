/*
 * Merges two ad handlers, one for interstitial ads and one for video ads, into a single
 * interstitial reported to one InterstitialCallbacks listener. Each handler holds the other as its
 * counterpart and reads that counterpart's loading and failed flags. A load failure is reported
 * only once neither side can still succeed. The manager-level loaded flag is shared by both
 * handlers, so onInterstitialLoaded fires once until a show, an expiry or reset() clears it. The
 * manager is a lazily created singleton.
 */
package com.appodeal.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.appodeal.ads.utils.Log;
import com.appodeal.ads.utils.LogConstants;

public class InterstitialManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * manager.
     */
    public static volatile InterstitialManager instance;
    /**
     * Shared by both handlers: the first notifyLoaded sets it, and later notifyLoaded calls stay
     * silent until onShown, onExpired or reset clears it.
     */
    public boolean loaded = false;
    @Nullable
    public InterstitialCallbacks callbacks;
    /**
     * Manager-level gate, separate from each handler's own requestAllowed. onShown reads it before
     * re-requesting, and onExpired reads it before clearing loaded.
     */
    public boolean requestAllowed = true;

    public final AdCallbackHandler<InterstitialAdRequest, AdObject, AdFactory.AdBaseListener> interstitialListener =
            new AdCallbackHandler<InterstitialAdRequest, AdObject, AdFactory.AdBaseListener>() {
                @Override
                @NonNull
                public AdController<AdObject, InterstitialAdRequest, AdFactory.AdBaseListener> getController() {
                    return AdFactory.getInterstitial();
                }
            };

    public final AdCallbackHandler<VideoAdRequest, VideoAdObject, VideoAdFactory.VideoAdParams> videoListener =
            new AdCallbackHandler<VideoAdRequest, VideoAdObject, VideoAdFactory.VideoAdParams>() {
                @Override
                @NonNull
                public AdController<VideoAdObject, VideoAdRequest, VideoAdFactory.VideoAdParams> getController() {
                    return VideoAdFactory.getVideo();
                }
            };

    /**
     * Both links must exist before any callback arrives, because every failure, show and expiry
     * path dereferences counterpart.
     */
    public InterstitialManager() {
        AdCallbackHandler.setCounterpart(interstitialListener, videoListener);
        AdCallbackHandler.setCounterpart(videoListener, interstitialListener);
    }

    public static InterstitialManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialManager.class) {
                if (instance == null) {
                    instance = new InterstitialManager();
                }
            }
        }
        return instance;
    }

    /**
     * Inner (non-static) class, so each handler reads and writes the enclosing manager's loaded
     * and callbacks fields directly.
     */
    public abstract class AdCallbackHandler<AdRequestType extends AdRequestInfo<AdObjectType>, AdObjectType extends AdObjectInfo, RequestParamsType extends RequestParams>
            extends AdEventCallbacks<AdRequestType, AdObjectType, Object> {

        // handler of the other ad type that shares the interstitial state
        public AdCallbackHandler counterpart;
        /**
         * Set once a non-direct load passes the gate and cleared in onShown. The counterpart reads
         * it to decide whether to wait before reporting a failure.
         */
        public boolean loading = false;
        /**
         * Closed by the first non-direct load. It reopens on a reported load failure, a show
         * failure, onShown, onExpired or reset, so repeated load calls in between do nothing.
         */
        public boolean requestAllowed = true;
        @VisibleForTesting
        public boolean failed = false;

        @NonNull
        public abstract AdController<AdObjectType, AdRequestType, RequestParamsType> getController();

        public void load(Context context, RequestParamsType params) {
            // Direct params skip the gate and all state changes and go straight to the controller.
            if (params.isDirect()) {
                getController().loadAd(context, params);
            } else {
                boolean load = false;
                if (requestAllowed) {
                    requestAllowed = false;
                    loading = true;
                    failed = false;
                    AdRequestType currentRequest = getController().getCurrentRequest();
                    // A loaded ad with nothing in progress is reported at once without a new
                    // network load. If the ad is loaded but a load is in progress, this fails and
                    // the next branch loads again.
                    if (currentRequest != null && currentRequest.isLoaded() && !getController().isInProgress()) {
                        notifyLoaded(currentRequest.getAdObject().isPrecache());
                    } else if (currentRequest == null || currentRequest.isExpired() || getController().isInProgress()) {
                        load = true;
                    }
                }
                if (load) {
                    getController().loadAd(context, params);
                }
            }
        }

        @Override
        public void onPrecache(@NonNull AdRequestType adRequest, @NonNull AdObjectType adObject) {
            notifyLoaded(adObject.isPrecache());
        }

        @Override
        public void onLoadFailed(@Nullable AdRequestType nullableAdRequest, @Nullable AdObjectType nullableAdObject, @Nullable LoadingError loadingError) {
            // If the interstitial fails while video is still loading, nothing is reported. When
            // video then fails, its handler sees counterpart.failed, reports once and reopens both
            // gates.
            failed = true;
            if (!counterpart.loading || counterpart.failed || counterpart.getController().isCompleted()) {
                requestAllowed = true;

                Log.log("Interstitial", LogConstants.EVENT_NOTIFY_LOAD_FAILED, Log.LogLevel.verbose);
                if (callbacks != null) {
                    callbacks.onInterstitialFailedToLoad();
                }
                if (counterpart.loading && counterpart.failed) {
                    counterpart.requestAllowed = true;
                }
            }
        }

        /**
         * Final so that both handlers share one rule for announcing a load.
         */
        public final void notifyLoaded(boolean isPrecache) {
            failed = false;
            if (!loaded) {
                loaded = true;
                AdHelper.onAdLoaded();

                Log.log("Interstitial", LogConstants.EVENT_NOTIFY_LOADED, String.format("isPrecache: %s", isPrecache), Log.LogLevel.verbose);
                if (callbacks != null) {
                    callbacks.onInterstitialLoaded(isPrecache);
                }
            }
        }

        @Override
        public void onShowFailed(@Nullable AdRequestType nullableAdRequest, @Nullable AdObjectType nullableAdObject, @Nullable Object nullableAdUnitParams, @Nullable LoadingError loadingError) {
            // Unlike a load failure, a show failure is always reported. Only the reopening of the
            // gates waits on the counterpart.
            failed = true;

            Log.log("Interstitial", LogConstants.EVENT_NOTIFY_SHOW_FAILED, Log.LogLevel.verbose);
            if (callbacks != null) {
                callbacks.onInterstitialShowFailed();
            }
            if (!counterpart.loading || counterpart.failed || counterpart.getController().isCompleted()) {
                requestAllowed = true;
                if (counterpart.loading && counterpart.failed) {
                    counterpart.requestAllowed = true;
                }
            }
        }

        @Override
        public void onClicked(@NonNull AdRequestType adRequest, @NonNull AdObjectType adObject, @Nullable Object adUnitParams) {
            Log.log("Interstitial", LogConstants.EVENT_NOTIFY_CLICKED, Log.LogLevel.verbose);
            if (callbacks != null) {
                callbacks.onInterstitialClicked();
            }
        }

        @Override
        public void onClosed(@NonNull AdRequestType adRequest, @NonNull AdObjectType adObject) {
            Log.log("Interstitial", LogConstants.EVENT_NOTIFY_CLOSED, Log.LogLevel.verbose);
            if (callbacks != null) {
                callbacks.onInterstitialClosed();
            }
        }

        @Override
        public void onShown(@Nullable AdRequestType nullableAdRequest, @Nullable AdObjectType nullableAdObject, @Nullable Object nullableAdUnitParams) {
            Log.log("Interstitial", LogConstants.EVENT_NOTIFY_SHOWN, Log.LogLevel.verbose);
            if (callbacks != null) {
                callbacks.onInterstitialShown();
            }

            // Clearing the shared loaded flag lets the next notifyLoaded, from either handler,
            // fire the callback again.
            loaded = false;
            loading = false;
            failed = false;
            requestAllowed = true;
            // A counterpart that also failed just has its gate reopened. Otherwise, if AdHelper
            // says the counterpart's last error code permits a precache, the counterpart
            // re-announces a load, which fires because loaded was just cleared.
            if (counterpart.loading && counterpart.failed) {
                counterpart.requestAllowed = true;
            } else if (AdHelper.isPrecacheAvailable(counterpart.getController().getLastError().getCode())) {
                counterpart.notifyLoaded(
                        AdHelper.isPrecache(counterpart.getController().getLastError().getCode()));
            }

            // The re-request runs only when the request is not yet marked shown and the
            // manager-level gate is open. It happens only when there is no current request or the
            // current one has expired.
            if (nullableAdRequest != null && !nullableAdRequest.isShown()) {
                InterstitialManager interstitialManager = InterstitialManager.getInstance();
                if (interstitialManager.isRequestAllowed()) {
                    AdRequestType currentRequest = getController().getCurrentRequest();
                    if (currentRequest == null || currentRequest.isExpired()) {
                        getController().request(AdHelper.interstitialType);
                    }
                }
            }
        }

        @Override
        public void onExpired(@NonNull AdRequestType adRequest, @NonNull AdObjectType adObject) {
            // The handler reopens its own gate and requests afresh only if the controller says it
            // can.
            if (getController().canRequest()) {
                allowRequests();
                getController().request(AdHelper.interstitialType);
            }

            AdRequestInfo currentRequest = counterpart.getController().getCurrentRequest();
            // Expiry is reported only when the counterpart has no loaded, idle ad that could still
            // be shown in place of this one.
            if (currentRequest == null || !currentRequest.isLoaded() || counterpart.getController().isInProgress()) {

                Log.log("Interstitial", LogConstants.EVENT_NOTIFY_EXPIRED, Log.LogLevel.verbose);
                if (callbacks != null) {
                    callbacks.onInterstitialExpired();
                }

                // InterstitialManager.this picks the manager's gate over this handler's field of
                // the same name.
                if (InterstitialManager.this.requestAllowed) {
                    loaded = false;
                }
            }
        }

        public void allowRequests() {
            requestAllowed = true;
        }

        /**
         * Links in one direction only and returns the counterpart, which is why the constructor
         * calls it twice.
         */
        public static AdCallbackHandler setCounterpart(AdCallbackHandler handler, AdCallbackHandler counterpart) {
            handler.counterpart = counterpart;
            return counterpart;
        }
    }


    //for event callbacks
    public void setCallbacks(@Nullable InterstitialCallbacks callbacks) {
        // May be null. Every notification checks for null before calling.
        this.callbacks = callbacks;
    }

    /**
     * Clears the shared loaded flag and reopens both handlers' gates. Each handler's loading and
     * failed flags are left as they are.
     */
    public void reset() {
        loaded = false;
        interstitialListener.allowRequests();
        videoListener.allowRequests();
    }

    public boolean isRequestAllowed() {
        return requestAllowed;
    }

    /**
     * Affects only the re-request in onShown and the clearing of loaded in onExpired.
     */
    public void setRequestAllowed(boolean requestAllowed) {
        this.requestAllowed = requestAllowed;
    }
}
