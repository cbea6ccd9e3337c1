package common;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import remote.ConfigResult;

/** Reads typed remote values, falling back to the given default for absent keys. */
public class RemoteConfig {

    public static Long getLong(FirebaseRemoteConfig config, String key, Long def) {
        // A key not in the set returns def instead of the library's zero or empty value.
        if (!config.getKeysByPrefix(key).contains(key))
            return def;
        try {
            return config.getLong(key);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getString(FirebaseRemoteConfig config, String key, String def) {
        if (!config.getKeysByPrefix(key).contains(key))
            return def;
        return config.getString(key);
    }

    /**
     * Fetches and activates the remote values again; the result tells whether new values were
     * activated and carries the app's install source.
     */
    public static Task<ConfigResult> fetch(Context context, boolean appsPrivacy) {
        // A failed fetch and a fetch that activated nothing new both give false. The install
        // source is read either way.
        return FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .continueWith(task -> new ConfigResult(
                        task.isSuccessful() && Boolean.TRUE.equals(task.getResult()),
                        AdUtils.getInstallSource()));
    }
}
