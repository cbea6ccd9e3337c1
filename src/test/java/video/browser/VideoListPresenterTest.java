/*
 * Drives a real MainActivity under Robolectric against a LocalServer that serves a temporary
 * folder, and checks which resources the browser's video list picks up and what its delete and
 * close do. openPage writes the fixture files, opens page.html and keeps the BrowserFragment's
 * WebView. Tests then report resource loads straight to that WebView's client. run advances the
 * paused main looper while real time passes. waitForCount polls the presenter until it holds the
 * expected number of videos.
 */
package video.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import manager.DownloadManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class VideoListPresenterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled from a Random seeded with 3, so each run writes the same clip.mp4; the download test
     * compares the saved file to this array byte for byte.
     */
    private final byte[] video = new byte[200_000];
    private LocalServer server;
    private String base;
    private MainActivity activity;
    private BrowserFragment browser;
    private WebView web;

    @Before
    public void openPage() throws Exception {
        new Random(3).nextBytes(video);
        Path dir = folder.getRoot().toPath();
        Files.write(dir.resolve("clip.mp4"), video);
        Files.write(dir.resolve("clip.webm"), new byte[100]);
        Files.write(dir.resolve("style.css"), "p{}".getBytes());
        Files.write(dir.resolve("page.html"), "<p>videos</p>".getBytes());
        // Every test URL is built on base, which is the string pointAppHere gives followed by
        // /files/, so base + "clip.mp4" names a file in the temporary folder.
        server = new LocalServer(new String(Files.readAllBytes(Paths.get("stubs/server/remote-values.json"))), dir);
        base = server.pointAppHere() + "/files/";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 20 ticks give the new activity 2 s of looper time (20 × 100 ms) and about 600 ms of real
        // time before the page is opened.
        run(20);
        activity.getPageNavigator().loadUrl(base + "page.html");
        run(5);
        // If several BrowserFragments exist the last one wins; if none does, browser stays null
        // and the next line throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BrowserFragment) browser = (BrowserFragment) f;
        }
        web = browser.getWebView();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void run(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            // idleFor runs the main-looper tasks due within the next 100 ms; the 30 ms sleep gives
            // server and background threads real time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private void load(String name) {
        // Reports base + name to the app's WebViewClient as a resource the page requested, without
        // the WebView fetching anything.
        shadowOf(web).getWebViewClient().onLoadResource(web, base + name);
    }

    private VideoListPresenter waitForCount(int count) throws InterruptedException {
        VideoListPresenter list = VideoListPresenter.of(browser);
        // Polls for up to 100 ticks (10 s of looper time); the 3 extra ticks let a late, surplus
        // video arrive so the assert catches it.
        for (int i = 0; i < 100 && list.count() != count; i++) run(1);
        run(3);
        assertEquals(count, list.count());
        return list;
    }

    private void select(VideoListPresenter list, String name) {
        for (VideoListController.Video v : list.getVideos()) {
            // Matches the exact URL, so a name with no entry selects nothing.
            if (v.url.equals(base + name)) v.setSelected(true);
        }
    }

    @Test
    public void videoResourceJoinsWithThePageTitleAndNonVideoDoesNot() throws Exception {
        // style.css is reported first, so a count of 1 shows that a non-video resource is not
        // listed.
        load("style.css");
        load("clip.mp4");
        VideoListPresenter list = waitForCount(1);
        VideoListController.Video found = list.getVideos().get(0);
        assertEquals(base + "clip.mp4", found.url);
        assertEquals(web.getTitle(), found.title);
        assertEquals("video/mp4", found.mime);
        // The found-count label must show the list size as text.
        assertEquals("1", ((TextView) browser.getView().findViewById(R.id.acc12_videosFoundNum)).getText().toString());
    }

    @Test
    public void deleteRemovesTheSelectedAndCloseQueuesTheSelectedForDownload() throws Exception {
        // found before its page has a URL or title
        shadowOf(web).getWebViewClient().onLoadResource(new WebView(activity), base + "clip.mp4");
        load("clip.webm");
        VideoListPresenter list = waitForCount(2);
        select(list, "clip.webm");
        list.deleteSelected();
        assertEquals(1, list.count());
        select(list, "clip.mp4");
        // Only clip.mp4 is selected at this point, since clip.webm was already deleted.
        list.close();
        assertEquals(0, list.count());
        DownloadManager dm = DownloadManager.from(activity);
        // Waits up to 100 ticks for the download queue to empty.
        for (int i = 0; i < 100 && !dm.getDownloads().isEmpty(); i++) run(1);
        List<DocumentFile> done = dm.getCompleted();
        assertEquals(1, done.size());
        // The completed file's URI path is read as a local path; matching the mp4 bytes shows that
        // the selected clip, not the 100-byte webm, was downloaded.
        assertArrayEquals(video, Files.readAllBytes(Paths.get(done.get(0).getUri().getPath())));
    }

    @Test
    public void watchPageStartsANewListAndLooksItsVideoUp() throws Exception {
        Files.createDirectories(folder.getRoot().toPath().resolve("youtube.com"));
        String escaped = (base + "clip.mp4").replace("/", "\\/");
        Files.write(folder.getRoot().toPath().resolve("youtube.com/watch"),
                ("<script>var p={\"url\":\"" + escaped + "\"};</script><title>Clip - YouTube</title>").getBytes());
        // Each selector is a regex with one group: video captures the url value and title captures
        // the title tag's text.
        activity.ytSelectors = new JSONObject().put("video", "\"url\":\"([^\"]+)\"").put("title", "<title>(.*?)</title>");
        load("clip.webm");
        waitForCount(1);
        load("youtube.com/watch?v=1");
        // The count stays 1, but the entry becomes clip.mp4, so the watch page replaced the webm
        // list instead of adding to it.
        VideoListPresenter list = waitForCount(1);
        assertEquals(base + "clip.mp4", list.getVideos().get(0).url);
        assertEquals("Clip - YouTube", list.getVideos().get(0).title);
    }
}
