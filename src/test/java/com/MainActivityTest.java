/*
 * Launches MainActivity under Robolectric against a LocalServer that serves remote values, and
 * follows each start-up path: reaching home, consent, the redirect dialog, splash ads, failed
 * requests, shared intents and notification intents. start turns single-quoted JSON into the
 * served values, points the app at the server and launches with an optional intent. waitFor
 * advances the main looper and sleeps in turns so work off the main thread can finish. It gives up
 * quietly after 200 rounds, leaving the next assertion to report the failure. home() counts the
 * presence of R.id.web as the home screen.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import common.AdUtils;
import common.RemoteConfig;
import free.xnxx.hot.video.downloader.R;
import privacy.PrivacyFragment;
import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * A fragment of remote values without braces: smEnabled set to 0 and two video sites, spliced
     * into the JSON that tests pass to start.
     */
    private static final String SITES = "'smEnabled':0,'videoSites':[{'name':'One','url':'https://one.example/'},{'name':'Two','url':'https://two.example/'}]";

    private LocalServer server;
    private MainActivity activity;

    @After
    public void stop() {
        // Every test sets server, through start or directly; a test that didn't would fail here
        // with a null reference.
        server.stop();
    }

    /** Starts MainActivity as the launcher does, with these remote values (single quotes for double ones). */
    private MainActivity start(String values, Intent intent) throws Exception {
        // Every apostrophe becomes a double quote, so values given to start cannot contain a
        // literal apostrophe.
        server = new LocalServer(values.replace('\'', '"'), null);
        server.pointAppHere();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // 200 rounds of 50 ms looper time give 10 s of simulated time, plus at least 2 s of real
        // sleep for background threads.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private boolean home() {
        return activity.findViewById(R.id.web) != null;
    }

    private void click(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * This waits for any dialog and then casts it, so the latest dialog must be an AlertDialog.
     */
    private AlertDialog dialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void startReachesHomeWithSitesDrawerAndAdBlockSetting() throws Exception {
        start("{" + SITES + "}", null);
        waitFor(this::home);
        // The two sites come from SITES, and the drawer menu adapter holds seven entries.
        assertEquals("v-1.46", ((TextView) activity.findViewById(R.id.menuAppVersion)).getText().toString());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.homeSites)).getAdapter().getItemCount());
        assertEquals(7, ((ListView) activity.findViewById(R.id.acc12_menu)).getAdapter().getCount());
        assertTrue(FirebaseMessaging.getInstance().topics.contains(activity.getPackageName()));

        // The setting reads as on when unset (default true), so one click on the switch stores
        // false.
        activity.findViewById(R.id.adBlockerSwitch).performClick();
        assertFalse(activity.getSharedPreferences("settings", 0).getBoolean(activity.getString(R.string.acc12_adBlockON), true));

        ListView menu = activity.findViewById(R.id.acc12_menu);
        // Menu position 2 opens the Downloads fragment, and position 6 starts a VIEW intent for
        // the privacy policy URL.
        menu.performItemClick(null, 2, 2);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Downloads") != null);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Downloads"));
        menu.performItemClick(null, 6, 6);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AdUtils.getPrivacyPolicyUrl(activity), privacy.getDataString());
    }

    @Test
    public void goOpensTypedWordsAsSearchInBrowserWindow() throws Exception {
        start("{" + SITES + "}", null);
        waitFor(this::home);
        EditText web = activity.findViewById(R.id.web);
        web.setText("funny cats");
        shadowOf(activity).setCurrentFocus(web); // the host's part: Robolectric keeps the focus itself
        activity.findViewById(R.id.go).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) != null);
        Fragment window = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertNotNull(window);
        // Typed words that are not a URL become a Google search query, with the space encoded as
        // %20.
        assertEquals("https://www.google.com/search?q=funny%20cats", window.getArguments().getString("url"));
    }

    @Test
    public void consentIsAskedOnceThenStartGoesOn() throws Exception {
        // With appsPrivacy set to 1, the privacy fragment appears before home. Accepting stores
        // consent, and start-up then goes on to home.
        start("{'appsPrivacy':1," + SITES + "}", null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PrivacyFragment") != null);
        PrivacyFragment privacy = (PrivacyFragment) activity.getSupportFragmentManager().findFragmentByTag("PrivacyFragment");
        assertFalse(AdUtils.hasPrivacyConsent(activity));
        privacy.getView().findViewById(R.id.privacyAccept).performClick();
        assertTrue(AdUtils.hasPrivacyConsent(activity));
        waitFor(this::home);
        assertTrue(home());
    }

    @Test
    public void redirectDialogOpensTheOtherAppsStorePage() throws Exception {
        start("{'appRedirect':'other.app'}", null);
        AlertDialog dialog = dialog();
        // The message includes the current year. The dialog cannot be cancelled, so its button is
        // the only way on, and it opens a store page ending in id=other.app.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=other.app"));
    }

    @Test
    public void appodealOpenAdReachesHomeThroughTheSplashOnEachStart() throws Exception {
        // The manager singleton is cleared so the first run builds a new one. `last` is copied
        // from previous because the lambda needs an effectively final value; each run waits for an
        // AdManager other than the previous run's, with its dialog set.
        com.appodeal.ads.InterstitialManager.instance = null;
        app.ads.AdManager previous = null;
        for (int run = 0; run < 2; run++) {
            if (server != null) server.stop();
            start("{'adSplashOnOpen':1,'appodealId':'ap'," + SITES + "}", null);
            app.ads.AdManager last = previous;
            waitFor(() -> core.AppContext.getInstance().getAdManager() != last && core.AppContext.getInstance().getAdManager().dialog != null);
            previous = core.AppContext.getInstance().getAdManager();
            // The splash button brings up another dialog, and dismissing that latest dialog lets
            // start-up reach home.
            previous.dialog.findViewById(R.id.dialogSplashAdBtn).performClick();
            ShadowDialog.getLatestDialog().dismiss();
            waitFor(this::home);
            assertTrue(home());
            activity.finish();
        }
    }

    @Test
    public void requiredVersionWithNoUpdateGoesOnToHome() throws Exception {
        // With requiredVersion set and no update available, start-up still goes on to home.
        start("{'requiredVersion':47," + SITES + "}", null);
        waitFor(this::home);
        assertTrue(home());
    }

    @Test
    public void failedStartUpRequestShowsNoInternetDialog() throws Exception {
        server = new LocalServer("{}", null);
        server.pointAppHere();
        // The start-up request is pointed at an address where it fails, which brings up the
        // no-internet dialog instead of home.
        System.setProperty("app.server.url", "http://localhost:1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = dialog();
        assertEquals("No internet connection please try again later.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(home());
    }

    @Test
    public void failedRemoteValuesStartWithTheDefaults() throws Exception {
        server = new LocalServer("{}", null);
        String url = server.pointAppHere();
        // One fetch of the served values completes first. Remote config is then pointed at a
        // missing file so the launch's fetch fails, and start-up falls back to default values and
        // still reaches home.
        com.google.android.gms.tasks.Task<Boolean> known = FirebaseRemoteConfig.getInstance().fetchAndActivate();
        while (!known.isComplete()) Thread.sleep(10);
        System.setProperty("firebase.remoteconfig.url", url + "/missing.json");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(this::home);
        assertTrue(home());
    }

    @Test
    public void sharedLinkOpensInAWindowAndASharedFileIsLeftOut() throws Exception {
        Intent file = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // A raw URI clip stands for a shared file, which leaves fileSharedFromApps null. The
        // second launch shares plain text, which opens in a window with that URL.
        file.setClipData(ClipData.newRawUri("", Uri.parse("content://files/notes.txt")));
        start("{" + SITES + "}", file);
        waitFor(this::home);
        assertNull(activity.fileSharedFromApps);

        // The first server is stopped before start replaces it with a new one.
        server.stop();
        Intent link = new Intent(Intent.ACTION_SEND).setType("text/plain");
        link.setClipData(ClipData.newPlainText("", "https://one.example/v"));
        start("{" + SITES + "}", link);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main) != null);
        assertEquals("https://one.example/v", activity.getSupportFragmentManager().findFragmentById(R.id.main).getArguments().getString("url"));
    }

    @Test
    public void notificationWithAutoOpenOpensItsLink() throws Exception {
        // A notification intent with auto-open starts a view of its url during launch, with no
        // dialog first.
        Intent open = new Intent().putExtra("is-fcm", "1").putExtra("auto-open", "1").putExtra("url", "https://news.example/");
        start("{}", open);
        assertEquals("https://news.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationShowsItsMessageWhoseOkOpensTheLink() throws Exception {
        // Without auto-open, the notification's message shows in a dialog, and its OK opens the
        // store page for the pkg value.
        Intent message = new Intent().putExtra("is-fcm", "1").putExtra("en_title", "Hi").putExtra("en_msg", "News").putExtra("pkg", "news.app");
        start("{}", message);
        click(dialog());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=news.app"));
    }

    @Test
    public void remoteValueRules() throws Exception {
        start("{'smEnabled':0,'name':'x'}", null);
        waitFor(this::home);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // getLong returns the served number, returns the given default (even null) when the key is
        // absent, and returns the default when the value is not a number, as with "x". getString
        // likewise falls back for an absent key.
        assertEquals(Long.valueOf(0), RemoteConfig.getLong(config, "smEnabled", 1L));
        assertNull(RemoteConfig.getLong(config, "requiredVersion", null));
        assertEquals(Long.valueOf(5), RemoteConfig.getLong(config, "name", 5L));
        assertEquals("d", RemoteConfig.getString(config, "absent", "d"));

        // Where both objects have a key, mergeJson takes the second object's value; other keys
        // come from the first.
        JSONObject merged = AdUtils.mergeJson(new JSONObject("{\"a\":\"A\",\"b\":\"B\"}"), new JSONObject("{\"b\":\"b2\"}"));
        assertEquals("A", merged.getString("a"));
        assertEquals("b2", merged.getString("b"));
    }
}
