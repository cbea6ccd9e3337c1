/*
 * Robolectric tests of AdManager driven through real remote config values. Each test serves a JSON
 * document from a local server, lets Firebase Remote Config fetch and activate it, and applies it
 * to an AdManager registered in AppContext. The IronSource and MobileAds classes used here expose
 * static failLoads flags that make loads fail. A shown ad appears as a dialog holding a name, a
 * Click button and a Close button. Callbacks are recorded as strings in events, so each test can
 * compare the exact order of loads, shows, failures and closes.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.MainActivity;
import com.ads.views.BannerLinearLayout;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import core.AppContext;
import free.xnxx.hot.video.downloader.R;
import listeners.AdResultListener;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AdManager ads;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The failLoads flags are static and would carry over between tests, so each test starts
        // with loads succeeding.
        IronSource.failLoads = MobileAds.failLoads = false;
        // No remote values, and MainActivity's own fetch fails: its start flow stays out of the tests
        remote("{}");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // applyRemoteConfigReadsTheKeysAndAdmobCfg shows that setting this to true drops the
        // startapp id and AdMob init unless showAdsOnSafeMode is set.
        activity.featuresEnabled = false;
        ads = new AdManager();
        AppContext.getInstance().setAdManager(ads);
    }

    /** Serves the remote values (single quotes for double ones) and activates them. */
    private void remote(String json) throws Exception {
        // Quotes are swapped so test JSON can be written inside Java strings without escaping; for
        // example {'a':1} is served as {"a":1}.
        LocalServer server = new LocalServer(json.replace('\'', '"'), null);
        server.pointAppHere();
        Task<Boolean> task = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // Polls up to 1000 times, 10 ms apart (about ten seconds), before the server is stopped;
        // the assertion then fails on a timeout or a failed fetch.
        for (int i = 0; i < 1000 && !task.isComplete(); i++)
            Thread.sleep(10);
        server.stop();
        assertTrue(task.isSuccessful());
    }

    private void apply(String json) throws Exception {
        remote(json);
        // A false first argument keeps ads on (true turns them off, as
        // applyRemoteConfigReadsTheKeysAndAdmobCfg checks), with the install source check on and
        // an empty source.
        ads.applyRemoteConfig(false, true, "");
        idle();
    }

    private static void idle() {
        // Posted main-thread work, such as load results and dialog shows, only runs when the main
        // looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AdResultListener recorder() {
        return new AdResultListener() {
            @Override
            public void onLoaded(int networks) {
                // networks is the count passed to onLoaded: openAdFailsAtOnceWithoutAnAd expects 0
                // with no AdMob units and 1 with one interstitial list configured.
                events.add("loading " + networks);
            }

            @Override
            public void onFailed() {
                events.add("failed");
            }

            @Override
            public void onShown() {
                events.add("shown");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }

            @Override
            public void onClicked() {
                events.add("clicked");
            }
        };
    }

    /** The placeholder ad on screen: its name, then its Click (1) or Close (2) button. */
    private static View adView(int child) {
        // The ad's dialog is the latest one Robolectric recorded, and the first child of its
        // content holds the name, Click and Close views in that order.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return ((ViewGroup) content.getChildAt(0)).getChildAt(child);
    }

    private static void closeAd() {
        adView(2).performClick();
        idle();
    }

    private static String shownAd() {
        return ((TextView) adView(0)).getText().toString();
    }

    @Test
    public void openAdShowsSplashDialogThenTheAd() throws Exception {
        apply("{'adSplashOnOpen':1,'admobCfg':{'interstitial1':['u1']}}");
        ads.reloadAds(true, false);
        ads.showOnOpenAd(recorder());
        idle();

        // adSplashOnOpen sends the open ad through a splash dialog first; the dialog's button
        // dismisses it and shows the loaded AdMob interstitial.
        assertTrue(ads.dialog.isShowing());
        ads.dialog.findViewById(R.id.dialogSplashAdBtn).performClick();
        assertFalse(ads.dialog.isShowing());
        assertEquals("AdMob ad", shownAd());
        closeAd();
        assertEquals(Arrays.asList("loading 1", "shown", "closed"), events);
    }

    @Test
    public void openAdFailsAtOnceWithoutAnAd() throws Exception {
        apply("{'adSplashOnOpen':1}");
        ads.showOnOpenAd(recorder());
        // With no ad unit nothing loads, so failed arrives synchronously, without idling.
        assertEquals(Arrays.asList("loading 0", "failed"), events);

        events.clear();
        apply("{'adSplashOnOpen':1,'admobCfg':{'interstitial1':['u1','u2']}}");
        // With loads failing, the two units count as one network (reported as loading 1), and the
        // failure arrives after idling without any splash dialog being created.
        MobileAds.failLoads = true;
        ads.showOnOpenAd(recorder());
        idle();
        assertEquals(Arrays.asList("loading 1", "failed"), events);
        assertNull(ads.dialog);
    }

    @Test
    public void exitAdShowsExitDialogBehindIt() throws Exception {
        apply("{'adSplashOnExit':1,'admobCfg':{'interstitial1':['u1']}}");
        ads.showOnOpenAd(null);
        idle();

        // adSplashOnExit shows the ready interstitial on back; closing it leaves the activity
        // running behind an exit AlertDialog, whose positive button finishes it.
        activity.onBackPressed();
        assertEquals("AdMob ad", shownAd());
        closeAd();
        assertFalse(activity.isFinishing());
        AlertDialog exit = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                exit = (AlertDialog) dialog;
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitWithoutReadyAdFinishes() throws Exception {
        apply("{'adSplashOnExit':1,'admobCfg':{'interstitial1':['u1']}}");
        // There is no idle here, so the interstitial has not loaded when back is pressed and the
        // activity finishes at once.
        ads.showOnOpenAd(null);

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeSplashShowsOnEveryNthStart() throws Exception {
        apply("{'adSplashOnResumeFreq':2,'admobCfg':{'interstitial1':['u1']}}");
        ads.showOnOpenAd(null);
        idle();

        // With adSplashOnResumeFreq 2, the first restart shows no dialog and the second shows the
        // splash.
        controller.pause().stop().restart().resume();
        assertNull(ads.dialog);
        controller.pause().stop().restart().resume();
        assertTrue(ads.dialog.isShowing());
    }

    @Test
    public void showInterstitialFollowsThePriorityOrder() throws Exception {
        apply("{'ironsourceId':'is','admobCfg':{'interstitial1':['g1']}}");
        ads.reloadAds(true, false);
        idle();
        // With a unit in interstitial1, AdMob is tried before IronSource.
        assertTrue(ads.showInterstitial());
        assertEquals("AdMob ad", shownAd());

        ads = new AdManager();
        apply("{'ironsourceId':'is','admobCfg':{'interstitial2':['g2']}}");
        ads.reloadAds(true, false);
        idle();
        // Both networks load; with the unit in interstitial2, showInterstitial shows IronSource
        // before AdMob, even though getReadyNetwork reports admob.
        assertEquals("admob", ads.getReadyNetwork());
        assertTrue(ads.showInterstitial());
        assertEquals("IronSource ad", shownAd());
        // nothing loads again
        IronSource.failLoads = MobileAds.failLoads = true;
        closeAd();
        // Each show uses up that network's ad, and with loads failing nothing refills it, so the
        // third call returns false.
        assertTrue(ads.showInterstitial());
        assertEquals("AdMob ad", shownAd());
        closeAd();
        assertFalse(ads.showInterstitial());
    }

    @Test
    public void admobClickStartsTheCooldown() throws Exception {
        // a rewarded ad loaded after the interstitial keeps its own click callback
        apply("{'admobCfg':{'interstitial1':['u1'],'rewarded':['r1'],'cooldownMinutes':30}}");
        ads.addListener(recorder());
        ads.reloadAds(true, true);
        idle();
        assertTrue(ads.showInterstitial());

        // Stopping the activity while the AdMob ad is shown is recorded as a click here, which
        // makes isAdmobClickedRecently true and getReadyNetwork null.
        controller.pause().stop();
        assertTrue(events.contains("clicked"));
        assertTrue(ads.isAdmobClickedRecently());
        assertNull(ads.getReadyNetwork());

        // A click time 31 minutes old is past the 30-minute cooldown, so isAdmobClickedRecently
        // turns false.
        activity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
                .putLong("ADMOB_CLICKED", System.currentTimeMillis() - 31 * 60 * 1000).apply();
        assertFalse(ads.isAdmobClickedRecently());
        // With cooldownMinutes absent from the new config, even a click saved just now does not
        // count as recent.
        ads.saveAdmobClickTime();
        apply("{'admobCfg':{'interstitial1':['u1']}}");
        assertFalse(ads.isAdmobClickedRecently());
    }

    private static long impressions(String network) {
        // Reads the impression counter stored per network in the adCTRs Firestore collection;
        // getResult is read without waiting, so callers idle first.
        return (long) FirebaseFirestore.getInstance().collection("adCTRs").document(network).get()
                .getResult().getData().get("impressions");
    }

    @Test
    public void clickThroughIsTrackedPerNetwork() throws Exception {
        // With forceCT and ironsourceForceCT set, a click on the IronSource ad disables that
        // network, leaves its impressions at 0 and logs INTER_CLICKED.
        apply("{'forceCT':1,'ironsourceForceCT':1,'ironsourceId':'is'}");
        ads.reloadAds(true, false);
        idle();
        ads.setNetworkEnabled("ironsource", true);
        assertTrue(ads.showInterstitial());
        adView(1).performClick();
        idle();
        assertFalse(ads.isNetworkEnabled("ironsource"));
        assertEquals(0L, impressions("ironsource"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("INTER_CLICKED")));

        for (int i = 0; i < 3; i++) {
            ads.trackAdEvent("IMPRESSION", "ironsource");
            idle();
        }
        assertEquals(3L, impressions("ironsource"));
        // After three recorded impressions, fetchAdCtr with 3 keeps IronSource disabled, while
        // fetchAllAdCtr with 50 enables it again.
        ads.fetchAdCtr(3, "ironsource");
        idle();
        assertFalse(ads.isNetworkEnabled("ironsource"));
        ads.fetchAllAdCtr(50);
        idle();
        assertTrue(ads.isNetworkEnabled("ironsource"));
    }

    @Test
    public void applyRemoteConfigReadsTheKeysAndAdmobCfg() throws Exception {
        apply("{'ironsourceId':'is','startappId':'sa','adSplashOnOpen':1,'bannerPreventTime':500,'admobCfg':"
                + "{'interstitial1':['i1'],'interstitial2':['i2'],'rewarded':['r'],'banner1':['b1'],'banner2':['b2'],'cooldownMinutes':5}}");
        // interstitial1 and interstitial2 are joined in that order for getInterstitialUnitIds,
        // while getAdUnitIds(2) and getBannerUnitIds(2) return only the second list.
        assertEquals(Arrays.asList("i1", "i2"), ads.config.getInterstitialUnitIds());
        assertEquals(Collections.singletonList("i2"), ads.config.getAdUnitIds(2));
        assertEquals(Collections.singletonList("b2"), ads.config.getBannerUnitIds(2));
        assertEquals(Collections.singletonList("r"), ads.config.getRewardedUnitIds());
        assertEquals(5, ads.config.getAdmobCooldownMinutes());
        assertEquals(500, ads.config.getBannerPreventTime());
        assertEquals("is", ads.config.getIronsourceId());
        assertTrue(ads.isAdsEnabled());

        // A true first argument clears the applied ids and turns ads off.
        ads.applyRemoteConfig(true, true, "");
        assertNull(ads.config.getIronsourceId());
        assertTrue(ads.config.getInterstitialUnitIds().isEmpty());
        assertFalse(ads.isAdsEnabled());

        // featuresEnabled true drops the startapp id and the AdMob init, unless showAdsOnSafeMode
        // is set in the remote values.
        activity.featuresEnabled = true;
        ads.applyRemoteConfig(false, true, "");
        assertNull(ads.config.getStartappId());
        assertFalse(ads.config.isAdmobInitRequired());
        remote("{'showAdsOnSafeMode':1,'adSplashOnOpen':1,'admobCfg':{'banner1':['b1']}}");
        ads.applyRemoteConfig(false, true, "");
        assertTrue(ads.isAdsEnabled());
        assertTrue(ads.config.isAdmobInitRequired());
    }

    /** Applies the remote values once on a new AdManager, as the app does at each start. */
    private List<String> units(String json, String installSource, boolean installSourceCheck) throws Exception {
        remote(json);
        // A new AdManager is made each time, so no config applied earlier carries over.
        ads = new AdManager();
        ads.applyRemoteConfig(false, installSourceCheck, installSource);
        return ads.config.getAdUnitIds(1);
    }

    @Test
    public void installSourceFilterModes() throws Exception {
        // Mode 1 keeps the units only for sources in filterList (here "a"), and mode 2 accepts
        // sources in either filterList or secondFilterList. Turning the install source check off
        // drops the units in mode 2.
        String mode1 = "{'admobCfg':{'installFilterMode':1,'filterList':['a'],'secondFilterList':['b'],'interstitial1':['x']}}";
        String mode2 = mode1.replace(":1,", ":2,");
        List<String> none = Collections.emptyList();
        List<String> x = Collections.singletonList("x");
        assertEquals(none, units(mode1, "z", true));
        assertEquals(none, units(mode1, "b", true));
        assertEquals(x, units(mode1, "a", true));
        assertEquals(x, units(mode2, "a", true));
        assertEquals(x, units(mode2, "b", true));
        assertEquals(none, units(mode2, "z", true));
        assertEquals(none, units(mode2, "a", false));
        // The allowed install sources do not hold the test's source ("")
        assertEquals(none, units(mode2.replace("{'admobCfg'", "{'admobFilterIS':1,'admobCfg'"), "a", true));
    }

    @Test
    public void isPriorityAllowed() {
        // From these cases, a null first argument is refused and a null second one allowed. admob
        // ranks above appodeal, which ranks above other, and the check passes only when the second
        // network does not rank below the third.
        assertFalse(AdManager.isPriorityAllowed(null, "admob", "appodeal"));
        assertTrue(AdManager.isPriorityAllowed("x", null, "appodeal"));
        assertTrue(AdManager.isPriorityAllowed("x", "admob", "appodeal"));
        assertFalse(AdManager.isPriorityAllowed("x", "appodeal", "admob"));
        assertTrue(AdManager.isPriorityAllowed("x", "appodeal", "other"));
        assertFalse(AdManager.isPriorityAllowed("x", "other", "admob"));
    }

    private ViewGroup bannerLayout() {
        // Builds the container and views with the ids the banner tests use; bannerView is where
        // the first banner test finds the IronSource banner.
        BannerLinearLayout container = new BannerLinearLayout(activity);
        container.setId(R.id.bannerContainer);
        container.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout bannerView = new RelativeLayout(activity);
        bannerView.setId(R.id.bannerView);
        FrameLayout appodealBannerView = new FrameLayout(activity);
        appodealBannerView.setId(R.id.appodealBannerView);
        container.addView(bannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(appodealBannerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        activity.setContentView(container);
        return bannerView;
    }

    private void tapBanner() {
        View container = activity.findViewById(R.id.bannerContainer);
        // A down and an up at the same point inside the container, so that BannerLinearLayout sees
        // a tap.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    @Test
    public void bannersFallThroughAndSwallowClicksAfterShowing() throws Exception {
        apply("{'ironsourceId':'is','bannerPreventTime':60000,'admobCfg':{'banner1':['b1']}}");
        ViewGroup bannerView = bannerLayout();
        // AdMob loads fail, so the banner falls through to IronSource.
        MobileAds.failLoads = true;
        ads.setupBanners();
        idle();
        assertTrue(bannerView.getChildAt(0) instanceof IronSourceBannerLayout);

        tapBanner();
        // Within the bannerPreventTime of 60000 ms the tap starts nothing; after 61 seconds the
        // same tap opens the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        tapBanner();
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bannerCtLowerDisablesAllClicks() throws Exception {
        apply("{'bannerCtLower':100}");
        ViewGroup bannerView = bannerLayout();
        Button banner = new Button(activity);
        bannerView.addView(banner);
        ads.setupBanners();
        // The listener is set after setupBanners, yet bannerCtLower 100 still keeps the tap from
        // reaching it.
        banner.setOnClickListener(v -> events.add("clicked"));
        idle();

        tapBanner();
        assertTrue(events.isEmpty());
    }
}
