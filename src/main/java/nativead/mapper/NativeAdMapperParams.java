package nativead.mapper;

import android.os.RemoteException;

/**
 * A unified ad mapper: every asset of the content and app install mappers, plus the media aspect
 * ratio.
 */
public interface NativeAdMapperParams extends ContentAdMapperInput, AppInstallAdMapperInput {
    /**
     * Width over height of the media, e.g. a 16:9 video gives about 1.78.
     */
    float getMediaContentAspectRatio() throws RemoteException;
}
