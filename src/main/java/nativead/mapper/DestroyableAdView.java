package nativead.mapper;

/**
 * An ad view that holds resources until destroyed.
 */
public interface DestroyableAdView {
    /**
     * Releases the resources the view held until this call.
     */
    void destroy();
}
