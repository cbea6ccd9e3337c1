/*
 * Receives non-skippable video events; Appodeal.cache reports each load result here on the main
 * looper, once setNonSkippableVideoCallbacks has set them.
 */
package com.appodeal.ads;

public interface NonSkippableVideoCallbacks {
    void onNonSkippableVideoLoaded(boolean isPrecache);

    void onNonSkippableVideoFailedToLoad();

    void onNonSkippableVideoShown();

    void onNonSkippableVideoShowFailed();

    void onNonSkippableVideoFinished();

    void onNonSkippableVideoClosed(boolean finished);

    void onNonSkippableVideoExpired();
}
