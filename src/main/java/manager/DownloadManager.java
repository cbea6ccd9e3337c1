package manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import common.AdUtils;

import free.xnxx.hot.video.downloader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the queued videos one after another over HTTP into the folder the user granted (the
 * SAF tree kept by AdUtils) or, where no tree is kept, into the app's own movies folder.
 */
public class DownloadManager {

    /**
     * There is no finished state: a download that succeeds leaves the list, and a FAILED one stays
     * in it.
     */
    public enum State { QUEUED, RUNNING, FAILED }

    public static class Download {
        public final String url, title, mime, referer;
        public volatile State state = State.QUEUED;
        /**
         * total stays -1 until the response arrives, and stays -1 when the server sends no length,
         * so getProgress reports unknown.
         */
        public volatile long done, total = -1;
        public volatile String fileName;

        Download(String url, String title, String mime, String referer) {
            this.url = url;
            this.title = title;
            this.mime = mime;
            this.referer = referer;
        }

        /** Percent done, or -1 while the size is unknown. */
        public int getProgress() {
            // done is a long, so done * 100 cannot overflow an int. Example: 5,000,000 of
            // 20,000,000 bytes gives 25.
            return total > 0 ? (int) (done * 100 / total) : -1;
        }
    }

    /** Told, on the download thread, when a download starts, ends or fails. */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static DownloadManager instance;

    private final Context context;
    /**
     * A single thread, so downloads run one at a time in the order they were enqueued.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Copy-on-write because the download thread and the UI thread iterate these lists while the
     * other side adds or removes entries.
     */
    private final List<Download> downloads = new CopyOnWriteArrayList<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DownloadManager from(Context context) {
        // A different application context gets a new instance, and the old instance's list and
        // listeners are not carried over.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    /** Queued, running and failed downloads; finished ones leave this list for the folder. */
    public List<Download> getDownloads() {
        return new ArrayList<>(downloads);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public Download enqueue(String url, String title, String mime, String referer) {
        Download d = new Download(url, title, mime == null ? "video/mp4" : mime, referer);
        downloads.add(d);
        worker.execute(() -> run(d));
        notifyChanged();
        return d;
    }

    /** The finished files in the download folder, newest first; files being written are left out. */
    public List<DocumentFile> getCompleted() {
        List<DocumentFile> files = new ArrayList<>();
        DocumentFile dir = folder();
        // With no folder the list is empty, not null. The sort puts the newest files first.
        DocumentFile[] all = dir == null ? new DocumentFile[0] : dir.listFiles();
        Arrays.sort(all, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (DocumentFile f : all) {
            // A file that belongs to a RUNNING download is still partial, so it stays hidden until
            // run removes that download.
            if (f.isFile() && !isRunning(f.getName())) {
                files.add(f);
            }
        }
        return files;
    }

    private boolean isRunning(String name) {
        for (Download d : downloads) {
            if (d.state == State.RUNNING && name != null && name.equals(d.fileName)) {
                return true;
            }
        }
        return false;
    }

    private DocumentFile folder() {
        String tree = AdUtils.safUri(context);
        if (tree != null) {
            return DocumentFile.fromTreeUri(context, Uri.parse(tree));
        }
        return DocumentFile.fromFile(ownFolder());
    }

    private File ownFolder() {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "videos");
        }
        dir.mkdirs();
        return dir;
    }

    private void run(Download d) {
        d.state = State.RUNNING;
        notifyChanged();
        DocumentFile target = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(d.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (d.referer != null) {
                conn.setRequestProperty("Referer", d.referer);
            }
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            d.total = conn.getContentLengthLong();
            // Characters that file names may not hold become "_". A null or blank title gives
            // "video".
            String base = d.title == null ? "" : d.title.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
            if (base.isEmpty()) {
                base = "video";
            }
            OutputStream out;
            String tree = AdUtils.safUri(context);
            if (tree != null) {
                // The provider names the file itself, so the real name is read back from target
                // below.
                target = DocumentFile.fromTreeUri(context, Uri.parse(tree)).createFile(d.mime, base);
                out = context.getContentResolver().openOutputStream(target.getUri());
            } else {
                String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(d.mime);
                if (ext == null) {
                    // When the MIME type has no known extension, its subtype is used instead, e.g.
                    // "video/webm" gives "webm".
                    ext = d.mime.substring(d.mime.indexOf('/') + 1);
                }
                File file = new File(ownFolder(), base + "." + ext);
                // Taken names get a counter: "clip.mp4", then "clip (1).mp4", then "clip (2).mp4".
                for (int i = 1; file.exists(); i++) {
                    file = new File(ownFolder(), base + " (" + i + ")." + ext);
                }
                target = DocumentFile.fromFile(file);
                out = new FileOutputStream(file);
            }
            // This is set before any byte is written, so getCompleted already hides the partial
            // file.
            d.fileName = target.getName();
            try (InputStream in = conn.getInputStream(); OutputStream o = out) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    o.write(buf, 0, n);
                    d.done += n;
                }
            }
            // On success the download leaves the list; from here on getCompleted shows its file.
            downloads.remove(d);
        } catch (Exception e) {
            Log.e("DownloadManager", "download failed: " + d.url, e);
            d.state = State.FAILED;
            if (target != null) {
                // A partial or empty file is deleted, so the folder only holds complete downloads.
                target.delete();
            }
            // run is on the worker thread, and a Toast must be shown from the main looper.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context,
                    context.getString(R.string.downloads_failed, d.title), Toast.LENGTH_LONG).show());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // This is reached after both success and failure, so listeners always see the final state.
        notifyChanged();
    }

    /**
     * Listeners run on the caller's thread: the worker thread from run, and the enqueuing thread
     * from enqueue.
     */
    private void notifyChanged() {
        for (Listener l : listeners) {
            l.onDownloadsChanged();
        }
    }
}
