/*
 * Each controller event arrives here with the request it concerns and, where one exists, its ad
 * object. The third type parameter carries per-show unit parameters, which AdController passes as
 * null in every call.
 */
package com.appodeal.ads;

/**
 * What a controller reports about its requests and their ads.
 */
public abstract class AdEventCallbacks<AdRequestType, AdObjectType, AdUnitParamsType> {

    /**
     * A load delivered its ad.
     */
    public abstract void onPrecache(AdRequestType adRequest, AdObjectType adObject);

    /**
     * AdController clears its current request before this call and passes a null ad object.
     */
    public abstract void onLoadFailed(AdRequestType adRequest, AdObjectType adObject, LoadingError loadingError);

    public abstract void onShowFailed(AdRequestType adRequest, AdObjectType adObject, AdUnitParamsType adUnitParams, LoadingError loadingError);

    public abstract void onClicked(AdRequestType adRequest, AdObjectType adObject, AdUnitParamsType adUnitParams);

    public abstract void onClosed(AdRequestType adRequest, AdObjectType adObject);

    public abstract void onShown(AdRequestType adRequest, AdObjectType adObject, AdUnitParamsType adUnitParams);

    public abstract void onExpired(AdRequestType adRequest, AdObjectType adObject);
}
