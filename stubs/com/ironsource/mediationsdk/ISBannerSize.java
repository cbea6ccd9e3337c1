// Stand-in for the IronSource SDK (no ad server here): only the members the app calls.
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
