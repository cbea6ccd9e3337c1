package downloads;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import free.xnxx.hot.video.downloader.R;

import java.util.ArrayList;
import java.util.List;

import manager.DownloadManager;

/** The completed page of the downloads screen: the finished files in the download folder. */
public class CompletedDownloadsFragment extends Fragment {

    public interface CompletedListener {
        void onCompletedCountChanged();
    }

    private CompletedListener controller;
    private List<DocumentFile> files = new ArrayList<>();
    private RecyclerView list;

    public void setController(CompletedListener controller) {
        this.controller = controller;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        setRetainInstance(true);
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new Adapter());
        refreshList();
        return list;
    }

    @Override
    public void onDestroyView() {
        list = null;
        super.onDestroyView();
    }

    public void refreshList() {
        if (list != null) {
            files = DownloadManager.from(list.getContext()).getCompleted();
            list.getAdapter().notifyDataSetChanged();
            controller.onCompletedCountChanged();
        }
    }

    public int getCompletedCount() {
        return files.size();
    }

    class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.acc12_download_row, parent, false);
            row.findViewById(R.id.acc12_downloadProgress).setVisibility(View.GONE);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            DocumentFile f = files.get(position);
            ((TextView) holder.itemView.findViewById(R.id.acc12_downloadTitle)).setText(f.getName());
            ((TextView) holder.itemView.findViewById(R.id.acc12_downloadStatus))
                    .setText(Formatter.formatShortFileSize(getContext(), f.length()));
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
