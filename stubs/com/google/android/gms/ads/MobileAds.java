// Stand-in for the Google Mobile Ads SDK (no ad server here): only the members the app calls.
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import adstandin.AdPlaceholder;

public class MobileAds {
    /** While set, every ad load fails (for tests). */
    public static boolean failLoads = false;

    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        AdPlaceholder.later(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    /** Shows what the stand-in knows: the test devices set. */
    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        new AlertDialog.Builder(context).setTitle("Ad inspector")
                .setMessage("Test devices: " + (requestConfiguration == null ? "none" : requestConfiguration.getTestDeviceIds()))
                .setOnDismissListener(d -> {
                    if (listener != null)
                        listener.onAdInspectorClosed(null);
                })
                .show();
    }
}
