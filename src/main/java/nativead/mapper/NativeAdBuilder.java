/*
 * Collects one native ad's assets and converts ad-mapper inputs into that single holder. The
 * static factories read every value from a mapper input, wrap its source, and unwrap the image and
 * secondary views. They then fill a new builder either field by field (content type 1, app install
 * type 2) or through createNativeAd (type 6). Text assets live in a string map keyed by fixed
 * names, and the named getters such as getHeadline just look up those keys. All instance accessors
 * lock on the builder, and destroy() tears down the held ad views and drops most references.
 */
package nativead.mapper;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Collections;
import java.util.List;

/**
 * Every instance method is synchronized on this object, so a value written by one setter is seen
 * by other threads' getters. The fields are also public, and direct writes to them skip that lock.
 */
public final class NativeAdBuilder {
    public int adType;
    public String adUnitId;

    @Nullable
    public String customTemplateId;
    /**
     * The content-mapper path stores its video controller here. The app-install and unified paths
     * store theirs in mediaController instead.
     */
    public AdVideoController videoController;
    public AdImageHolder adIcon;
    @Nullable
    public IObjectWrapper advertiserIcon;
    public double starRating;
    public AdVideoController mediaController;
    public NativeAdImage logo;
    /**
     * Raw image entries of unknown type. getFirstVideoController inspects index 0 of this list,
     * and destroy() sets it to null.
     */
    public List<?> rawImages;
    public Bundle extras;
    /**
     * Starts as an immutable empty list, so getImages returns an empty list rather than null until
     * setImages replaces it.
     */
    public List<NativeAdImage> images = Collections.emptyList();
    public IObjectWrapper adChoicesInfo;
    public View imageView;
    public View clickView;
    @Nullable
    public DestroyableAdView mediaView;
    public View secondaryView;
    public float mediaContentAspectRatio;
    public NativeAdSource adSource;
    /**
     * Text assets keyed by "headline", "body", "call_to_action", "advertiser", "store" and
     * "price". A key is present only when a non-null value was stored through putTextAsset.
     */
    public final SimpleArrayMap<String, String> textAssets = new SimpleArrayMap<>();
    /**
     * Non-text assets by name. Like textAssets, this map is only reachable through getAssets and
     * putAsset, and destroy() empties it.
     */
    public final SimpleArrayMap<String, NativeAdAsset> assets = new SimpleArrayMap<>();
    public DestroyableAdView bannerAdView;
    public DestroyableAdView interstitialAd;

    public final synchronized AdVideoController getVideoController() {
        return this.videoController;
    }

    public final synchronized DestroyableAdView getBannerAdView() {
        return this.bannerAdView;
    }

    public final synchronized DestroyableAdView getInterstitialAd() {
        return this.interstitialAd;
    }

    public final synchronized void setBannerAdView(DestroyableAdView d) {
        this.bannerAdView = d;
    }

    public final synchronized void setInterstitialAd(DestroyableAdView d) {
        this.interstitialAd = d;
    }

    public NativeAdBuilder() {
    }

    public final synchronized String getAdUnitId() {
        return this.adUnitId;
    }

    /**
     * Each named text getter is a lookup in textAssets. It returns null when the factory was given
     * a null value for that key, because putTextAsset then removed the key.
     */
    public final synchronized String getAdvertiser() {
        return this.getTextAsset("advertiser");
    }

    public final synchronized String getStore() {
        return this.getTextAsset("store");
    }

    public final synchronized String getPrice() {
        return this.getTextAsset("price");
    }

    public final synchronized String getCallToAction() {
        return this.getTextAsset("call_to_action");
    }

    /**
     * Destroys the banner view, the interstitial and the media view, in that order. Each is set to
     * null after its destroy(), so a second call to this method skips them.
     */
    public final synchronized void destroy() {
        if (this.bannerAdView != null) {
            this.bannerAdView.destroy();
            this.bannerAdView = null;
        }

        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
            this.interstitialAd = null;
        }
        if (this.mediaView != null) {
            this.mediaView.destroy();
            this.mediaView = null;
        }

        // After the three views, the remaining references and both asset maps are cleared. logo,
        // images, customTemplateId, starRating, adType and mediaContentAspectRatio are not reset
        // here.
        this.advertiserIcon = null;
        this.assets.clear();
        this.textAssets.clear();
        this.adSource = null;
        this.adIcon = null;
        this.adChoicesInfo = null;
        this.imageView = null;
        this.rawImages = null;
        this.videoController = null;
        this.extras = null;
        this.mediaController = null;
        this.secondaryView = null;
        this.clickView = null;
        this.adUnitId = null;
    }

    /**
     * A null asset removes the name from the map instead of storing a null value. A repeated name
     * replaces the earlier entry.
     */
    public final synchronized void putAsset(String assetName, NativeAdAsset asset) {
        if (asset == null) {
            this.assets.remove(assetName);
        } else {
            this.assets.put(assetName, asset);
        }

    }

    /**
     * Returns null both for a key that was never set and for one removed by a null put.
     */
    public final synchronized String getTextAsset(String assetName) {
        return this.textAssets.get(assetName);
    }

    /**
     * Same null-removes rule as putAsset. For example, putTextAsset("store", null) leaves
     * getStore() returning null.
     */
    public final synchronized void putTextAsset(String assetName, String asset) {
        if (asset == null) {
            this.textAssets.remove(assetName);
        } else {
            this.textAssets.put(assetName, asset);
        }

    }

    public final synchronized NativeAdSource getAdSource() {
        return this.adSource;
    }

    public final synchronized AdImageHolder getAdIcon() {
        return this.adIcon;
    }

    @Nullable
    public final synchronized DestroyableAdView getMediaView() {
        return this.mediaView;
    }

    public final synchronized View getImageView() {
        return this.imageView;
    }

    public final synchronized String getHeadline() {
        return this.getTextAsset("headline");
    }

    public final synchronized List<?> getRawImages() {
        return this.rawImages;
    }

    public final synchronized String getBody() {
        return this.getTextAsset("body");
    }

    @Nullable
    public final synchronized NativeAdImage getLogo() {
        return this.logo;
    }

    @Nullable
    public final synchronized String getCustomTemplateId() {
        return this.customTemplateId;
    }

    public final synchronized View getClickView() {
        return this.clickView;
    }

    /**
     * Lazily creates an empty Bundle on first call when none was set, so callers never receive
     * null. The created Bundle is kept, and later calls return that same instance.
     */
    public final synchronized Bundle getExtras() {
        if (this.extras == null) {
            this.extras = new Bundle();
        }

        return this.extras;
    }

    // The first raw image entry is resolved only when it is a remote binder.
    @Nullable
    public final synchronized AdVideoController getFirstVideoController() {
        // A null or empty list yields null without touching any element.
        if (this.rawImages != null && this.rawImages.size() != 0) {
            Object first = this.rawImages.get(0);
            // Only an IBinder at index 0 is turned into a controller through
            // NativeAdProxy.asInterface. Any other element type gives null.
            return first instanceof IBinder ? NativeAdProxy.asInterface((IBinder) first) : null;
        } else {
            return null;
        }
    }

    public final synchronized AdVideoController getMediaController() {
        return this.mediaController;
    }

    public final synchronized IObjectWrapper getAdChoicesInfo() {
        return this.adChoicesInfo;
    }

    @Nullable
    public final synchronized IObjectWrapper getAdvertiserIcon() {
        return this.advertiserIcon;
    }

    public final synchronized float getMediaContentAspectRatio() {
        return this.mediaContentAspectRatio;
    }

    public final synchronized View getSecondaryView() {
        return this.secondaryView;
    }

    public final synchronized int getAdType() {
        return this.adType;
    }

    /**
     * Returns the live map itself, not a copy. Changes made through it happen outside this
     * object's lock.
     */
    public final synchronized SimpleArrayMap<String, String> getTextAssets() {
        return this.textAssets;
    }

    public final synchronized SimpleArrayMap<String, NativeAdAsset> getAssets() {
        return this.assets;
    }

    public final synchronized double getStarRating() {
        return this.starRating;
    }

    public final synchronized List<NativeAdImage> getImages() {
        return this.images;
    }

    /**
     * Accepts a typed list but stores it in the wildcard field. The factories assign raw lists
     * straight to the field and bypass this setter.
     */
    public final synchronized void setRawImages(List<NativeAdAsset> list) {
        this.rawImages = list;
    }

    public final synchronized void setAdSource(NativeAdSource source) {
        this.adSource = source;
    }

    public final synchronized void setAdIcon(AdImageHolder icon) {
        this.adIcon = icon;
    }

    public final synchronized void setAdvertiserIcon(IObjectWrapper icon) {
        this.advertiserIcon = icon;
    }

    public final synchronized void setImages(List<NativeAdImage> list) {
        this.images = list;
    }

    public final synchronized void setLogo(@Nullable NativeAdImage logo) {
        this.logo = logo;
    }

    public final synchronized void setCustomTemplateId(@Nullable String customTemplateId) {
        this.customTemplateId = customTemplateId;
    }

    public final synchronized void setStarRating(double starRating) {
        this.starRating = starRating;
    }

    public final synchronized void setMediaController(AdVideoController mediaController) {
        this.mediaController = mediaController;
    }

    public final synchronized void setVideoController(AdVideoController videoController) {
        this.videoController = videoController;
    }

    public final synchronized void setMediaContentAspectRatio(float mediaContentAspectRatio) {
        this.mediaContentAspectRatio = mediaContentAspectRatio;
    }

    public final synchronized void setAdType(int adType) {
        this.adType = adType;
    }

    public final synchronized void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public final synchronized void setMediaView(DestroyableAdView mediaView) {
        this.mediaView = mediaView;
    }

    public final synchronized void setClickView(View clickView) {
        this.clickView = clickView;
    }

    public final synchronized void setSecondaryView(View secondaryView) {
        this.secondaryView = secondaryView;
    }

    /**
     * A null wrapper gives null. Otherwise the result is cast unchecked to whatever type the
     * caller assigns it to, so a mismatched object fails with ClassCastException at that
     * assignment, such as a View variable.
     */
    public static <T> T unwrapObject(@Nullable IObjectWrapper wrappedObject) {
        return wrappedObject == null ? null : ObjectWrapper.unwrap(wrappedObject);
    }

    /**
     * Returns null when there is no source, so the builder's adSource may end up null.
     */
    public static NativeAdWrapper wrapNativeAd(NativeAdSource nativeAdSource, @Nullable NativeAdMapperParams nativeAdMapperParams) {
        return nativeAdSource == null ? null : new NativeAdWrapper(nativeAdSource, nativeAdMapperParams);
    }

    /**
     * Content input mapped to the unified shape (type 6) instead of type 1. The store and price
     * keys stay absent, starRating is -1.0 and the aspect ratio is 0.
     */
    public static NativeAdBuilder fromContentAdAssets(ContentAdMapperInput mapperInput) {
        try {
            // Every input getter is evaluated as an argument before createNativeAd runs. If one of
            // them throws, no builder is made at all.
            return createNativeAd(wrapNativeAd(mapperInput.getSource(), null), mapperInput.getIcon(), unwrapObject(mapperInput.getImageView()), mapperInput.getHeadline(), mapperInput.getImages(), mapperInput.getBody(), mapperInput.getExtras(), mapperInput.getCallToAction(), unwrapObject(mapperInput.getSecondaryView()), mapperInput.getAdChoicesInfo(), null, null, -1.0D, mapperInput.getVideoController(), mapperInput.getAdvertiser(), 0.0F);
        } catch (RemoteException e) {
            // A RemoteException from any input call is logged and turns into a null result, so
            // callers must handle null.
            AdLog.logError("Failed to get native ad assets from content ad mapper", e);
            return null;
        }
    }

    /**
     * The only factory that passes its params object into the wrapper, and the only one that fills
     * every unified field from its input, including advertiser and media aspect ratio.
     */
    public static NativeAdBuilder fromUnifiedAdMapper(NativeAdMapperParams nativeAdMapperParams) {
        try {
            return createNativeAd(wrapNativeAd(nativeAdMapperParams.getSource(), nativeAdMapperParams), nativeAdMapperParams.getIcon(), unwrapObject(nativeAdMapperParams.getImageView()), nativeAdMapperParams.getHeadline(), nativeAdMapperParams.getImages(), nativeAdMapperParams.getBody(), nativeAdMapperParams.getExtras(), nativeAdMapperParams.getCallToAction(), unwrapObject(nativeAdMapperParams.getSecondaryView()), nativeAdMapperParams.getAdChoicesInfo(), nativeAdMapperParams.getStore(), nativeAdMapperParams.getPrice(), nativeAdMapperParams.getStarRating(), nativeAdMapperParams.getVideoController(), nativeAdMapperParams.getAdvertiser(), nativeAdMapperParams.getMediaContentAspectRatio());
        } catch (RemoteException e) {
            AdLog.logError("Failed to get native ad assets from unified ad mapper", e);
            return null;
        }
    }

    /**
     * Builds the type 1 shape by writing fields directly. Plain field writes are fine here because
     * the new builder is not yet visible to other threads.
     */
    public static NativeAdBuilder fromContentAdMapper(ContentAdMapperInput mapperInput) {
        try {
            NativeAdWrapper nativeAdWrapper = wrapNativeAd(mapperInput.getSource(), null);
            AdImageHolder adIcon = mapperInput.getIcon();
            View imageView = unwrapObject(mapperInput.getImageView());
            String headline = mapperInput.getHeadline();
            List rawImages = mapperInput.getImages();
            String body = mapperInput.getBody();
            Bundle extras = mapperInput.getExtras();
            String callToAction = mapperInput.getCallToAction();
            View secondaryView = unwrapObject(mapperInput.getSecondaryView());
            IObjectWrapper adChoicesInfo = mapperInput.getAdChoicesInfo();
            String advertiser = mapperInput.getAdvertiser();
            AdVideoController videoController = mapperInput.getVideoController();
            // The builder is created only after all input values were read. A RemoteException
            // therefore never leaves a partly filled builder behind.
            NativeAdBuilder builder = new NativeAdBuilder();
            // Type 1 stores the advertiser text, puts the video controller in videoController, and
            // sets no store, price or star rating.
            builder.adType = 1;
            builder.adSource = nativeAdWrapper;
            builder.adIcon = adIcon;
            builder.imageView = imageView;
            builder.putTextAsset("headline", headline);
            builder.rawImages = rawImages;
            builder.putTextAsset("body", body);
            builder.extras = extras;
            builder.putTextAsset("call_to_action", callToAction);
            builder.secondaryView = secondaryView;
            builder.adChoicesInfo = adChoicesInfo;
            builder.putTextAsset("advertiser", advertiser);
            builder.videoController = videoController;
            return builder;
        } catch (RemoteException e) {
            AdLog.logError("Failed to get native ad from content ad mapper", e);
            return null;
        }
    }

    /**
     * App-install input mapped to type 2. Unlike the content path, it carries store, price and
     * star rating but no advertiser text.
     */
    public static NativeAdBuilder fromAppInstallAdMapper(AppInstallAdMapperInput mapperInput) {
        try {
            NativeAdWrapper nativeAdWrapper = wrapNativeAd(mapperInput.getSource(), null);
            AdImageHolder adIcon = mapperInput.getIcon();
            View imageView = unwrapObject(mapperInput.getImageView());
            String headline = mapperInput.getHeadline();
            List rawImages = mapperInput.getImages();
            String body = mapperInput.getBody();
            Bundle extras = mapperInput.getExtras();
            String callToAction = mapperInput.getCallToAction();
            View secondaryView = unwrapObject(mapperInput.getSecondaryView());
            IObjectWrapper adChoicesInfo = mapperInput.getAdChoicesInfo();
            String store = mapperInput.getStore();
            String price = mapperInput.getPrice();
            double starRating = mapperInput.getStarRating();
            // For this path the input's video controller is stored as mediaController, not
            // videoController.
            AdVideoController mediaController = mapperInput.getVideoController();
            NativeAdBuilder builder = new NativeAdBuilder();
            builder.adType = 2;
            builder.adSource = nativeAdWrapper;
            builder.adIcon = adIcon;
            builder.imageView = imageView;
            builder.putTextAsset("headline", headline);
            builder.rawImages = rawImages;
            builder.putTextAsset("body", body);
            builder.extras = extras;
            builder.putTextAsset("call_to_action", callToAction);
            builder.secondaryView = secondaryView;
            builder.adChoicesInfo = adChoicesInfo;
            builder.putTextAsset("store", store);
            builder.putTextAsset("price", price);
            builder.starRating = starRating;
            builder.mediaController = mediaController;
            return builder;
        } catch (RemoteException e) {
            AdLog.logError("Failed to get native ad from app install ad mapper", e);
            return null;
        }
    }

    /**
     * App-install input mapped to the unified type 6 shape. The advertiser key stays absent and
     * the aspect ratio is 0.
     */
    public static NativeAdBuilder fromAppInstallAdAssets(AppInstallAdMapperInput mapperInput) {
        try {
            return createNativeAd(wrapNativeAd(mapperInput.getSource(), null), mapperInput.getIcon(), unwrapObject(mapperInput.getImageView()), mapperInput.getHeadline(), mapperInput.getImages(), mapperInput.getBody(), mapperInput.getExtras(), mapperInput.getCallToAction(), unwrapObject(mapperInput.getSecondaryView()), mapperInput.getAdChoicesInfo(), mapperInput.getStore(), mapperInput.getPrice(), mapperInput.getStarRating(), mapperInput.getVideoController(), null, 0.0F);
        } catch (RemoteException e) {
            AdLog.logError("Failed to get native ad assets from app install ad mapper", e);
            return null;
        }
    }

    /**
     * Shared factory for the unified shape, always adType 6. mediaController fills mediaController,
     * not videoController. Null text arguments leave their keys absent.
     */
    public static NativeAdBuilder createNativeAd(NativeAdSource nativeAdSource, AdImageHolder adIcon, View imageView, String headline, List rawImages, String body, Bundle extras, String callToAction, View secondaryView, IObjectWrapper adChoicesInfo, String store, String price, double starRating, AdVideoController mediaController, String advertiser, float mediaAspectRatio) {
        // Uses setters for some fields and direct writes for others. Both go to the same fields of
        // a builder no other thread holds yet.
        NativeAdBuilder builder = new NativeAdBuilder();
        builder.setAdType(6);
        builder.setAdSource(nativeAdSource);
        builder.setAdIcon(adIcon);
        builder.imageView = imageView;
        builder.putTextAsset("headline", headline);
        builder.rawImages = rawImages;
        builder.putTextAsset("body", body);
        builder.extras = extras;
        builder.putTextAsset("call_to_action", callToAction);
        builder.setSecondaryView(secondaryView);
        builder.adChoicesInfo = adChoicesInfo;
        builder.putTextAsset("store", store);
        builder.putTextAsset("price", price);
        builder.setStarRating(starRating);
        builder.setMediaController(mediaController);
        // With advertiser null, as fromAppInstallAdAssets passes, the "advertiser" key is never
        // added and getAdvertiser() returns null.
        builder.putTextAsset("advertiser", advertiser);
        // A value of 0.0F comes from the content and app-install asset factories. Only the unified
        // mapper supplies a real ratio here.
        builder.setMediaContentAspectRatio(mediaAspectRatio);
        return builder;
    }
}
