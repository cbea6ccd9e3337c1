// Stand-in for the Google Mobile Ads SDK's AdMob adapter: the key of an ad request's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
