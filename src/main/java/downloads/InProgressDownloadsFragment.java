package downloads;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callbacks.Refreshable;

import free.xnxx.hot.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

import manager.DownloadManager;

/** The in-progress page of the downloads screen: queued, running and failed downloads. */
public class InProgressDownloadsFragment extends Fragment implements DownloadManager.Listener {

    public interface InProgressListener {
        /** A download runs: poll the list every second until told to refresh. */
        void onDownloadProgress();

        void onInProgressCountChanged();
    }

    private InProgressListener controller;
    private Refreshable refreshListener;
    private CompletedDownloadsFragment completedFragment;
    private final List<DownloadManager.Download> items = new ArrayList<>();
    private RecyclerView list;
    private boolean polling;
    private int lastCount = -1;

    public void setController(InProgressListener controller) {
        this.controller = controller;
    }

    public void setRefreshListener(Refreshable refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setCompletedFragment(CompletedDownloadsFragment completedFragment) {
        this.completedFragment = completedFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new Adapter());
        DownloadManager.from(inflater.getContext()).addListener(this);
        refreshList();
        return list;
    }

    @Override
    public void onDestroyView() {
        DownloadManager.from(list.getContext()).removeListener(this);
        list = null;
        super.onDestroyView();
    }

    /** Called on the download thread. */
    @Override
    public void onDownloadsChanged() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                refreshList();
                if (completedFragment != null) {
                    completedFragment.refreshList();
                }
            });
        }
    }

    public void refreshList() {
        if (list == null) {
            return;
        }
        items.clear();
        items.addAll(DownloadManager.from(list.getContext()).getDownloads());
        list.getAdapter().notifyDataSetChanged();
        if (items.size() != lastCount) {
            lastCount = items.size();
            controller.onInProgressCountChanged();
        }
        boolean running = false;
        for (DownloadManager.Download d : items) {
            running |= d.state != DownloadManager.State.FAILED;
        }
        if (running != polling) {
            polling = running;
            if (running) {
                controller.onDownloadProgress();
            } else {
                refreshListener.onRefresh();
            }
        }
    }

    public int getInProgressCount() {
        return items.size();
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.acc12_download_row, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DownloadManager.Download d = items.get(position);
            View row = holder.itemView;
            ((TextView) row.findViewById(R.id.acc12_downloadTitle)).setText(d.title);
            String status;
            if (d.state == DownloadManager.State.QUEUED) {
                status = getString(R.string.downloads_queued);
            } else if (d.state == DownloadManager.State.FAILED) {
                status = getString(R.string.downloads_failed_state);
            } else {
                status = Formatter.formatShortFileSize(getContext(), d.done)
                        + (d.total > 0 ? " / " + Formatter.formatShortFileSize(getContext(), d.total) : "");
            }
            ((TextView) row.findViewById(R.id.acc12_downloadStatus)).setText(status);
            ((ProgressBar) row.findViewById(R.id.acc12_downloadProgress)).setProgress(Math.max(0, d.getProgress()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
