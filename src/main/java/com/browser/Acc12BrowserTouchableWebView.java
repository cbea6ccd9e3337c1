package com.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The browser's web view; remembers where it was last touched, in its parent's coordinates, so
 * that the long-press menu opens at that point.
 */
public class Acc12BrowserTouchableWebView extends WebView {

    public int clickX;
    public int clickY;

    public Acc12BrowserTouchableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down event is kept, so a long press reports where the finger first landed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Adding left and top moves view coordinates into the parent's. For example, x 10 in a
            // view at left 30 gives 40.
            clickX = (int) event.getX() + getLeft();
            clickY = (int) event.getY() + getTop();
        }
        return super.onTouchEvent(event);
    }
}
