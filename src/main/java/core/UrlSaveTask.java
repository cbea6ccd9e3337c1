package core;

import android.net.Uri;
import android.util.Patterns;
import android.widget.EditText;

import com.MainActivity;

/** Turns the text of a URL box into an address (words become a search) and opens it in the browser. */
public class UrlSaveTask {
    private final EditText box;
    private final MainActivity activity;

    public UrlSaveTask(EditText box, MainActivity activity) {
        this.box = box;
        this.activity = activity;
    }

    public void execute() {
        String text = box.getText().toString().trim();
        if (text.isEmpty())
            return;
        String url = text;
        if (!text.contains("://")) {
            url = Patterns.WEB_URL.matcher(text).matches() && !text.contains(" ")
                    ? "https://" + text
                    : "https://www.google.com/search?q=" + Uri.encode(text);
        }
        activity.getPageNavigator().loadUrl(url);
    }
}
