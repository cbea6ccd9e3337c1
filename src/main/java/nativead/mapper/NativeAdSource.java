package nativead.mapper;

/**
 * The ad object behind a native ad, handed in by a mapper; NativeAdBuilder keeps it as the
 * builder's source.
 */
public interface NativeAdSource {
}
