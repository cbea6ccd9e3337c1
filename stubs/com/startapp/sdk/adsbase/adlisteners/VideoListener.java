// Stand-in for the StartApp SDK (no ad server here): only the members the app calls.
package com.startapp.sdk.adsbase.adlisteners;

public interface VideoListener {
    void onVideoCompleted();
}
