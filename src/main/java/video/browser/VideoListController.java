package video.browser;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The found-videos list of a browser window. */
public interface VideoListController {

    class Video {
        public final String url, title, pageUrl, mime;
        private boolean selected;

        public Video(String url, String title, String pageUrl, String mime) {
            this.url = url;
            this.title = title;
            this.pageUrl = pageUrl;
            this.mime = mime;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    /** Shows the list in a rebuilt window's RecyclerView. */
    void attach(RecyclerView list);

    /** Starts a new list (a new YouTube watch page). */
    void refresh();

    void deleteSelected();

    int count();

    /** Queues the selected videos for download and takes them off the list. */
    void close();

    List<Video> getVideos();
}
