package com.appodeal.ads;

/**
 * A loaded static interstitial.
 */
public class AdObject extends AdObjectInfo {
}
