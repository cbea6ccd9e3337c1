package com.appodeal.ads;

/**
 * One load of a controller: it holds its ad once loaded, and is marked expired or shown.
 */
public class AdRequestInfo<AdObjectType extends AdObjectInfo> {

    /**
     * Null until a load delivers an ad. isLoaded reads only this field, not expired or shown.
     */
    AdObjectType adObject;
    boolean expired;
    boolean shown;

    public boolean isLoaded() {
        return adObject != null;
    }

    public AdObjectType getAdObject() {
        return adObject;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isShown() {
        return shown;
    }
}
