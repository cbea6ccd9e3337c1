package nativead.mapper;

/**
 * A named asset of a native ad, kept by NativeAdBuilder.putAsset.
 */
public interface NativeAdAsset {
}
