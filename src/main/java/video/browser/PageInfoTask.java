package video.browser;

import com.MainActivity;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks one resource that a page loaded, off the main thread: when its response's content type
 * is a video, it joins the window's found-videos list under the page's title.
 */
public class PageInfoTask extends Thread {

    private final String url, pageUrl, pageTitle;
    private final BrowserFragment fragment;
    private final MainActivity activity;

    public PageInfoTask(String url, BrowserFragment fragment, MainActivity activity,
                        String pageUrl, String pageTitle) {
        this.url = url;
        this.fragment = fragment;
        this.activity = activity;
        this.pageUrl = pageUrl;
        this.pageTitle = pageTitle;
    }

    @Override
    public void run() {
        String type;
        try {
            // Only the headers are used: the content type is read and the connection dropped
            // without reading the body.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Referer", pageUrl);
            type = conn.getContentType();
            conn.disconnect();
        } catch (Exception e) {
            // Any network error drops this resource silently.
            return;
        }
        if (type == null || !type.toLowerCase().startsWith("video/")) {
            return;
        }
        // Parameters and case are dropped, e.g. "Video/MP4; codecs=x" gives "video/mp4".
        String mime = type.split(";")[0].trim().toLowerCase();
        // The list adapter is only touched on the UI thread.
        activity.runOnUiThread(() -> {
            VideoListPresenter presenter = VideoListPresenter.of(fragment);
            if (presenter != null) {
                presenter.add(new VideoListController.Video(url, pageTitle, pageUrl, mime));
            }
        });
    }
}
