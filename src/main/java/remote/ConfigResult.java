package remote;

/** Outcome of RemoteConfig.fetch: whether new remote values were activated, and the install source. */
public class ConfigResult {
    private final boolean activated;
    /**
     * This holds the install source, as the class comment says, not an error text.
     */
    private final String message;

    public ConfigResult(boolean activated, String message) {
        this.activated = activated;
        this.message = message;
    }

    public boolean isActivated() {
        return activated;
    }

    public String getMessage() {
        return message;
    }
}
