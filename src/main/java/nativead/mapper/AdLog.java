package nativead.mapper;

import android.util.Log;

/**
 * Log of the native ad mapping.
 */
public final class AdLog {
    /**
     * Every mapping error is logged under this single tag.
     */
    public static final String TAG = "NativeAd";

    private AdLog() {
    }

    public static void logError(String message, Throwable error) {
        Log.e(TAG, message, error);
    }
}
