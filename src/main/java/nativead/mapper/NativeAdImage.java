package nativead.mapper;

/**
 * One image of a native ad (its logo or one of its images).
 */
public interface NativeAdImage {
}
