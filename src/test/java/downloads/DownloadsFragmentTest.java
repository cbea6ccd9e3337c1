/*
 * Drives the downloads screen inside a Robolectric-hosted MainActivity, with the app pointed at a
 * local server loaded from the stub remote values. Each test opens the screen through
 * openDownloads. It then checks which pager page and tab are selected and what the two tab
 * counters read, before and after a download finishes or back is pressed. Timing goes through run,
 * which alternates simulated main-looper time with short real sleeps so worker threads can make
 * progress.
 */
package downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.MainActivity;
import com.sun.net.httpserver.HttpServer;

import manager.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsFragmentTest {
    private LocalServer server;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        server = new LocalServer(new String(Files.readAllBytes(Paths.get("stubs/server/remote-values.json"))), null);
        server.pointAppHere();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Twenty ticks give the start sequence 2 s of looper time to settle before any test
        // touches the activity.
        run(20);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Each tick advances the main looper by 100 ms of virtual time, then sleeps 30 ms of real
     * time, because downloads run on real threads that the paused looper does not drive.
     */
    private void run(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private DownloadsFragment openDownloads() throws InterruptedException {
        activity.showDownloads();
        run(3);
        // The fragment is looked up by its "Downloads" tag; null means it was not added.
        return (DownloadsFragment) activity.getSupportFragmentManager().findFragmentByTag("Downloads");
    }

    @Test
    public void opensOnCompletedWhenNothingIsInProgressAndBackLeaves() throws Exception {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        // A ten-byte file in the app's movies folder is expected to count as one completed
        // download, though no download ran.
        Files.write(new File(dir, "old.mp4").toPath(), new byte[10]);
        DownloadsFragment screen = openDownloads();
        // With nothing in progress the pager opens on page 1, the completed list, and that tab is
        // the selected one.
        assertEquals(1, screen.pager.getCurrentItem());
        assertEquals(screen.completedTab, screen.selectedTab);
        assertEquals("Completed: 1", screen.completedTab.getText().toString());
        assertEquals("In progress: 0", screen.inProgressTab.getText().toString());
        screen.pager.setCurrentItem(2); // no page past the completed one
        // Asking for page 2 leaves the pager on 1, so there are only two pages.
        assertEquals(1, screen.pager.getCurrentItem());
        screen.inProgressTab.performClick();
        assertEquals(0, screen.pager.getCurrentItem());
        assertEquals(screen.inProgressTab, screen.selectedTab);
        // Back is expected to remove the downloads fragment rather than switch pages.
        activity.onBackPressed();
        run(2);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Downloads"));
    }

    @Test
    public void runningDownloadShowsInProgressThenMovesToCompleted() throws Exception {
        // The latch holds the response half-sent, so the download stays caught in progress until
        // the test releases it.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress when the
        // URL is built.
        HttpServer video = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        video.createContext("/slow.mp4", e -> {
            // Four bytes are announced but only two are sent before the handler blocks, so the
            // client cannot finish early.
            e.sendResponseHeaders(200, 4);
            try (OutputStream out = e.getResponseBody()) {
                out.write(new byte[2]);
                out.flush();
                release.await();
                out.write(new byte[2]);
            } catch (InterruptedException ignored) {
            }
        });
        video.start();
        try {
            DownloadManager.from(activity).enqueue("http://127.0.0.1:" + video.getAddress().getPort() + "/slow.mp4", "Slow", "video/mp4", null);
            DownloadsFragment screen = openDownloads();
            assertEquals(0, screen.pager.getCurrentItem());
            assertEquals("In progress: 1", screen.inProgressTab.getText().toString());
            assertEquals("Completed: 0", screen.completedTab.getText().toString());
            release.countDown();
            // Polls one tick at a time, for at most 100 ticks, until the in-progress list is
            // empty; the screen should then move to the completed page on its own.
            for (int i = 0; i < 100 && screen.inProgressFragment.getInProgressCount() > 0; i++) run(1);
            assertEquals(1, screen.pager.getCurrentItem());
            assertEquals("Completed: 1", screen.completedTab.getText().toString());
        } finally {
            // Stopping with zero delay ends the server even if a request is still open.
            video.stop(0);
        }
    }
}
