/*
 * Checks how InterstitialManager joins an interstitial loader and a video loader into one stream
 * of InterstitialCallbacks events. The recorder appends each event's name, so tests compare
 * ordered lists. Loads finish as tasks posted to the main looper, and tests step them with
 * runOneTask, idle or idleFor to fix the order of outcomes. setUp clears the static singletons and
 * the failLoads flag so no test sees another's state. Across the tests: one "loaded" per cycle,
 * failure held until the counterpart is done, a show starting the next cycle, and expiry reported
 * only when no counterpart is loaded.
 */
package com.appodeal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    private final List<String> events = new ArrayList<>();
    private final InterstitialCallbacks recorder = new InterstitialCallbacks() {
        public void onInterstitialLoaded(boolean isPrecache) { events.add("loaded"); }
        public void onInterstitialFailedToLoad() { events.add("failed"); }
        public void onInterstitialShown() { events.add("shown"); }
        public void onInterstitialShowFailed() { events.add("showFailed"); }
        public void onInterstitialClicked() { events.add("clicked"); }
        public void onInterstitialClosed() { events.add("closed"); }
        public void onInterstitialExpired() { events.add("expired"); }
    };
    private InterstitialManager manager;
    private Activity activity;

    @Before
    public void setUp() {
        // These statics would otherwise carry an earlier test's instance, ads and failure flag
        // into this one.
        InterstitialManager.instance = null;
        AdFactory.interstitial = null;
        VideoAdFactory.video = null;
        AdController.failLoads = false;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = InterstitialManager.getInstance();
        manager.setCallbacks(recorder);
    }

    /**
     * Both listeners start a load with false, the latched path; directLoadsSkipTheLatch shows true
     * loading directly.
     */
    private void loadBoth() {
        manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(false));
        manager.videoListener.load(activity, new VideoAdFactory.VideoAdParams(false));
    }

    private static ShadowLooper looper() {
        return shadowOf(Looper.getMainLooper());
    }

    @Test
    public void facadeLoadsShowsAndReportsClickAndClose() {
        // The manager's own callback is detached, so events reach the recorder only through the
        // Appodeal facade.
        manager.setCallbacks(null);
        Appodeal.setInterstitialCallbacks(recorder);
        Appodeal.initialize(activity, "key", Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.NON_SKIPPABLE_VIDEO, false);
        looper().idle();
        assertTrue(Appodeal.isLoaded(Appodeal.INTERSTITIAL));

        Appodeal.show(activity, Appodeal.INTERSTITIAL);
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "Click");
        click(dialog, "Close");
        looper().idle();
        // After "shown", a second "loaded" starts the next cycle.
        assertEquals(Arrays.asList("loaded", "shown", "loaded", "clicked", "closed"), events);
    }

    /**
     * The button is found by its visible text and the first match is clicked. With no match,
     * get(0) throws.
     */
    private static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void loadedReportedOncePerCycleWhicheverTypeLoadsFirst() {
        loadBoth();
        looper().idle();
        // Both loads succeed, yet only one "loaded" is reported for the cycle.
        assertEquals(Arrays.asList("loaded"), events);
    }

    @Test
    public void failureWaitsForCounterpartAndUnlocksBoth() {
        loadBoth();
        // failLoads is set after both requests but before their tasks run, so each load fails when
        // its task runs.
        AdController.failLoads = true;
        looper().runOneTask();
        // the video is still loading: nothing is reported and the interstitial stays locked
        assertTrue(events.isEmpty());
        assertFalse(manager.interstitialListener.requestAllowed);

        // The second task ends the video load. Only now is one "failed" reported, and both
        // listeners accept requests again.
        looper().runOneTask();
        assertEquals(Arrays.asList("failed"), events);
        assertTrue(manager.interstitialListener.requestAllowed);
        assertTrue(manager.videoListener.requestAllowed);
    }

    @Test
    public void failureReportedWhenCounterpartHasCompleted() {
        // The video completes and reports first. The interstitial then fails with its counterpart
        // already done, so its failure is reported at once.
        manager.videoListener.load(activity, new VideoAdFactory.VideoAdParams(false));
        looper().idle();
        manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(false));
        AdController.failLoads = true;
        looper().idle();
        assertEquals(Arrays.asList("loaded", "failed"), events);
    }

    @Test
    public void showClearsTheCycleAndRequestsTheNext() {
        manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(false));
        looper().idle();
        AdFactory.getInterstitial().show(activity);
        // isInProgress right after show means the next load was requested straight away.
        assertTrue(AdFactory.getInterstitial().isInProgress());

        looper().idle();
        assertEquals(Arrays.asList("loaded", "shown", "loaded"), events);
    }

    @Test
    public void showReportsTheCounterpartsReadyAdAsANewCycle() {
        loadBoth();
        looper().idle();
        AdFactory.getInterstitial().show(activity);
        // No idle is needed: the video is already loaded, so the new cycle's "loaded" comes with
        // the show.
        assertEquals(Arrays.asList("loaded", "shown", "loaded"), events);
    }

    @Test
    public void expiryReportedOnlyWithoutLoadedCounterpart() {
        loadBoth();
        looper().idle();
        // the interstitial expires first while the video is loaded: not reported; then the video
        // expires while the interstitial is loading again: reported
        looper().idleFor(AdController.EXPIRY_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("loaded", "expired", "loaded"), events);
    }

    @Test
    public void directLoadsSkipTheLatch() {
        manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(false));
        looper().idle();
        // A second latched load while an ad is ready starts nothing. The direct load (true) does
        // start one, and it closes requestAllowed.
        manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(false));
        assertFalse(AdFactory.getInterstitial().isInProgress());

        manager.interstitialListener.load(activity, new AdFactory.AdBaseListener(true));
        assertTrue(AdFactory.getInterstitial().isInProgress());
        assertFalse(manager.interstitialListener.requestAllowed);
    }
}
