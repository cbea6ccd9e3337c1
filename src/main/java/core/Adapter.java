package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.MainActivity;

import org.json.JSONObject;

import free.xnxx.hot.video.downloader.R;

/** The home screen's grid of video sites; a tap opens the site in the browser. */
public class Adapter extends RecyclerView.Adapter<Adapter.SiteHolder> {
    private final MainActivity activity;

    public Adapter(MainActivity activity) {
        this.activity = activity;
    }

    static class SiteHolder extends RecyclerView.ViewHolder {
        SiteHolder(View view) {
            super(view);
        }
    }

    @NonNull
    @Override
    public SiteHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SiteHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_site, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SiteHolder holder, int position) {
        JSONObject site = activity.getVideoSites().optJSONObject(position);
        String url = site.optString("url");
        ((TextView) holder.itemView).setText(site.optString("name", url));
        holder.itemView.setOnClickListener(v -> activity.getPageNavigator().loadUrl(url));
    }

    @Override
    public int getItemCount() {
        return activity.getVideoSites().length();
    }
}
