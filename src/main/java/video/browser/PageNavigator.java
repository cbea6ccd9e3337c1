package video.browser;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.MainActivity;

import free.xnxx.hot.video.downloader.R;

import core.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Headless fragment "BM": keeps the browser windows (BrowserFragments added into MainActivity's
 * main container), shows one of them at a time, lists them in the queue view and tells ad hosts.
 */
public class PageNavigator extends Fragment {

    private final List<BrowserFragment> windows = new ArrayList<>();
    private BrowserFragment current;
    private LinearLayout queueView;
    /**
     * Static, so all instances share the list, and it is read at most once per process.
     */
    private static Set<String> adHosts;

    // MainActivity may call in before this fragment is attached (a shared link on start)
    private MainActivity main() {
        return getActivity() != null ? (MainActivity) getActivity() : AppContext.getInstance().getActivity();
    }

    /** Opens url in a new window and shows it. */
    public void loadUrl(String url) {
        BrowserFragment window = new BrowserFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        window.setArguments(args);
        windows.add(window);
        // Every window goes into the same container; show() hides all of them except the current
        // one.
        main().getSupportFragmentManager().beginTransaction().add(R.id.main, window).commitAllowingStateLoss();
        current = window;
        show();
    }

    public void openUrlInNewWindow(String url) {
        loadUrl(url);
    }

    /** Shows the current window, hides the others, relabels them all; the current one handles back. */
    public void show() {
        for (BrowserFragment window : windows) {
            View view = window.getView();
            // Windows whose view is not created yet, such as one just committed, are skipped here.
            if (view != null) view.setVisibility(window == current ? View.VISIBLE : View.GONE);
            // Every window is labelled with the total number of windows.
            window.setWindowsLabel(windows.size());
        }
        main().setBackHandler(current);
    }

    public void hide() {
        for (BrowserFragment window : windows) {
            if (window.getView() != null) window.getView().setVisibility(View.GONE);
        }
    }

    /** Closes the window; the next one (or the last) shows, or home when none is left. */
    public void removeBrowser(BrowserFragment window) {
        // The index is taken before removal, so the window that moves into that slot can become
        // current.
        int index = windows.indexOf(window);
        windows.remove(window);
        MainActivity activity = main();
        activity.getSupportFragmentManager().beginTransaction().remove(window).commitAllowingStateLoss();
        if (windows.isEmpty()) {
            current = null;
            activity.showHome();
        } else {
            // Example: closing the current second window of three shows the former third; closing
            // the current last window shows the new last one. Closing any other window keeps
            // current as it was.
            if (window == current) current = windows.get(Math.min(index, windows.size() - 1));
            show();
        }
    }

    /** The list of windows: tap one to switch to it, X to close it. */
    public View getQueueView() {
        MainActivity activity = main();
        if (queueView == null) {
            queueView = new LinearLayout(activity);
            queueView.setOrientation(LinearLayout.VERTICAL);
        }
        // The view is rebuilt on every call; the row handlers call it again to refresh the labels
        // and the bold mark.
        queueView.removeAllViews();
        for (BrowserFragment window : windows) {
            LinearLayout row = new LinearLayout(activity);
            TextView title = new TextView(activity);
            title.setText(labelOf(window));
            title.setPadding(24, 24, 24, 24);
            if (window == current) title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setOnClickListener(v -> {
                current = window;
                show();
                getQueueView();
            });
            TextView close = new TextView(activity);
            close.setText("X");
            close.setPadding(24, 24, 24, 24);
            close.setOnClickListener(v -> {
                removeBrowser(window);
                getQueueView();
            });
            row.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            row.addView(close);
            // Rows are a fixed 600 px wide.
            queueView.addView(row, new LinearLayout.LayoutParams(600, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return queueView;
    }

    private static String labelOf(BrowserFragment window) {
        WebView web = window.getWebView();
        // The label is the page title, else the current URL, else the URL the window was opened
        // with.
        if (web != null && web.getTitle() != null && !web.getTitle().isEmpty()) return web.getTitle();
        if (web != null && web.getUrl() != null) return web.getUrl();
        return window.getArguments().getString("url");
    }

    /** True when the URL's host, or a domain above it, is in the shipped ad host list. */
    public boolean isAdUrl(String url) {
        String host = Uri.parse(url).getHost();
        Set<String> hosts = adHosts();
        // Example: "a.ads.example.com" is checked, then "ads.example.com", then "example.com". A
        // name without a dot is never checked.
        while (host != null && host.contains(".")) {
            if (hosts.contains(host)) return true;
            host = host.substring(host.indexOf('.') + 1);
        }
        return false;
    }

    // Read once from res/raw/acc12_ad_hosts.txt (one host a line); web view threads call in too
    private static synchronized Set<String> adHosts() {
        // A read error leaves the set empty or partial, and it is never read again.
        if (adHosts == null) {
            adHosts = new HashSet<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    AppContext.getInstance().getResources().openRawResource(R.raw.acc12_ad_hosts)))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are trimmed, blank lines are skipped, and hosts must match exactly.
                    if (!line.trim().isEmpty()) adHosts.add(line.trim());
                }
            } catch (IOException ignored) {
            }
        }
        return adHosts;
    }
}
