package listeners;

/**
 * The listeners that AdManager tells of ad events. AdManager asks the network getters in turn
 * (admob, ironsource, appodeal, startapp) and tells the first one that is set, so the splash
 * listener goes before the exit listener, then the reload listener, then the added one.
 */
public class AdListenerHolder {

    private AdResultListener splashListener;
    private AdResultListener exitListener;
    private AdResultListener reloadListener;
    private AdResultListener addedListener;
    private AdResultListener rewardedListener;

    public AdResultListener getAdmobListener() {
        return splashListener;
    }

    public AdResultListener getIronsourceListener() {
        return exitListener;
    }

    public AdResultListener getAppodealListener() {
        return reloadListener;
    }

    public AdResultListener getStartappListener() {
        return addedListener;
    }

    /**
     * The rewarded listener.
     */
    public AdResultListener getAdCallback() {
        return rewardedListener;
    }

    public void setSplashListener(AdResultListener listener) {
        splashListener = listener;
    }

    public void setExitListener(AdResultListener listener) {
        exitListener = listener;
    }

    public void setReloadListener(AdResultListener listener) {
        reloadListener = listener;
    }

    /**
     * Replaces the added listener; null removes it.
     */
    public void addListener(AdResultListener listener) {
        addedListener = listener;
    }

    public void setRewardedListener(AdResultListener listener) {
        rewardedListener = listener;
    }

    /**
     * The open ad's listener: hands every event on to listener, runs showAd once an ad has loaded,
     * and reports onFailed when no network started loading.
     */
    public static AdResultListener showOnLoad(final AdResultListener listener, final Runnable showAd) {
        return new AdResultListener() {
            @Override
            public void onLoaded() {
                listener.onLoaded();
                showAd.run();
            }

            @Override
            public void onLoaded(int networks) {
                listener.onLoaded(networks);
                if (networks == 0)
                    listener.onFailed();
            }

            @Override
            public void onFailed() {
                listener.onFailed();
            }

            @Override
            public void onNoAd() {
                listener.onNoAd();
            }

            @Override
            public void onShown() {
                listener.onShown();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onRewarded() {
                listener.onRewarded();
            }
        };
    }
}
