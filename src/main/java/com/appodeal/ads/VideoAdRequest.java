/*
 * One load of the video interstitial controller, which holds a VideoAdObject once loaded.
 */
package com.appodeal.ads;

public class VideoAdRequest extends AdRequestInfo<VideoAdObject> {
}
