package com.appodeal.ads;

/**
 * Parameters of one load. A direct load goes straight to the controller, past the one-shot latch
 * of InterstitialManager's handlers.
 */
public class RequestParams {

    /**
     * Fixed at construction. False sends the load through the handler's latch.
     */
    private final boolean direct;

    public RequestParams(boolean direct) {
        this.direct = direct;
    }

    public boolean isDirect() {
        return direct;
    }
}
