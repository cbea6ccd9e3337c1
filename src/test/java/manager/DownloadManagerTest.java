/*
 * Checks two queued downloads end to end against an in-process HTTP server: one path has no
 * handler, the other serves a fixed random clip. The test expects the first to be marked failed
 * and reported with a toast, with one entry left in the download list. The clip should reach 100
 * percent and be saved under its title, with bytes equal to those served.
 */
package manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.documentfile.provider.DocumentFile;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void failedDownloadIsReportedAndTheNextOneCompletesWithTheSameBytes() throws Exception {
        byte[] video = new byte[300_000];
        // A fixed seed makes the 300,000 bytes the same on every run, so the byte-for-byte
        // comparison is repeatable.
        new Random(7).nextBytes(video);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /clip.mp4 has a handler; the request for /missing.mp4 gets an error response, which
        // drives the failure path.
        server.createContext("/clip.mp4", e -> {
            e.getResponseHeaders().set("Content-Type", "video/mp4");
            e.sendResponseHeaders(200, video.length);
            try (OutputStream out = e.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            DownloadManager dm = DownloadManager.from(RuntimeEnvironment.getApplication());
            DownloadManager.Download missing = dm.enqueue(base + "/missing.mp4", "Missing", "video/mp4", null);
            DownloadManager.Download clip = dm.enqueue(base + "/clip.mp4", "My clip", "video/mp4", base);
            // Waits at most 500 × 20 ms, 10 s, for the list to shrink to one entry; downloads run
            // on their own threads, so real sleeps are used here rather than looper time.
            for (int i = 0; i < 500 && dm.getDownloads().size() > 1; i++) {
                Thread.sleep(20);
            }
            // The failure toast is posted to the main looper and only shows once the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(DownloadManager.State.FAILED, missing.state);
            assertEquals(1, dm.getDownloads().size());
            assertEquals("Download failed: Missing", ShadowToast.getTextOfLatestToast());
            assertEquals(100, clip.getProgress());
            List<DocumentFile> done = dm.getCompleted();
            assertEquals(1, done.size());
            assertEquals("My clip.mp4", done.get(0).getName());
            // The saved file is read straight from its URI path so its contents can be compared
            // with what was served.
            assertArrayEquals(video, Files.readAllBytes(Paths.get(done.get(0).getUri().getPath())));
        } finally {
            server.stop(0);
        }
    }
}
