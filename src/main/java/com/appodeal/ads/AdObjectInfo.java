package com.appodeal.ads;

/**
 * An ad that a controller's load delivered.
 */
public class AdObjectInfo {

    /**
     * The controller loads only full ads, never a cheaper precache one.
     */
    public boolean isPrecache() {
        // AdObject and VideoAdObject don't override this, so every loaded ad reports false.
        return false;
    }
}
