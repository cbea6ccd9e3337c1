package common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.MainActivity;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import core.AppContext;
import free.xnxx.hot.video.downloader.R;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import video.browser.BrowserFragment;

/** Helpers of the app: preferences, URLs, packages, the start-up request and folder access. */
public class AdUtils {

    private static final Random RANDOM = new Random();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The messages of `local` over those of `en`. */
    public static JSONObject mergeJson(JSONObject en, JSONObject local) throws Exception {
        // Copied through its string form, so the puts below leave en unchanged. A key present in
        // both takes local's value.
        JSONObject merged = new JSONObject(en.toString());
        for (Iterator<String> keys = local.keys(); keys.hasNext(); ) {
            String key = keys.next();
            merged.put(key, local.get(key));
        }
        return merged;
    }

    public static boolean hasPrivacyConsent(Context context) {
        return prefs(context).getBoolean("privacyConsent", false);
    }

    public static void setPrivacyConsent(Context context) {
        prefs(context).edit().putBoolean("privacyConsent", true).apply();
    }

    public static boolean isHelpShown(Context context) {
        return prefs(context).getBoolean("helpShown", false);
    }

    public static void markHelpShown(Context context) {
        prefs(context).edit().putBoolean("helpShown", true).apply();
    }

    public static String getPrivacyPolicyUrl(Context context) {
        return context.getString(R.string.privacy_policy_url);
    }

    /** The start-up request to the app's server, whose address the system property app.server.url sets. */
    public static Call createRequestCall(Context context) {
        // The string resource applies only while the system property is unset.
        String server = System.getProperty("app.server.url", context.getString(R.string.server_url));
        Request request = new Request.Builder()
                .url(server + "/startup?pkg=" + context.getPackageName())
                .build();
        // A new client for each call. The returned Call has not been executed yet.
        return new OkHttpClient().newCall(request);
    }

    /** The host of a URL without its "www." prefix, or null. */
    public static String hostOf(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host != null && host.startsWith("www."))
            host = host.substring(4);
        return host;
    }

    /** Whether the URL's host is one of the sites' hosts. */
    public static boolean urlAllowed(List<String> siteUrls, String url) {
        String host = hostOf(url);
        for (String site : siteUrls) {
            // A URL without a host never matches, not even a site that has no host either.
            if (host != null && host.equals(hostOf(site)))
                return true;
        }
        return false;
    }

    public static boolean isPackageInstalled(String pkg, PackageManager pm) {
        // Any exception, not only NameNotFoundException, counts as not installed.
        try {
            pm.getPackageInfo(pkg, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The first package of a comma-separated list that is not installed yet, or null. */
    public static String resolvePackage(String packages, PackageManager pm) {
        if (packages == null)
            return null;
        for (String pkg : packages.split(",")) {
            // Blank entries are skipped. For example, "a, ,b" with a installed gives "b".
            if (!pkg.trim().isEmpty() && !isPackageInstalled(pkg.trim(), pm))
                return pkg.trim();
        }
        return null;
    }

    /** The coupon text of the promotion, "" for none. */
    public static String promoText(String promoKey) {
        return promoKey == null ? "" : promoKey.trim();
    }

    /** A random number from min to max, both included. */
    public static int random(int min, int max) {
        // nextInt throws when max is below min. For example, random(1, 3) gives 1, 2 or 3.
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static String getInstallSource() {
        Context context = AppContext.getInstance();
        // No recorded installer gives "" rather than null.
        String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return source == null ? "" : source;
    }

    public static String safUri(Context context) {
        return prefs(context).getString("safUri", null);
    }

    /** Asks for a folder tree; the answer comes back to MainActivity.onActivityResult (42). */
    public static void grantSafAccess(MainActivity activity, BrowserFragment fragment) {
        // The fragment is stored before the picker starts, so handleFileResult can answer it.
        activity.setSafAccessFragment(fragment);
        activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
    }

    /** Keeps the granted tree and tells the browser that asked for it. */
    public static void handleFileResult(MainActivity activity, Intent data) {
        // Null data or no URI means no folder was picked. The fragment then hears false.
        Uri tree = data == null ? null : data.getData();
        if (tree != null) {
            try {
                // If the permission can't be persisted, the URI is still saved below.
                activity.getContentResolver().takePersistableUriPermission(tree,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (SecurityException ignored) {
            }
            prefs(activity).edit().putString("safUri", tree.toString()).apply();
        }
        // Called whether or not a tree came back.
        if (activity.getSafAccessFragment() != null)
            activity.getSafAccessFragment().handleSafAccess(tree != null);
    }
}
