/*
 * Checks the factories that turn a mapper of ad fields into a NativeAdBuilder, using one anonymous
 * NativeAdMapperParams whose getters return fixed values. assertShape compares a result against
 * the expected ad type, copied texts, unwrapped views, rating, aspect ratio and which controller
 * slot holds the video controller. Setting failing makes getHeadline throw a RemoteException. Each
 * factory must turn that into a null result and one error log. The last tests cover destroy and
 * how the first video controller is taken from raw image entries.
 */
package nativead.mapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdBuilderTest {
    private final View image = new View(RuntimeEnvironment.getApplication());
    private final View secondary = new View(RuntimeEnvironment.getApplication());
    /**
     * A lambda fits because the controller has a single abstract method; it returns null, so only
     * its identity is ever checked.
     */
    private final AdVideoController video = () -> null;
    private final NativeAdSource source = new NativeAdSource() { };
    /**
     * When set, getHeadline throws RemoteException, and each factory is then expected to return
     * null.
     */
    private boolean failing;

    // One mapper serves every factory: the unified params extend both legacy inputs.
    private final NativeAdMapperParams mapper = new NativeAdMapperParams() {
        public NativeAdSource getSource() { return source; }
        public AdImageHolder getIcon() { return null; }
        // Views come wrapped in ObjectWrapper, and assertShape checks that the builder hands back
        // the very same View objects.
        public IObjectWrapper getImageView() { return ObjectWrapper.wrap(image); }
        public String getHeadline() throws RemoteException {
            if (failing) throw new RemoteException("gone");
            return "Head";
        }
        public List<?> getImages() { return Collections.emptyList(); }
        public String getBody() { return "Body"; }
        public Bundle getExtras() { return new Bundle(); }
        public String getCallToAction() { return "Install"; }
        public IObjectWrapper getSecondaryView() { return ObjectWrapper.wrap(secondary); }
        public IObjectWrapper getAdChoicesInfo() { return null; }
        public String getAdvertiser() { return "Maker"; }
        public AdVideoController getVideoController() { return video; }
        public String getStore() { return "Store"; }
        public String getPrice() { return "Free"; }
        public double getStarRating() { return 4.5; }
        public float getMediaContentAspectRatio() { return 1.5f; }
    };

    /**
     * params is the mapper the wrapper should keep, or null for factories that keep none; media
     * and videoCtl say which of the two controller slots must hold the video controller.
     */
    private void assertShape(NativeAdBuilder b, int type, String advertiser, String store, double rating,
                             float ratio, AdVideoController media, AdVideoController videoCtl, NativeAdMapperParams params) {
        assertEquals(type, b.getAdType());
        assertSame(source, ((NativeAdWrapper) b.getAdSource()).source);
        assertSame(params, ((NativeAdWrapper) b.getAdSource()).params);
        assertEquals(Arrays.asList("Head", "Body", "Install", advertiser, store),
                Arrays.asList(b.getHeadline(), b.getBody(), b.getCallToAction(), b.getAdvertiser(), b.getStore()));
        assertSame(image, b.getImageView());
        assertSame(secondary, b.getSecondaryView());
        assertEquals(rating, b.getStarRating(), 0);
        assertEquals(ratio, b.getMediaContentAspectRatio(), 0);
        assertSame(media, b.getMediaController());
        assertSame(videoCtl, b.getVideoController());
    }

    @Test
    public void eachFactoryBuildsItsShape() {
        // Unified is the only shape that keeps the mapper in its wrapper and copies every field,
        // rating 4.5 and ratio 1.5 included.
        assertShape(NativeAdBuilder.fromUnifiedAdMapper(mapper), 6, "Maker", "Store", 4.5, 1.5f, video, null, mapper);
        // Content assets give type 6 with no store, rating -1 and ratio 0, and the controller goes
        // in the media slot.
        assertShape(NativeAdBuilder.fromContentAdAssets(mapper), 6, "Maker", null, -1, 0, video, null, null);
        // Content mapper gives type 1 with rating 0, and it is the only shape that puts the
        // controller in the video slot.
        assertShape(NativeAdBuilder.fromContentAdMapper(mapper), 1, "Maker", null, 0, 0, null, video, null);
        // The app-install mapper and assets share their fields (no advertiser, a store, rating
        // 4.5) and differ only in type, 2 against 6.
        assertShape(NativeAdBuilder.fromAppInstallAdMapper(mapper), 2, null, "Store", 4.5, 0, video, null, null);
        assertShape(NativeAdBuilder.fromAppInstallAdAssets(mapper), 6, null, "Store", 4.5, 0, video, null, null);
    }

    @Test
    public void remoteFailureGivesNullAndLogsAnError() {
        failing = true;
        assertNull(NativeAdBuilder.fromUnifiedAdMapper(mapper));
        assertNull(NativeAdBuilder.fromContentAdAssets(mapper));
        assertNull(NativeAdBuilder.fromContentAdMapper(mapper));
        assertNull(NativeAdBuilder.fromAppInstallAdMapper(mapper));
        assertNull(NativeAdBuilder.fromAppInstallAdAssets(mapper));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AdLog.TAG);
        // There is one error entry per factory, five in all, each carrying the thrown
        // RemoteException.
        assertEquals(5, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("gone", logs.get(0).throwable.getMessage());
    }

    @Test
    public void destroyDestroysEachViewOnce() {
        int[] destroyed = new int[3];
        NativeAdBuilder b = NativeAdBuilder.fromUnifiedAdMapper(mapper);
        b.setBannerAdView(() -> destroyed[0]++);
        b.setInterstitialAd(() -> destroyed[1]++);
        b.setMediaView(() -> destroyed[2]++);
        // The second destroy must not reach any view again, so each counter stays at 1.
        b.destroy();
        b.destroy();
        assertEquals("[1, 1, 1]", Arrays.toString(destroyed));
        // After destroy the headline is cleared but the ad type stays 6.
        assertNull(b.getHeadline());
        assertEquals(6, b.getAdType());
    }

    @Test
    public void firstVideoControllerComesFromABinderImage() {
        NativeAdBuilder b = new NativeAdBuilder();
        Binder local = new Binder();
        // With the controller attached as the binder's local interface under its descriptor,
        // lookup returns that same object.
        local.attachInterface(video, AdVideoController.DESCRIPTOR);
        b.rawImages = Collections.singletonList(local);
        assertSame(video, b.getFirstVideoController());
        // A Binder with nothing attached gives a proxy whose asBinder is the original binder.
        IBinder remote = new Binder();
        b.rawImages = Collections.singletonList(remote);
        assertSame(remote, b.getFirstVideoController().asBinder());
        // An entry that is not a binder gives no controller.
        b.rawImages = Collections.singletonList("not a binder");
        assertNull(b.getFirstVideoController());
    }
}
