/*
 * Writes ad events to logcat under the tag Appodeal. For example, log("Video", "notify shown",
 * verbose) writes "Video notify shown".
 */
package com.appodeal.ads.utils;

/**
 * Writes an ad event to logcat.
 */
public class Log {

    public enum LogLevel {
        verbose
    }

    public static void log(String adType, String event, LogLevel level) {
        log(adType, event, null, level);
    }

    public static void log(String adType, String event, String message, LogLevel level) {
        android.util.Log.v("Appodeal", adType + " " + event + (message == null ? "" : ": " + message));
    }
}
