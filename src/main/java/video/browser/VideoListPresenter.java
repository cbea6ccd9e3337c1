/*
 * Keeps the videos found in one browser window and binds them to that window's RecyclerView.
 * Background tasks find a video, then on the UI thread look the presenter up through of() and call
 * add(), which skips repeated URLs and updates the count label. Each row has a checkbox that marks
 * its video selected. close() hands the selected videos to the download manager and drops them,
 * while deleteSelected() only drops them.
 */
package video.browser;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import manager.DownloadManager;

/** Found-videos list: the RecyclerView adapter of the window, rows can be selected. */
public class VideoListPresenter extends RecyclerView.Adapter<VideoListPresenter.Holder>
        implements VideoListController {

    private final BrowserFragment fragment;
    private final MainActivity activity;
    /**
     * Found videos in insertion order; adapter positions index straight into this list.
     */
    private final List<Video> videos = new ArrayList<>();

    public VideoListPresenter(BrowserFragment fragment, MainActivity activity, RecyclerView list) {
        this.fragment = fragment;
        this.activity = activity;
        attach(list);
    }

    /** The presenter of the fragment's found-videos window, or null while it has none. */
    static VideoListPresenter of(BrowserFragment fragment) {
        View window = fragment.getFoundVideosWindow();
        // of() finds the presenter through the adapter that attach() set, so it returns null
        // before a presenter is built or while the window is not inflated.
        RecyclerView list = window == null ? null : window.findViewById(R.id.acc12_videoList);
        return list != null && list.getAdapter() instanceof VideoListPresenter
                ? (VideoListPresenter) list.getAdapter() : null;
    }

    /** Adds a found video once and shows the new count on the HUD. */
    void add(Video video) {
        // Duplicates are matched on URL only, so a second find of the same URL with another title
        // or type is dropped. The scan grows linearly with the list size.
        for (Video v : videos) {
            if (v.url.equals(video.url)) {
                return;
            }
        }
        videos.add(video);
        notifyItemInserted(videos.size() - 1);
        showCount();
    }

    private void showCount() {
        View root = fragment.getView();
        TextView hud = root == null ? null : root.findViewById(R.id.acc12_videosFoundNum);
        if (hud != null) {
            // The HUD shows the bare count, for example "3" after three distinct videos.
            hud.setText("" + videos.size());
        }
    }

    @Override
    public void attach(RecyclerView list) {
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(this);
    }

    @Override
    public void refresh() {
        // Clearing also resets the HUD to "0" through showCount.
        videos.clear();
        notifyDataSetChanged();
        showCount();
    }

    @Override
    public void deleteSelected() {
        for (Iterator<Video> it = videos.iterator(); it.hasNext(); ) {
            if (it.next().isSelected()) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int count() {
        return videos.size();
    }

    @Override
    public void close() {
        DownloadManager dm = DownloadManager.from(activity);
        for (Iterator<Video> it = videos.iterator(); it.hasNext(); ) {
            Video v = it.next();
            if (v.isSelected()) {
                // Each selected video is queued with its title, type and page URL and then
                // removed; unselected rows stay for a later pass.
                dm.enqueue(v.url, v.title, v.mime, v.pageUrl);
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public List<Video> getVideos() {
        return videos;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.acc12_found_video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Video v = videos.get(position);
        // The listener is cleared first because setChecked on a recycled row would otherwise fire
        // the previous video's listener and flip its selection.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(v.isSelected());
        holder.check.setText(v.title);
        holder.url.setText(v.url);
        holder.check.setOnCheckedChangeListener((b, checked) -> v.setSelected(checked));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CheckBox check;
        final TextView url;

        Holder(View row) {
            super(row);
            check = row.findViewById(R.id.acc12_foundVideoCheck);
            url = row.findViewById(R.id.acc12_foundVideoUrl);
        }
    }
}
