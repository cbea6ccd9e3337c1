package com.appodeal.ads;

/**
 * A loaded video interstitial.
 */
public class VideoAdObject extends AdObjectInfo {
}
