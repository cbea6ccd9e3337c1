package listeners;

/**
 * Told of an ad's events by AdManager. Every method does nothing unless overridden.
 */
public abstract class AdResultListener {

    public void onLoaded() {
    }

    /**
     * Tells how many ad networks started loading.
     */
    public void onLoaded(int networks) {
    }

    public void onFailed() {
    }

    public void onNoAd() {
    }

    public void onShown() {
    }

    public void onClosed() {
    }

    public void onClicked() {
    }

    public void onRewarded() {
    }
}
