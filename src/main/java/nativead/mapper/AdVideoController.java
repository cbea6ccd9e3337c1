package nativead.mapper;

import android.os.IInterface;

/**
 * A native ad's video controller; it may live behind a binder (see NativeAdProxy).
 */
public interface AdVideoController extends IInterface {
    /**
     * The binder descriptor; NativeAdProxy.asInterface looks up an in-process controller by it.
     */
    String DESCRIPTOR = "nativead.mapper.AdVideoController";
}
