package listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * An AdResultListener that AdManager registers as activity lifecycle callbacks while its ad is on
 * screen: when the app is left meanwhile (the ad was clicked through), it signals onClosed.
 */
public class AdCallback extends AdResultListener implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        onClosed();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
