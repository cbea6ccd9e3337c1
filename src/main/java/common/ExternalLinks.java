/*
 * Opens links in other apps through ACTION_VIEW intents. A URL that no app can handle is dropped
 * without any error.
 */
package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Opens pages and store listings outside the app. */
public class ExternalLinks {

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public static void openPlayStore(Activity activity, String pkg) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // No app handles the market scheme, so the Play web listing is tried instead; if that
            // also fails, nothing happens.
            openUrl(activity, "https://play.google.com/store/apps/details?id=" + pkg);
        }
    }

    public static void rateApp(Activity activity) {
        openPlayStore(activity, activity.getPackageName());
    }
}
