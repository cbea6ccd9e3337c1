package nativead.mapper;

import androidx.annotation.Nullable;

/**
 * A mapper's ad source as the builder keeps it, with the unified mapper's parameters when the ad
 * came from one (null for the legacy content and app install shapes).
 */
public final class NativeAdWrapper implements NativeAdSource {
    public final NativeAdSource source;
    @Nullable
    public final NativeAdMapperParams params;

    public NativeAdWrapper(NativeAdSource source, @Nullable NativeAdMapperParams params) {
        this.source = source;
        this.params = params;
    }
}
