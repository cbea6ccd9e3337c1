// Stand-in for the StartApp SDK (no ad server here): only the members the app calls.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    /** While set, every ad load fails (for tests). */
    public static boolean failLoads = false;

    /**
     * Does nothing here, unlike StartApp.
     */
    public static void init(Context context, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enabled) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean consent) {
    }
}
