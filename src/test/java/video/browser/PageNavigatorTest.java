/*
 * Exercises the in-app browser through a MainActivity started against a local server. It covers
 * window counting and switching, back handling, ad-host blocking and site restrictions, plus the
 * help, rating, promo and cross-promo dialogs, history titles, bookmarks and folder access. start
 * overlays key/value pairs on the stub remote values and waits until the activity's bm field is
 * set. open loads a URL through bm and takes the newest BrowserFragment as its window. Dialog
 * checks lean on ShadowDialog: shown counts dialogs by message text, and press clicks the positive
 * button and idles the looper so queued work runs.
 */
package video.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RatingBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.MainActivity;

import core.AppContext;
import free.xnxx.hot.video.downloader.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PageNavigatorTest {
    private LocalServer server;
    private MainActivity activity;

    // starts the app against the local server with stubs/server/remote-values.json and the given overrides, up to home
    private void start(String... overrides) throws Exception {
        JSONObject values = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/remote-values.json"))));
        // Overrides are read two at a time as key then value, so their count must be even; each
        // value replaces the stub's entry under that key.
        for (int i = 0; i < overrides.length; i += 2) values.put(overrides[i], overrides[i + 1]);
        server = new LocalServer(values.toString(), null);
        server.pointAppHere();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls for up to 300 rounds of 50 ms looper time, 15 s simulated, until bm exists, since
        // open and several tests call through it.
        for (int i = 0; i < 300 && activity.bm == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        idle();
    }

    @After
    public void stop() {
        // server is still null when start was never reached or threw before creating it.
        if (server != null) server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<BrowserFragment> windows() {
        List<BrowserFragment> windows = new ArrayList<>();
        // Keeps the fragment manager's order, which open relies on to treat the last entry as the
        // window it just opened.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof BrowserFragment) windows.add((BrowserFragment) f);
        return windows;
    }

    private BrowserFragment open(String url) {
        activity.bm.loadUrl(url);
        idle();
        List<BrowserFragment> windows = windows();
        return windows.get(windows.size() - 1);
    }

    private static WebViewClient client(BrowserFragment window) {
        // The client is the one the window installed on its WebView, taken from Robolectric's
        // shadow so tests can call its callbacks directly.
        return shadowOf(window.getWebView()).getWebViewClient();
    }

    private static String label(BrowserFragment window) {
        return ((TextView) window.getView().findViewById(R.id.acc12_numWindows)).getText().toString();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private int shown(int messageId) {
        int count = 0;
        // Counts every dialog shown so far, dismissed ones included, whose message text equals the
        // given string; dialogs without a message view are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(android.R.id.message) != null && message(d).equals(activity.getString(messageId))) count++;
        return count;
    }

    private static void press(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's handler posted, such as a new dialog or a closed
        // window.
        idle();
    }

    /**
     * Depth-first search that returns the first RatingBar in the view tree, or null if there is
     * none.
     */
    private static RatingBar ratingBar(View view) {
        if (view instanceof RatingBar) return (RatingBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RatingBar found = ratingBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * A minimal request for shouldInterceptRequest: a GET with no headers and no gesture, not for
     * the main frame.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void windowsAreCountedSwitchedAndClosedUntilHome() throws Exception {
        start();
        BrowserFragment first = open("https://example.com/one");
        BrowserFragment second = open("https://example.com/two");
        // The label counts the open windows; opening the second hides the first and makes the
        // second the back handler.
        assertEquals("Windows[2]", label(second));
        assertEquals(View.GONE, first.getView().getVisibility());
        assertSame(second, AppContext.getInstance().getBackHandler());

        ViewGroup queue = (ViewGroup) activity.bm.getQueueView();
        // There is one queue row per window, and each row's first child switches to that window
        // when clicked.
        assertEquals(2, queue.getChildCount());
        ((ViewGroup) queue.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, first.getView().getVisibility());
        assertEquals(View.GONE, second.getView().getVisibility());
        assertSame(first, AppContext.getInstance().getBackHandler());

        first.getView().findViewById(R.id.acc12_closeWindow).performClick();
        idle();
        // Closing the shown window leaves only the other, which becomes visible with its label
        // lowered to one.
        assertEquals(Collections.singletonList(second), windows());
        assertEquals(View.VISIBLE, second.getView().getVisibility());
        assertEquals("Windows[1]", label(second));

        second.getView().findViewById(R.id.acc12_closeWindow).performClick();
        idle();
        assertTrue(windows().isEmpty());
        // Closing the last window leaves no back handler.
        assertNull(AppContext.getInstance().getBackHandler());
    }

    @Test
    public void adClosedOpensFoundVideosInTheWindowThatShowedIt() throws Exception {
        // This static switch on the ads class lets loads succeed, so clicking the list button
        // shows an ad dialog first.
        com.google.android.gms.ads.MobileAds.failLoads = false;
        start();
        BrowserFragment first = open("https://example.com/one");
        BrowserFragment second = open("https://example.com/two");
        first.getView().findViewById(R.id.acc12_btnViewList).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The found-videos panel waits behind the ad and opens only after it is dismissed, in the
        // window whose button was clicked and not in the later one.
        assertEquals(View.GONE, first.getFoundVideosWindow().getVisibility());
        ad.dismiss();
        idle();
        assertEquals(View.VISIBLE, first.getFoundVideosWindow().getVisibility());
        assertEquals(View.GONE, second.getFoundVideosWindow().getVisibility());
    }

    @Test
    public void backClosesFoundVideosThenGoesBackThenClosesTheWindow() throws Exception {
        start();
        BrowserFragment window = open("https://example.com/one");
        WebView web = window.getWebView();
        shadowOf(web).pushEntryToHistory("https://example.com/one");
        shadowOf(web).pushEntryToHistory("https://example.com/two");
        window.getFoundVideosWindow().setVisibility(View.VISIBLE);

        // Back is handled in layers: first it hides the found-videos panel, then it steps back
        // through WebView history, and only with no history left does it close the window.
        activity.onBackPressed();
        assertEquals(View.GONE, window.getFoundVideosWindow().getVisibility());
        assertEquals("https://example.com/two", web.getUrl());
        activity.onBackPressed();
        assertEquals("https://example.com/one", web.getUrl());
        activity.onBackPressed();
        idle();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void adHostsAreBlockedOnlyWhileTheSwitchIsOn() throws Exception {
        start();
        BrowserFragment window = open("https://example.com/");
        WebView web = window.getWebView();
        // A non-null response means the ad request is answered locally instead of loaded; the
        // ordinary download URL passes through as null.
        assertNotNull(client(window).shouldInterceptRequest(web, request("https://ads.doubleclick.net/banner.js")));
        assertNull(client(window).shouldInterceptRequest(web, request("https://example.com/download/video.mp4")));

        ((Switch) activity.findViewById(R.id.adBlockerSwitch)).setChecked(false);
        // With the switch off, the same ad host is no longer intercepted.
        assertNull(client(window).shouldInterceptRequest(web, request("https://ads.doubleclick.net/banner.js")));
    }

    @Test
    public void pagesOutsideTheVideoSitesAndYoutubeAreRefused() throws Exception {
        start();
        // Both flags are set straight on the activity, bypassing the remote values.
        activity.videoSitesOnly = true;
        activity.youtubeEnabled = false;
        BrowserFragment window = open("https://example.com/");
        // A page start on the first host draws no refusal, while the second host draws one;
        // pressing its button closes the window.
        client(window).onPageStarted(window.getWebView(), "https://www.example.com/video", null);
        assertEquals(0, shown(R.string.browser_whitelist_notallowed));

        client(window).onPageStarted(window.getWebView(), "https://other.org/", null);
        assertEquals(1, shown(R.string.browser_whitelist_notallowed));
        press(ShadowDialog.getLatestDialog());
        assertTrue(windows().isEmpty());

        activity.videoSitesOnly = false;
        window = open("https://example.com/");
        // With the site restriction off, a YouTube page still draws its own refusal because that
        // site is disabled.
        client(window).onPageStarted(window.getWebView(), "https://m.youtube.com/watch?v=1", null);
        assertEquals(activity.getString(R.string.browser_yt_notallowerd), message(ShadowDialog.getLatestDialog()));
        press(ShadowDialog.getLatestDialog());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void helpShowsOnTheFirstBrowserOnlyAndFromItsButton() throws Exception {
        start();
        open("https://example.com/one");
        BrowserFragment second = open("https://example.com/two");
        // Help showed once although two browsers opened; the button shows it again, making two.
        assertEquals(1, shown(R.string.browser_help_text));
        second.getView().findViewById(R.id.acc12_btnHelp).performClick();
        assertEquals(2, shown(R.string.browser_help_text));
    }

    @Test
    public void ratingAfterARunOpensTheStoreOrThanksAndIsAskedOnce() throws Exception {
        start();
        BrowserFragment window = open("https://example.com/");
        // handleSafAccess(true) shows a dialog, and pressing it brings up the rating dialog.
        window.handleSafAccess(true);
        press(ShadowDialog.getLatestDialog());
        Dialog rating = ShadowDialog.getLatestDialog();
        ratingBar(rating.getWindow().getDecorView()).setRating(5);
        press(rating);
        // Five stars and the positive button open the app's own store page and save RATED in the
        // SETTINGS preferences.
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.getSharedPreferences("SETTINGS", 0).getBoolean("RATED", false));

        // Once rated, a new rating only shows the thank-you text instead of asking again.
        window.onRatingRated(2, "Bad");
        assertEquals(activity.getString(R.string.rating_dialog_rated_text), message(ShadowDialog.getLatestDialog()));

        // Pressing the next run's dialog adds no dialog, so the rating is not offered a second
        // time.
        window.handleSafAccess(true);
        int dialogs = ShadowDialog.getShownDialogs().size();
        press(ShadowDialog.getLatestDialog());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promoCopiesTheCodeBeforeTheStore() throws Exception {
        // With the promo overrides, a top rating copies the promo key to the clipboard and then
        // opens the store.
        start("promoEnabled", "1", "promoKey", "SAVE10");
        BrowserFragment window = open("https://example.com/");
        window.onRatingRated(5, "Excellent");
        press(ShadowDialog.getLatestDialog());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SAVE10", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void crossPromoOpensTheStoreThenAsksAgainWithoutBlocking() throws Exception {
        start("crossPromotion", "other.app");
        BrowserFragment window = open("https://example.com/");
        VideoListPresenter list = VideoListPresenter.of(window);
        // One found video is added and selected before the queue button is pressed.
        list.add(new VideoListController.Video("https://example.com/v.mp4", "V", "https://example.com/", "video/mp4"));
        list.getVideos().get(0).setSelected(true);
        window.getView().findViewById(R.id.acc12_foundVideosQueue).performClick();
        press(ShadowDialog.getLatestDialog());
        // Pressing the dialog opens the store page of the app named in the crossPromotion value.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=other.app"));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // After 1.5 s of looper time one more dialog is shown, without any further input.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void titlesAreRecordedBookmarkButtonOpensDialogAndFolderAccessComesBack() throws Exception {
        start();
        BrowserFragment window = open("https://example.com/page");
        // A received title is recorded in the history store and read back as its first page.
        shadowOf(window.getWebView()).getWebChromeClient().onReceivedTitle(window.getWebView(), "Example page");
        assertEquals("Example page", new app.history.HistoryStore(activity).getAllPages().get(0).title);

        // The bookmark button opens an AddBookmarkDialog prefilled with the window's URL.
        window.getView().findViewById(R.id.acc12_bookmarkButton).performClick();
        Dialog bookmark = ShadowDialog.getLatestDialog();
        assertTrue(bookmark instanceof app.bookmarks.AddBookmarkDialog);
        assertEquals("https://example.com/page",
                ((TextView) bookmark.findViewById(R.id.acc12_addBookmarkURL)).getText().toString());
        bookmark.dismiss();

        // Requesting folder access starts an open-document-tree activity for a result; feeding
        // back a tree URI with RESULT_OK stores it, and safUri then returns it.
        common.AdUtils.grantSafAccess(activity, window);
        android.content.Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT_TREE, ask.getAction());
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADownload");
        shadowOf(activity).receiveResult(ask, android.app.Activity.RESULT_OK, new android.content.Intent().setData(tree));
        idle();
        assertEquals(tree.toString(), common.AdUtils.safUri(activity));
        // the browser that asked hears of it and finishes the run
        assertEquals(activity.getMessages().optString("process_finished_dialog_text"), message(ShadowDialog.getLatestDialog()));
    }
}
