package com.ads.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import listeners.AdCallback;

/**
 * The banners' container. It swallows every touch while all clicks are disabled, and for
 * preventTimeMillis after a banner was added (AdManager calls getAdCallback then).
 */
public class BannerLinearLayout extends LinearLayout {

    private boolean disableAllClicks;
    private long preventTimeMillis;
    /**
     * -1 means no banner yet, so until then only disableAllClicks swallows touches.
     */
    private long bannerAddedAt = -1;
    private final AdCallback adCallback = new AdCallback();

    public BannerLinearLayout(Context context) {
        super(context);
    }

    public BannerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisableAllClicks(boolean disableAllClicks) {
        this.disableAllClicks = disableAllClicks;
    }

    public void setPreventTimeMillis(long preventTimeMillis) {
        this.preventTimeMillis = preventTimeMillis;
    }

    /**
     * Called when a banner is added: clicks are swallowed for preventTimeMillis from now on.
     */
    public AdCallback getAdCallback() {
        // Each call restarts the window. uptimeMillis does not jump with wall-clock changes.
        bannerAddedAt = SystemClock.uptimeMillis();
        return adCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With preventTimeMillis 1000 and a banner added at 5000, touches up to 5999 are
        // swallowed.
        boolean prevented = bannerAddedAt >= 0 && SystemClock.uptimeMillis() - bannerAddedAt < preventTimeMillis;
        // Returning true ends the touch here, so no child view receives it.
        return disableAllClicks || prevented || super.dispatchTouchEvent(ev);
    }
}
