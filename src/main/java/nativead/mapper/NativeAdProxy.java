package nativead.mapper;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A video controller held by another process, reached through its binder.
 */
public final class NativeAdProxy implements AdVideoController {
    private final IBinder remote;

    NativeAdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * The controller that the binder's own process attached to it, else a proxy to the binder.
     */
    public static AdVideoController asInterface(IBinder binder) {
        // A null binder gives a null controller, not a proxy.
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // In the same process the attached object itself is returned, so calls skip the binder.
        return local instanceof AdVideoController ? (AdVideoController) local : new NativeAdProxy(binder);
    }
}
