/*
 * Downloads a page on a background thread using the web view's user agent. It applies two regexes
 * from the activity's remote selectors to the HTML, then on the UI thread hides the window's
 * progress indicator and adds any found video to the presenter. The constructor reads the title,
 * user agent and selectors on the calling thread, because WebView may only be touched there. Any
 * failure, or no match for the video, yields null and leaves the list unchanged.
 */
package video.browser;

import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks up the video of a YouTube watch page: the page is fetched and the remote "ytSelectors"
 * patterns pick the video URL ("video") and its title ("title", else the page title) out of it.
 */
public class YoutubeUrlTask extends AsyncTask<String, Void, String[]> {

    private final BrowserFragment fragment;
    private final JSONObject selectors;
    private final String pageTitle, userAgent;

    public YoutubeUrlTask(BrowserFragment fragment, WebView view, MainActivity activity) {
        this.fragment = fragment;
        this.selectors = activity.getYtSelectors();
        this.pageTitle = view.getTitle();
        this.userAgent = view.getSettings().getUserAgentString();
    }

    @Override
    protected String[] doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setRequestProperty("User-Agent", userAgent);
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[16384];
                for (int n; (n = in.read(buf)) > 0; ) {
                    html.write(buf, 0, n);
                }
            }
            String page = html.toString("UTF-8");
            String video = find(page, "video");
            String title = find(page, "title");
            // The result is {page URL, video URL, title}, and onPostExecute reads it in that
            // order.
            return video == null ? null : new String[]{urls[0], video, title == null ? pageTitle : title};
        } catch (Exception e) {
            return null;
        }
    }

    /** Group 1 (or the whole match) of the named pattern, with JSON string escapes undone. */
    private String find(String page, String key) {
        // A missing selectors object or key gives an empty regex, which counts as no match.
        String regex = selectors == null ? "" : selectors.optString(key);
        Matcher m = regex.isEmpty() ? null : Pattern.compile(regex).matcher(page);
        if (m == null || !m.find()) {
            return null;
        }
        String s = m.groupCount() > 0 ? m.group(1) : m.group();
        try {
            return (String) new JSONTokener('"' + s + '"').nextValue();
        } catch (Exception e) {
            return s;
        }
    }

    @Override
    protected void onPostExecute(String[] found) {
        View root = fragment.getView();
        View progress = root == null ? null : root.findViewById(R.id.acc12_findingVideosInProgress);
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
        VideoListPresenter presenter = VideoListPresenter.of(fragment);
        if (found != null && presenter != null) {
            // The type is fixed as video/mp4, unlike PageInfoTask, which reads it from the
            // response.
            presenter.add(new VideoListController.Video(found[1], found[2], found[0], "video/mp4"));
        }
    }
}
