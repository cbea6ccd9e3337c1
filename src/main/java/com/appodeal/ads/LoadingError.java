package com.appodeal.ads;

/**
 * The result of a controller's last load, or why a show failed.
 */
public enum LoadingError {
    // the last load delivered an ad that is still there to show
    NoError(0),
    // no load has finished yet, or its ad was shown or has expired
    NotLoaded(1),
    // the last load failed
    NoFill(2),
    // the ad could not be shown
    ShowFailed(3);

    /**
     * The codes follow the declaration order today; getCode keeps them fixed if the constants are
     * reordered.
     */
    private final int code;

    LoadingError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
