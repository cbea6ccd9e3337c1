/*
 * Lazily creates and keeps one video-interstitial controller. Its requests are VideoAdRequest
 * objects and its ads are VideoAdObject objects. It reports its events to InterstitialManager's
 * videoListener, which Appodeal also uses to start its loads.
 */
package com.appodeal.ads;

import androidx.annotation.VisibleForTesting;

/**
 * Holds the video-interstitial controller, which reports to InterstitialManager's video handler.
 */
public class VideoAdFactory {

    @VisibleForTesting
    static AdController<VideoAdObject, VideoAdRequest, VideoAdParams> video;

    public static AdController<VideoAdObject, VideoAdRequest, VideoAdParams> getVideo() {
        // The controller is built on the first call and reused afterwards; tests can set or clear
        // the field directly.
        if (video == null) {
            video = new AdController<VideoAdObject, VideoAdRequest, VideoAdParams>("Video") {
                @Override
                protected VideoAdRequest newRequest() {
                    return new VideoAdRequest();
                }

                @Override
                protected VideoAdObject newAdObject() {
                    return new VideoAdObject();
                }

                @Override
                protected AdEventCallbacks<VideoAdRequest, VideoAdObject, Object> getCallbacks() {
                    // The listener is looked up each time callbacks are needed, not captured when
                    // the controller is created.
                    return InterstitialManager.getInstance().videoListener;
                }
            };
        }
        return video;
    }

    /**
     * Parameters of a video-interstitial load.
     */
    public static class VideoAdParams extends RequestParams {
        public VideoAdParams(boolean direct) {
            super(direct);
        }
    }
}
