/*
 * Runs interstitial, rewarded and banner ads across the AdMob, ironSource, Appodeal and StartApp
 * SDKs from one shared instance. applyRemoteConfig comes first: it fills the AdConfig from
 * Firebase Remote Config, may clear network ids, and initializes each SDK whose id remains. The
 * load, setup and show methods then read those ids and unit lists. Interstitial load, show, click
 * and close events from all four networks go to the first non-null listener in the AdMob,
 * ironSource, Appodeal, StartApp order kept by AdListenerHolder, while rewarded events go to its
 * getAdCallback() listener. Shared state decides which network may show: the adShowing flag, a
 * stored AdMob click time and Firestore impression counters.
 */
package app.ads;

import com.google.firebase.firestore.DocumentSnapshot;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.MainActivity;
import com.ads.views.BannerLinearLayout;
import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.NonSkippableVideoCallbacks;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.firestore.DocumentReference;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import free.xnxx.hot.video.downloader.R;

import core.AppContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.AdUtils;
import common.RemoteConfig;

import listeners.AdListenerHolder;
import listeners.AdCallback;
import listeners.AdResultListener;

import config.AdConfig;

/**
 * Every method reaches the current activity, Firestore, analytics and remote config through
 * AppContext.getInstance(). Methods that touch the activity therefore need it to be set, and only
 * showInterstitial, trackAdEvent and getReadyNetwork check it for null first.
 */
public class AdManager {

    /**
     * Ranking read by isPriorityAllowed, where a lower index counts as ahead. The entries match
     * the names returned by getReadyNetwork and the Firestore document ids used for counters,
     * except "admobx", which appears only in this list.
     */
    public static final List<String> networkNames = Arrays.asList("admob", "ironsource", "admobx", "appodeal", "startapp");

    /**
     * Single source of every id, unit list and flag read below; applyRemoteConfig writes it and
     * may reset it.
     */
    public final AdConfig config = new AdConfig();
    /**
     * Holds at most one loaded AdMob interstitial. It is set on load and cleared on dismissal or
     * load failure, and loadInterstitialAd does nothing while it is non-null.
     */
    public InterstitialAd interstitialAd;
    /**
     * Same single-slot rule as interstitialAd, but for the rewarded format.
     */
    public RewardedAd rewardedAd;
    /**
     * Kept so the dismissal handler can start the next rewarded load with the same callback and
     * the unit index it captured.
     */
    public RewardedAdLoadCallback rewardedLoadCallback;
    /**
     * Points at onRewardEarned once a rewarded load starts; the code that shows the rewarded ad
     * passes it to the SDK.
     */
    public OnUserEarnedRewardListener rewardListener;
    /**
     * Replaced with a new instance each time an AdMob interstitial loads. It is registered as
     * activity lifecycle callbacks while that ad is on screen and unregistered when the ad is
     * dismissed.
     */
    public AdCallback adCallback = new AdCallback();

    /**
     * Reused for the reload after each dismissal, so that reload keeps the unit index captured
     * when it was created.
     */
    public InterstitialAdLoadCallback interstitialLoadCallback;

    /**
     * Kept so showSplashDialog can skip when a dialog is already showing and the button handler
     * can dismiss it.
     */
    public AlertDialog dialog;
    public final AdListenerHolder listeners = new AdListenerHolder();
    public Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Counts MainActivity starts toward the resume frequency. It starts at 1, goes back to 1 after
     * each splash attempt, and is set to 0 when any activity is destroyed.
     */
    public long showCount = 1;
    /**
     * Set once and never cleared here, so the Appodeal interstitial callbacks are installed at
     * most once per instance.
     */
    public boolean appodealCallbacksSet = false;
    /**
     * True while a full-screen ad is on screen. It blocks the splash dialog and the resume
     * counting. The Appodeal close callbacks never clear it; the MainActivity start handler in
     * showOnOpenAd does that when videoShown is set.
     */
    public boolean adShowing = false;
    /**
     * Set by Appodeal interstitial and non-skippable video shows, so the next MainActivity start
     * can clear both it and adShowing.
     */
    public boolean videoShown = false;
    /**
     * True only between an ironSource interstitial opening and closing; while it is true,
     * setupIronSourceInterstitial skips both its listener setup and its reload.
     */
    public boolean ironsourceListenerSet = false;
    /**
     * Recreated by loadStartAppInterstitial whenever it is missing or not ready; showInterstitial
     * and getReadyNetwork check isReady before using it.
     */
    public StartAppAd startAppInterstitialAd;
    /**
     * Passed to showAd by showInterstitial so StartApp display events reach the shared listeners.
     */
    public AdDisplayListener startAppInterstitialListener;
    public StartAppAd startAppRewardedAd;
    public AdDisplayListener startAppRewardedListener;
    public AdDisplayListener startAppVideoListener;

    public boolean isAdsEnabled() {
        return config.isAdsEnabled();
    }

    /**
     * Writes the current time in milliseconds under ADMOB_CLICKED in the SETTINGS preferences.
     * isAdmobClickedRecently compares against that value to hold AdMob back for the cooldown
     * window. apply writes to disk later, but reads through the same preferences see the new value
     * at once.
     */
    public void saveAdmobClickTime() {
        SharedPreferences.Editor prefs = AppContext.getInstance().getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit();
        prefs.putLong("ADMOB_CLICKED", new Date().getTime());
        prefs.apply();
    }

    /**
     * Stores the listener and then starts a rewarded load on every configured network: AdMob from
     * unit index 0 (skipped during the click cooldown or with no units), then ironSource, Appodeal
     * non-skippable video and StartApp when their ids are set. reloadAds calls this with a null
     * listener.
     */
    public void registerRewardedListener(AdResultListener listener) {
        this.listeners.setRewardedListener(listener);

        // The isEmpty check keeps loadRewardedAd from calling get(0) on an empty unit list.
        if (!isAdmobClickedRecently() && !config.getRewardedUnitIds().isEmpty())
            loadRewardedAd(0);

        if (config.getIronsourceId() != null)
            setupIronSourceRewarded();

        if (config.getAppodealId() != null)
            setupNonSkippableVideos();

        if (config.getStartappId() != null)
            loadStartAppRewarded();
    }

    /**
     * Shows a bottom-aligned prompt whose button triggers an interstitial. It does nothing while
     * an ad is showing, while the activity is finishing, while a previous dialog is still up, or
     * when no network has an interstitial ready.
     */
    public void showSplashDialog() {
        if (adShowing || AppContext.getInstance().getActivity().isFinishing() || (dialog != null && dialog.isShowing()))
            return;

        // Used only as a yes/no check. The button later calls showInterstitial, whose order can
        // pick a different network than the one reported here; for example, an AdMob ad whose unit
        // is in group 2 loses to a ready ironSource ad.
        String network = getReadyNetwork();
        if (network == null)
            return;

        View dialogView = LayoutInflater.from(AppContext.getInstance().getActivity()).inflate(R.layout.dialog_splash_ad, null);
        dialogView.findViewById(R.id.dialogSplashAdBtn).setOnClickListener(this::onSplashButtonClick);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(AppContext.getInstance().getActivity());
        dialogBuilder.setView(dialogView);
        // With cancel turned off, back presses and outside taps leave the dialog open, so the
        // button is the only way out.
        dialogBuilder.setCancelable(false);

        dialog = dialogBuilder.create();
        // The transparent window background lets the inflated layout set the whole visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    /**
     * Asks the manager held by AppContext to show an interstitial, then dismisses the dialog
     * whether or not an ad appeared.
     */
    private void onSplashButtonClick(View v) {
        AppContext.getInstance().getAdManager().showInterstitial();
        dialog.dismiss();
    }

    public void addListener(final AdResultListener listener) {
        listeners.addListener(listener);
    }

    /**
     * Sets up open, resume and exit ads. It adds the wrapped listener, registers a one-time
     * lifecycle hook that shows the splash dialog every resume-frequency MainActivity starts,
     * starts interstitial loads on all configured networks, and may take over the back button. It
     * does nothing when ads, back ads and resume ads are all off.
     */
    public void showOnOpenAd(final AdResultListener openListener) {
        // A resume frequency of 0 or less counts as off, matching the greater-than-zero check in
        // onActivityStarted.
        if (!config.isAdsEnabled() && !config.isBackAdsEnabled() && config.getResumeFrequency() <= 0)
            return;

        // The open ad shows through the splash dialog once an interstitial has loaded.
        final AdResultListener listener = openListener == null ? null : AdListenerHolder.showOnLoad(openListener, this::showSplashDialog);
        listeners.addListener(listener);

        // Guarded by the null check so that repeated calls register the lifecycle callbacks only
        // once per instance.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                    // Only MainActivity starts count; starts of other activities leave showCount
                    // and the flags untouched.
                    if (!(activity instanceof MainActivity)) return;

                    if (!adShowing) {
                        if (config.getResumeFrequency() > 0) {
                            // With frequency 3: the first start moves showCount from 1 to 2, the
                            // second to 3, and the third matches, shows the splash and resets to
                            // 1, so every third start tries an ad. After a destroy sets it to 0,
                            // one extra start is needed.
                            if (showCount == config.getResumeFrequency()) {
                                // A splash listener is set only for this resume attempt, and its
                                // own close callback removes it again.
                                listeners.setSplashListener(new AdResultListener() {
                                    @Override
                                    public void onClosed() {
                                        listeners.setSplashListener(null);
                                    }
                                });
                                AppContext.getInstance().getAdManager().showSplashDialog();
                                // Reset even when showSplashDialog returned early because no ad
                                // was ready, so a missed attempt waits a full cycle.
                                showCount = 1;
                            } else {
                                showCount++;
                            }
                        }
                    } else
                        if (adShowing && videoShown) {
                            videoShown = false;
                            adShowing = false;
                        }
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                    // Fires for any activity, not just MainActivity, and sets the count to 0
                    // rather than 1, so the next cycle needs one more start.
                    showCount = 0;
                }
            };
            AppContext.getInstance().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        // Counts the networks whose loads are started here, not those that finish loading.
        int nets = 0;

        // The cooldown check keeps AdMob from loading within the window after a recorded AdMob
        // click; the isEmpty check protects get(0).
        if (!isAdmobClickedRecently() && !config.getInterstitialUnitIds().isEmpty()) {
            nets++;
            loadInterstitialAd(0);
        }

        if (config.getIronsourceId() != null) {
            nets++;
            setupIronSourceInterstitial();
        }
        if (config.getAppodealId() != null) {
            nets++;
            setupAppodealInterstitial();
        }

        if (config.getStartappId() != null) {
            nets++;
            loadStartAppInterstitial();
        }

        // Reports how many loads were started. For example, with AdMob units and an ironSource id
        // only, the listener gets 2 before any ad has arrived.
        if (listener != null)
            listener.onLoaded(nets);

        // Added only when at least one load started and back ads are on. The callback is created
        // enabled and tied to the activity's lifecycle, and unlike the lifecycle hook it is not
        // guarded, so each call adds one more.
        if (nets > 0 && config.isBackAdsEnabled()) {
            AppContext.getInstance().getActivity().getOnBackPressedDispatcher().addCallback(AppContext.getInstance().getActivity(), new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    // Back presses pop the fragment stack first; exceptions from the immediate pop
                    // are swallowed, and the ad path runs only when the stack is empty.
                    if (AppContext.getInstance().getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                        try {
                            AppContext.getInstance().getActivity().getSupportFragmentManager().popBackStackImmediate();
                        } catch (Exception e) {
                            // Ignore.
                        }
                    } else {
                        // The exit listener is cleared when the ad closes, so a later interstitial
                        // from another path does not raise the exit dialog.
                        listeners.setExitListener(new AdResultListener() {
                            @Override
                            public void onClosed() {
                                listeners.setExitListener(null);
                            }

                            @Override
                            public void onShown() {
                                // The exit prompt is built as soon as the ad is shown, so it is
                                // already waiting when the ad closes; OK finishes the activity and
                                // Cancel only closes the prompt. Failures while building it are
                                // swallowed.
                                try {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.getInstance().getActivity());
                                    builder.setTitle(R.string.dialog_exit_title);
                                    builder.setMessage(R.string.dialog_exit_text);
                                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                                        AppContext.getInstance().getActivity().finish();
                                    });
                                    builder.setNegativeButton(R.string.cancel, null);
                                    builder.show();
                                } catch (Exception e) {
                                    // Ignore.
                                }
                            }
                        });
                        // With no ad shown, the activity finishes straight away and no exit prompt
                        // appears.
                        if (!showInterstitial())
                            AppContext.getInstance().getActivity().finish();
                    }
                }
            });
        }
    }

    /**
     * Maps a network name to its AdConfig switch. Unknown names, including "admobx", are ignored.
     * trackAdEvent turns a network off on click, and fetchAdCtr turns it back on.
     */
    public void setNetworkEnabled(String network, boolean enabled) {
        if ("admob".equals(network))
            config.setAdmobEnabled(enabled);
        else if ("ironsource".equals(network))
            config.setIronsourceEnabled(enabled);
        else if ("startapp".equals(network))
            config.setStartappEnabled(enabled);
        else if ("appodeal".equals(network))
            config.setAppodealEnabled(enabled);
    }

    /**
     * ironSource counts as enabled only when both its switch and its allowed flag are true; any
     * unknown name returns false.
     */
    public boolean isNetworkEnabled(String network) {
        if ("admob".equals(network))
            return config.isAdmobEnabled();
        if ("ironsource".equals(network))
            return (config.isIronsourceEnabled() && config.isIronsourceAllowed());
        if ("startapp".equals(network))
            return config.isStartappEnabled();
        if ("appodeal".equals(network))
            return config.isAppodealEnabled();
        return false;
    }

    /**
     * Stores the reload listener and restarts interstitial loads on every configured network, with
     * the same checks as showOnOpenAd but without counting or touching the back button.
     */
    public void reloadAllAds(AdResultListener listener) {
        this.listeners.setReloadListener(listener);

        if (!isAdmobClickedRecently() && !config.getInterstitialUnitIds().isEmpty())
            loadInterstitialAd(0);
        if (config.getIronsourceId() != null)
            setupIronSourceInterstitial();

        if (config.getAppodealId() != null)
            setupAppodealInterstitial();

        if (config.getStartappId() != null)
            loadStartAppInterstitial();
    }

    /**
     * Turns a click-through percentage into the impression count a network must pass before
     * fetchAdCtr turns it back on. Integer division: the default adCtr of 7 gives 100 / 7 = 14, so
     * more than 14 impressions are needed. minCtr must not be zero, because the division would
     * throw.
     */
    public void fetchAllAdCtr(long minCtr) {
        long adCtrMin = 100 / minCtr;

        fetchAdCtr(adCtrMin, "admob");
        fetchAdCtr(adCtrMin, "ironsource");
        fetchAdCtr(adCtrMin, "appodeal");
        fetchAdCtr(adCtrMin, "startapp");
    }

    /**
     * Reads the impression counter that trackAdEvent keeps in the adCTRs collection under the
     * network's name. The read completes asynchronously, and a failed read is only logged.
     */
    public final void fetchAdCtr(long minCtr, String network) {
        AppContext.getInstance().getFirestore().collection("adCTRs").document(network).get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();

                long rate = 0;

                if (document.exists()) {
                    // The Firestore client returns stored integers as Long, so this cast works for
                    // counters that trackAdEvent wrote. A missing document leaves the rate at 0.
                    rate = (long) document.getData().get("impressions");
                }

                // Strictly greater than: with a threshold of 14, a count of exactly 14 still
                // leaves the network as it was. This path only ever turns networks on.
                if (rate > minCtr)
                    setNetworkEnabled(network, true);
            } else {
                Log.e("ADCTR", "get failed with ", task.getException());
            }
        });
    }

    /**
     * Reloads either or both formats. The rewarded path goes through registerRewardedListener with
     * a null listener.
     */
    public void reloadAds(boolean interstitial, boolean rewarded) {
        if (interstitial)
            reloadAllAds(null);

        if (rewarded)
            registerRewardedListener(null);
    }

    /**
     * Shows at most one interstitial in the order AdMob group 1, ironSource, AdMob group 2,
     * Appodeal, StartApp, and returns whether any show call was made. The result comes back before
     * the SDK reports whether the ad actually displayed.
     */
    public boolean showInterstitial() {
        if (AppContext.getInstance().getActivity() == null)
            return false;

        boolean shown = false;

        // The loaded AdMob ad ranks above ironSource only when its unit id is in group 1; an ad
        // from a unit in neither group is never shown by this method.
        if (!isAdmobClickedRecently() && interstitialAd != null && config.getAdUnitIds(1).contains(interstitialAd.getAdUnitId())) {
            interstitialAd.show(AppContext.getInstance().getActivity());
            shown = true;
        }
        if (!shown && config.getIronsourceId() != null && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            shown = true;
        }
        // The cooldown is checked again so an AdMob ad loaded before a click is not shown during
        // the window.
        if (!shown && !isAdmobClickedRecently() && interstitialAd != null && config.getAdUnitIds(2).contains(interstitialAd.getAdUnitId())) {
            interstitialAd.show(AppContext.getInstance().getActivity());
            shown = true;
        }
        if (!shown && config.getAppodealId() != null && Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
            Appodeal.show(AppContext.getInstance().getActivity(), Appodeal.INTERSTITIAL);
            shown = true;
        }
        // Only the StartApp ad's readiness is checked, not its id, because
        // loadStartAppInterstitial creates the instance only when an id is set.
        if (!shown && startAppInterstitialAd != null && startAppInterstitialAd.isReady()) {
            startAppInterstitialAd.showAd(startAppInterstitialListener);
            shown = true;
        }
        return shown;
    }

    /**
     * Loads every ad setting from remote config, applies the install-source and reset rules, and
     * then starts the SDKs. The order matters: the reset comes after admobCfg is applied and
     * before the SDK setup, so a reset wins and the cleared network ids skip their SDK setup.
     */
    public void applyRemoteConfig(boolean resetAll, boolean installSourceCheck, String installSourceName) {
        // Each flag key counts as true only when its remote value is exactly 1; missing keys fall
        // back to the defaults given.
        config.setNpaEnabled(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "admobNpaEnabled", 0L) == 1);
        config.setForceCt(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "forceCT", 0L) == 1);
        config.setIronsourceForceCt(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "ironsourceForceCT", 0L) == 1);
        config.setIronsourceId(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "ironsourceId", null));
        config.setAppodealId(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "appodealId", null));
        config.setStartappId(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "startappId", null));

        config.setAdSplashOnOpen(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "adSplashOnOpen", 0L) == 1);
        config.setAdSplashOnExit(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "adSplashOnExit", 0L) == 1);
        // Stored as read; showOnOpenAd treats values of 0 or less as turning resume ads off.
        config.setAdSplashOnResumeFreq(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "adSplashOnResumeFreq", 0L));

        config.setBannerPreventTime(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "bannerPreventTime", 0L));
        config.setBannerCtLower(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "bannerCtLower", 0L));

        config.setAdmobMinTier(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "admobMinTier", 0L));
        // Country lists arrive as single comma-separated strings of two-letter codes; the defaults
        // apply when the keys are missing.
        config.setCountriesTier1(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "countriesTier1", "au,at,be,ca,dk,fi,fr,de,ie,it,lu,nl,nz,no,es,se,ch,uk,us"));
        config.setCountriesTier2(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "countriesTier2", "ad,ar,bs,by,bo,ba,br,bn,bg,cl,cn,co,cr,hr,cy,cz,do,ec,eg,ee,fj,gr,gy,hk,hu,is,id,il,jp,kr,kz,lv,lt,mo,my,mt,mx,me,ma,np,om,pa,py,pe,ph,pl,pt,pr,qa,ro,ru,sa,rs,sg,sk,si,za,th,tr,ua,ae,uy,vu"));

        config.setAdmobFilterEnabled(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "admobFilterIS", 0L) == 1);
        config.setAdmobAllowedSource(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(),"admobAllowedIS", "com.android.vending"));
        config.setAdmobTestDeviceId(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "admobTestDeviceId", null));

        // Decides whether the feature-enabled reset below may be skipped.
        boolean showAdsOnSafeMode = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "showAdsOnSafeMode", 0L) == 1;
        // When the filter is off, the install source counts as allowed without a lookup, so no
        // analytics event is logged.
        boolean installSourceAllowed = true;
        if (config.isInstallSourceFilterOn())
            installSourceAllowed = isInstallSourceAllowed();

        boolean installSourceListed = true;

        // Mode 0 skips the list check, mode 1 needs the name in the first list, and mode 2 accepts
        // it from either list. Any other mode leaves installSourceListed true.
        if (config.getInstallFilterMode() != 0) {
            if (config.getInstallFilterMode() == 1) {
                if (!config.getFilterList().contains(installSourceName))
                    installSourceListed = false;
            } else {
                if (config.getInstallFilterMode() == 2)
                    if (!config.getFilterList().contains(installSourceName) && !config.getSecondFilterList().contains(installSourceName))
                        installSourceListed = false;
            }
        }

        // All three conditions must hold before the AdMob config string is applied; otherwise the
        // previous config stays.
        if (installSourceAllowed && installSourceListed && installSourceCheck)
            config.setAdmobConfig(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "admobCfg", null));

        long lockdown = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "admobLockdown", 0L);
        config.setLockdown(lockdown);

        // When the activity reports its feature enabled, forceCt is turned off and the click-rate
        // fetch is skipped, even with CTR tracking on.
        if (AppContext.getInstance().getActivity().isFeatureEnabled())
            config.setForceCt(false);
        else if (config.isAdCtrEnabled())
            fetchAllAdCtr(RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "adCtr", 7L));

        // A reset clears the config and the three network ids, which skips their SDK setup below
        // and every later load that checks those ids.
        if (resetAll || (AppContext.getInstance().getActivity().isFeatureEnabled() && !showAdsOnSafeMode)) {
            config.reset();
            config.setIronsourceId(null);
            config.setAppodealId(null);
            config.setStartappId(null);
        }

        // The test device id has to be set before initialize so that the request configuration
        // applies to later AdMob requests.
        if (config.isAdmobInitRequired()) {
            if (config.getAdmobTestDeviceId() != null) {
                RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                        .setTestDeviceIds(Collections.singletonList(config.getAdmobTestDeviceId())).build();
                MobileAds.setRequestConfiguration(requestConfiguration);
            }

            // setupInspectorMenu runs when initialization completes.
            MobileAds.initialize(AppContext.getInstance().getActivity(), this::setupInspectorMenu);
        }

        // The ironSource lifecycle hook below is registered on every call that has an id, so
        // repeated calls add one more hook each time.
        if (config.getIronsourceId() != null) {
            IronSource.init(AppContext.getInstance().getActivity(), config.getIronsourceId());
            AppContext.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                    // Resume and pause are passed to ironSource only for MainActivity.
                    if (activity instanceof MainActivity)
                        IronSource.onResume(activity);
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                    if (activity instanceof MainActivity)
                        IronSource.onPause(activity);
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
            });
        }
        if (config.getAppodealId() != null) {
            boolean consent = (RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "appodealConsent", 0L) == 1);

            // With banner auto-caching off, Appodeal banners load only when loadAppodealBanner
            // calls cache explicitly.
            Appodeal.setAutoCache(Appodeal.BANNER, false);
            // One initialize call covers all three Appodeal formats used here; consent is true
            // only when appodealConsent is exactly 1.
            Appodeal.initialize(AppContext.getInstance().getActivity(), config.getAppodealId(),
                    Appodeal.INTERSTITIAL | Appodeal.BANNER | Appodeal.NON_SKIPPABLE_VIDEO, consent);
        }
        if (config.getStartappId() != null) {
            StartAppSDK.init(AppContext.getInstance().getActivity(), config.getStartappId(), false);
            // Return ads and the splash are turned off, so StartApp shows only the ads requested
            // by the methods below.
            StartAppSDK.enableReturnAds(false);
            boolean consent = (RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "startappConsent", 0L) == 1);
            // Consent is true only when startappConsent is exactly 1 and is stamped with the
            // current time.
            StartAppSDK.setUserConsent(AppContext.getInstance().getActivity(), "pas", System.currentTimeMillis(), consent);
            StartAppAd.disableSplash();
        }
    }

    /**
     * Tries AdMob banner units of one group in order and falls back to the next network in the
     * banner chain. Group 1 falls back to ironSource and group 2 to Appodeal. With two group-1
     * units, unit 0 fails, unit 1 fails, and then loadIronSourceBanner runs.
     */
    public final void showBannerAd(final int adsGroup, int adIndex) {
        // An empty group or an active click cooldown skips AdMob at once and goes to that group's
        // fallback.
        if (config.getBannerUnitIds(adsGroup).size() <= 0 || isAdmobClickedRecently()) {
            if (adsGroup == 1)
                loadIronSourceBanner();
            else
                loadAppodealBanner();
            return;
        }

        // Without a banner host in the current layout, the chain stops here silently.
        final View bannerView = AppContext.getInstance().getActivity().findViewById(R.id.bannerView);

        if (bannerView == null)
            return;

        AdView adView = new AdView(AppContext.getInstance().getActivity());
        adView.setAdSize(getAdaptiveBannerSize());
        // adIndex must be within the group's unit list; callers start at 0 and the failure handler
        // moves forward only while a next unit exists.
        adView.setAdUnitId(config.getBannerUnitIds(adsGroup).get(adIndex));
        ((RelativeLayout) bannerView).addView(adView);

        adView.setAdListener(new AdListener() {

            @Override
            public void onAdOpened() {
                // The ad being opened is counted as a click: the time is stored, which starts the
                // cooldown, and an analytics event is logged.
                saveAdmobClickTime();
                AppContext.getInstance().getAnalytics().logEvent("ADMOB_BANNER_CLICKED", null);
                // With a cooldown set, the clicked AdMob banner is hidden and an ironSource banner
                // is loaded in its place, for either group.
                if (config.getAdmobCooldownMinutes() > 0) {
                    adView.setVisibility(View.GONE);
                    loadIronSourceBanner();
                }
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError error) {
                ((RelativeLayout) bannerView).removeView(adView);
                adView.destroy();
                if (adIndex < config.getBannerUnitIds(adsGroup).size() - 1) {
                    showBannerAd(adsGroup, adIndex + 1);
                } else {
                    if (adsGroup == 1)
                        loadIronSourceBanner();
                    else
                        loadAppodealBanner();
                }
            }

        });
        adView.loadAd(buildAdRequest());
    }

    /**
     * Second step of the banner chain. A banner is added to the host only when it loads; a load
     * failure or a missing id moves on to AdMob group 2.
     */
    public final void loadIronSourceBanner() {
        if (config.getIronsourceId() != null) {
            IronSourceBannerLayout banner = IronSource.createBanner(AppContext.getInstance().getActivity(), ISBannerSize.BANNER);
            banner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    // The host is looked up again at load time, so a layout without it simply
                    // drops the banner.
                    RelativeLayout bannerView = AppContext.getInstance().getActivity().findViewById(R.id.bannerView);
                    if (bannerView != null)
                        bannerView.addView(banner);
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    // During an AdMob cooldown, showBannerAd(2, 0) goes straight on to Appodeal.
                    showBannerAd(2, 0);
                }

                @Override
                public void onBannerAdClicked() {

                }

                @Override
                public void onBannerAdScreenPresented() {

                }

                @Override
                public void onBannerAdScreenDismissed() {

                }

                @Override
                public void onBannerAdLeftApplication() {

                }
            });

            IronSource.loadBanner(banner);
        } else {
            showBannerAd(2, 0);
        }
    }

    /**
     * Fourth step of the chain. It points Appodeal at its own host view, installs callbacks and
     * starts a manual cache; a failed load moves on to StartApp, and a missing id goes there at
     * once.
     */
    public final void loadAppodealBanner() {
        if (config.getAppodealId() != null) {
            Appodeal.setBannerViewId(R.id.appodealBannerView);
            Appodeal.setBannerCallbacks(new BannerCallbacks() {

                @Override
                public void onBannerLoaded(int height, boolean isPrecache) {
                    // Once the Appodeal banner shows, the shared banner host is hidden so banners
                    // from the earlier steps do not stay visible beside it.
                    Appodeal.show(AppContext.getInstance().getActivity(), Appodeal.BANNER_VIEW);
                    if (AppContext.getInstance().getActivity().findViewById(R.id.bannerView) != null)
                        AppContext.getInstance().getActivity().findViewById(R.id.bannerView).setVisibility(View.GONE);
                }

                @Override
                public void onBannerFailedToLoad() {
                    Log.e("APPODEAL", "onBannerFailedToLoad");
                    loadStartAppBanner();
                }

                @Override
                public void onBannerShown() {

                }

                @Override
                public void onBannerShowFailed() {
                    // A failed show is only logged and does not move on to StartApp.
                    Log.e("APPODEAL", "onBannerShowFailed");
                }

                @Override
                public void onBannerClicked() {

                }

                @Override
                public void onBannerExpired() {

                }
            });
            Appodeal.cache(AppContext.getInstance().getActivity(), Appodeal.BANNER);
        } else {
            loadStartAppBanner();
        }
    }

    /**
     * Last step of the chain. The banner is added to the host when received, and a failed load is
     * only logged, so the chain ends empty.
     */
    public final void loadStartAppBanner() {
        if (config.getStartappId() != null) {
            Banner startAppBanner = new Banner(AppContext.getInstance().getActivity(), new com.startapp.sdk.ads.banner.BannerListener() {
                @Override
                public void onReceiveAd(View banner) {
                    RelativeLayout bannerView = AppContext.getInstance().getActivity().findViewById(R.id.bannerView);
                    if (bannerView != null)
                        bannerView.addView(banner);
                }

                @Override
                public void onFailedToReceiveAd(View banner) {
                    Log.e("STARTAPP", "onFailedToReceiveAd banner");
                }

                @Override
                public void onImpression(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });
            startAppBanner.loadAd();
        }
    }

    /**
     * Sizes an anchored adaptive banner to the full screen width in dp for the current
     * orientation.
     */
    public AdSize getAdaptiveBannerSize() {
        Configuration configuration = AppContext.getInstance().getActivity().getResources().getConfiguration();
        int adWidth = configuration.screenWidthDp;
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(AppContext.getInstance().getActivity(), adWidth);
    }

    /**
     * Sets up the banner container's click settings, watches both banner hosts, and starts the
     * banner chain at the first step whose network is available, in the order AdMob group 1,
     * ironSource, AdMob group 2, Appodeal, StartApp.
     */
    public void setupBanners() {
        long ctl = config.getBannerCtLower();
        // The flag is set when the draw from AdUtils.random(1, 100) is no greater than
        // bannerCtLower, so a value of 0 with draws of 1 or more never sets it.
        boolean isDisableAllClicks = AdUtils.random(1, 100) <= ctl;

        final BannerLinearLayout bannerContainer = AppContext.getInstance().getActivity().findViewById(R.id.bannerContainer);

        bannerContainer.setDisableAllClicks(isDisableAllClicks);
        bannerContainer.setPreventTimeMillis(config.getBannerPreventTime());

        ViewGroup.OnHierarchyChangeListener hierarchyListener = new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Runs each time a banner view is attached to either host; the returned value is
                // discarded.
                bannerContainer.getAdCallback();
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        };
        final ViewGroup bannerView = AppContext.getInstance().getActivity().findViewById(R.id.bannerView);
        final ViewGroup appodealBannerView = AppContext.getInstance().getActivity().findViewById(R.id.appodealBannerView);
        // The same listener watches both hosts because Appodeal banners go to their own view and
        // the other networks use bannerView.
        bannerView.setOnHierarchyChangeListener(hierarchyListener);
        appodealBannerView.setOnHierarchyChangeListener(hierarchyListener);

        // The cooldown is checked here as well as inside showBannerAd, so an active cooldown
        // starts the chain at ironSource.
        if (!isAdmobClickedRecently() && !config.getBannerUnitIds(1).isEmpty()) {
            showBannerAd(1, 0);
        } else if (config.getIronsourceId() != null) {
            loadIronSourceBanner();
        } else if (!isAdmobClickedRecently() && !config.getBannerUnitIds(2).isEmpty()) {
            showBannerAd(2, 0);
        } else if (config.getAppodealId() != null) {
            loadAppodealBanner();
        } else if (config.getStartappId() != null) {
            loadStartAppBanner();
        }
    }

    /**
     * Returns 0 when no AdMob click was ever recorded.
     */
    public long getAdmobClickTime() {
        SharedPreferences prefs = AppContext.getInstance().getActivity().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        return prefs.getLong("ADMOB_CLICKED", 0);
    }

    /**
     * True only while a cooldown of more than 0 minutes is set and the stored click lies inside
     * it. A stored time of 0 never counts.
     */
    public boolean isAdmobClickedRecently() {
        long cooldownMinutes = config.getAdmobCooldownMinutes();
        if (cooldownMinutes > 0) {
            long admobClick = getAdmobClickTime();
            // With a 30-minute cooldown and a click at 10:00, a check at 10:20 compares 10:00 with
            // 9:50 and returns true; from 10:30 on it returns false.
            if (admobClick != 0 && new Date(admobClick).after(new Date(new Date().getTime() - cooldownMinutes * 60 * 1000)))
                return true;
        }
        return false;
    }

    /**
     * After AdMob initializes, this hooks the menu item with id 1000. Any exception, such as a
     * missing menu or item, is swallowed, which leaves the item without the hook.
     */
    private void setupInspectorMenu(InitializationStatus initializationStatus) {
        try {
            AppContext.getInstance().getActivity().menu.findItem(1000).setOnMenuItemClickListener(this::onInspectorMenuItemClick);
        } catch (Exception ignore) {

        }
    }

    public int inspectorTapCount = 0;

    /**
     * The fifth tap opens the ad inspector and starts the count again. Returning false lets the
     * menu handle the item as usual.
     */
    private boolean onInspectorMenuItemClick(MenuItem item) {
        inspectorTapCount++;
        if (inspectorTapCount >= 5) {
            MobileAds.openAdInspector(AppContext.getInstance().getActivity(), null);
            inspectorTapCount = 0;
        }
        return false;
    }

    /**
     * Keeps one per-network counter in the adCTRs collection: each impression adds 1, and each
     * click writes 0 and turns the network off until fetchAdCtr sees the count pass its threshold.
     * Any other event string also writes 0. Nothing happens when there is no activity or CTR
     * tracking is off.
     */
    public void trackAdEvent(final String event, final String network) {
        if (AppContext.getInstance().getActivity() == null) return;

        if (!config.isAdCtrEnabled()) return;

        if ("CLICK".equals(event)) {
            // Turned off at once, before the Firestore read completes.
            setNetworkEnabled(network, false);
        }

        final DocumentReference docRef = AppContext.getInstance().getFirestore().collection("adCTRs").document(network);
        docRef.get().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DocumentSnapshot document = task.getResult();

                long rate = 0;

                // A missing document starts the count at 1; otherwise the stored count plus 1 is
                // written back.
                if ("IMPRESSION".equals(event)) {
                    rate = 1;
                    if (document.exists()) {
                        rate += (long) document.getData().get("impressions");
                    }
                } else if ("CLICK".equals(event)) {
                    rate = 0;
                }

                Map<String, Object> data = new HashMap<>();
                data.put("impressions", rate);
                // The read and the write are separate steps, so events that overlap can write over
                // each other's counts. A failed read logs and writes nothing.
                docRef.set(data);
            } else {
                Log.e("ADCTR", "get failed with ", task.getException());
            }
        });
    }

    /**
     * Names the first network with an interstitial ready, in the order AdMob, ironSource,
     * Appodeal, StartApp, or null when none is. AdMob counts for a loaded ad from either unit
     * group.
     */
    public String getReadyNetwork() {
        if (AppContext.getInstance().getActivity() == null || config == null) return null;

        if (interstitialAd != null && !isAdmobClickedRecently())
            return "admob";
        if (config.getIronsourceId() != null && IronSource.isInterstitialReady())
            return "ironsource";
        if (config.getAppodealId() != null && Appodeal.isLoaded(Appodeal.INTERSTITIAL))
            return "appodeal";
        if (config.getStartappId() != null && startAppInterstitialAd != null && startAppInterstitialAd.isReady())
            return "startapp";

        return null;
    }

    /**
     * The npa extra goes into every AdMob banner, interstitial and rewarded request when NPA is
     * turned on; otherwise the extras bundle is empty.
     */
    public AdRequest buildAdRequest() {
        Bundle extras = new Bundle();
        if (config.isNpaEnabled()) {
            extras.putString("npa", "1");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
    }

    /**
     * Checks the install source from AdUtils against the allowed list and logs an analytics event
     * for either outcome.
     */
    public final boolean isInstallSourceAllowed() {
        String installSource = AdUtils.getInstallSource();
        List<String> allowedInstallSources = config.getAllowedInstallSources();

        boolean allowed = allowedInstallSources.contains(installSource);
        if (allowed)
            AppContext.getInstance().getAnalytics().logEvent("INSTALL_SOURCE_ALLOWED", null);
        else
            AppContext.getInstance().getAnalytics().logEvent("INSTALL_SOURCE_DISALLOWED", null);

        return allowed;
    }

    /**
     * Loads an AdMob interstitial from the unit at adIndex and moves to the next unit on failure.
     * It does nothing while an ad is held. The loaded ad is reloaded from the same index after
     * each dismissal, so later ads come from the unit that last loaded.
     */
    public final void loadInterstitialAd(final int adIndex) {
        if (interstitialAd == null) {
            interstitialLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd ad) {
                    interstitialAd = ad;

                    // The new instance replaces adCallback before the ad can show, so the register
                    // and unregister calls below work on the same object.
                    adCallback = new AdCallback() {
                        @Override
                        public void onClosed() {
                            saveAdmobClickTime();
                            trackAdEvent("CLICK", "admob");
                            AppContext.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                            // Only the first non-null listener in the AdMob, ironSource, Appodeal,
                            // StartApp order hears about the click; the same order is used for
                            // every event below.
                            if (listeners.getAdmobListener() != null)
                                listeners.getAdmobListener().onClicked();
                            else if (listeners.getIronsourceListener() != null)
                                listeners.getIronsourceListener().onClicked();
                            else if (listeners.getAppodealListener() != null)
                                listeners.getAppodealListener().onClicked();
                            else if (listeners.getStartappListener() != null)
                                listeners.getStartappListener().onClicked();
                        }
                    };

                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // The flag is cleared and the lifecycle hook removed before listeners
                            // run, so a listener that shows another ad finds the state idle.
                            adShowing = false;
                            AppContext.getInstance().unregisterActivityLifecycleCallbacks(adCallback);
                            if (listeners.getAdmobListener() != null)
                                listeners.getAdmobListener().onClosed();
                            else if (listeners.getIronsourceListener() != null)
                                listeners.getIronsourceListener().onClosed();
                            else if (listeners.getAppodealListener() != null)
                                listeners.getAppodealListener().onClosed();
                            else if (listeners.getStartappListener() != null)
                                listeners.getStartappListener().onClosed();
                            // The field is cleared before the reload so that loadInterstitialAd
                            // and getReadyNetwork stop treating the shown ad as ready.
                            interstitialAd = null;
                            // Goes straight to InterstitialAd.load with the saved callback. If
                            // this reload fails, the callback's failure path moves on to adIndex +
                            // 1.
                            InterstitialAd.load(AppContext.getInstance().getActivity(), config.getInterstitialUnitIds().get(adIndex), buildAdRequest(), interstitialLoadCallback);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // A failed show leaves interstitialAd set, so the same ad can be tried
                            // again.
                            if (listeners.getAdmobListener() != null)
                                listeners.getAdmobListener().onNoAd();
                            else if (listeners.getIronsourceListener() != null)
                                listeners.getIronsourceListener().onNoAd();
                            else if (listeners.getAppodealListener() != null)
                                listeners.getAppodealListener().onNoAd();
                            else if (listeners.getStartappListener() != null)
                                listeners.getStartappListener().onNoAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // The hook is registered only while the ad is on screen, so adCallback
                            // sees the activity events from that time.
                            adShowing = true;
                            trackAdEvent("IMPRESSION", "admob");
                            AppContext.getInstance().registerActivityLifecycleCallbacks(adCallback);
                            if (listeners.getAdmobListener() != null)
                                listeners.getAdmobListener().onShown();
                            else if (listeners.getIronsourceListener() != null)
                                listeners.getIronsourceListener().onShown();
                            else if (listeners.getAppodealListener() != null)
                                listeners.getAppodealListener().onShown();
                            else if (listeners.getStartappListener() != null)
                                listeners.getStartappListener().onShown();
                        }
                    });
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onLoaded();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onLoaded();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onLoaded();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onLoaded();
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Stops at the last unit. For example, with three units, failures at 0 and 1
                    // move on, and a failure at 2 reports onFailed.
                    interstitialAd = null;
                    if (adIndex < config.getInterstitialUnitIds().size() - 1) {
                        loadInterstitialAd(adIndex + 1);
                    } else {
                        if (listeners.getAdmobListener() != null)
                            listeners.getAdmobListener().onFailed();
                        else if (listeners.getIronsourceListener() != null)
                            listeners.getIronsourceListener().onFailed();
                        else if (listeners.getAppodealListener() != null)
                            listeners.getAppodealListener().onFailed();
                        else if (listeners.getStartappListener() != null)
                            listeners.getStartappListener().onFailed();
                    }
                }
            };
            InterstitialAd.load(AppContext.getInstance().getActivity(), config.getInterstitialUnitIds().get(adIndex), buildAdRequest(), interstitialLoadCallback);
        }
    }

    /**
     * Loads an AdMob rewarded ad from the unit at adIndex and moves to the next unit on failure.
     * It does nothing while an ad is held. Unlike interstitials, loads and a failure of the last
     * unit are not reported to any listener.
     */
    public final void loadRewardedAd(final int adIndex) {
        if (rewardedAd == null) {
            rewardedLoadCallback = new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull RewardedAd ad) {
                    rewardedAd = ad;
                    // Its own click callback: the interstitial's stays in adCallback.
                    final AdCallback rewardedCallback = new AdCallback() {
                        @Override
                        public void onClosed() {
                            saveAdmobClickTime();
                            trackAdEvent("CLICK", "admob");
                            AppContext.getInstance().getAnalytics().logEvent("REWARDED_CLICKED", null);
                            if (listeners.getAdCallback() != null)
                                listeners.getAdCallback().onClicked();
                        }
                    };
                    // Each dismissal reloads from the unit index that loaded this ad, using the
                    // saved callback.
                    rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adShowing = false;
                            AppContext.getInstance().unregisterActivityLifecycleCallbacks(rewardedCallback);
                            rewardedAd = null;
                            RewardedAd.load(AppContext.getInstance().getActivity(), config.getRewardedUnitIds().get(adIndex), buildAdRequest(), rewardedLoadCallback);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            adShowing = true;
                            AppContext.getInstance().registerActivityLifecycleCallbacks(rewardedCallback);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    rewardedAd = null;
                    // After the last unit fails, no further load is tried until
                    // registerRewardedListener or a dismissal starts one.
                    if (adIndex < config.getRewardedUnitIds().size() - 1) {
                        loadRewardedAd(adIndex + 1);
                    }
                }
            };
            // Set on every load start, so the reward path goes through onRewardEarned.
            rewardListener = this::onRewardEarned;
            RewardedAd.load(AppContext.getInstance().getActivity(), config.getRewardedUnitIds().get(adIndex), buildAdRequest(), rewardedLoadCallback);
        }
    }

    /**
     * Passes an AdMob reward to the rewarded listener holder; nothing happens when it has no
     * listener.
     */
    private void onRewardEarned(RewardItem rewardItem) {
        if (listeners.getAdCallback() != null)
            this.listeners.getAdCallback().onRewarded();
    }

    /**
     * Replaces the ironSource rewarded listener on every call. Open and close set adShowing, and
     * close and reward go to the holder's rewarded listener; all other events are ignored.
     */
    public final void setupIronSourceRewarded() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdClosed() {
                adShowing = false;
                if (listeners.getAdCallback() != null)
                    listeners.getAdCallback().onClosed();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                adShowing = true;
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                if (listeners.getAdCallback() != null)
                    listeners.getAdCallback().onRewarded();
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {

            }

            @Override
            public void onRewardedVideoAdEnded() {

            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {

            }

            @Override
            public void onRewardedVideoAdStarted() {

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {

            }
        });
    }

    /**
     * Installs the ironSource interstitial listener and requests a load. Because the flag is only
     * true while an ad is open, each call outside that window installs a new listener and starts
     * another load.
     */
    public final void setupIronSourceInterstitial() {
        if (!ironsourceListenerSet) {
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onLoaded();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onLoaded();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onLoaded();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onLoaded();
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onFailed();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onFailed();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onFailed();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onFailed();
                }

                @Override
                public void onInterstitialAdOpened() {
                    adShowing = true;
                    // Set only while the ad is open, so setupIronSourceInterstitial skips setup
                    // and reload until the close below clears it.
                    ironsourceListenerSet = true;
                    trackAdEvent("IMPRESSION", "ironsource");
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onShown();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onShown();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onShown();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onShown();
                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {

                }

                @Override
                public void onInterstitialAdClicked() {
                    trackAdEvent("CLICK", "ironsource");
                    AppContext.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onClicked();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onClicked();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onClicked();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onClicked();
                }

                @Override
                public void onInterstitialAdClosed() {
                    adShowing = false;
                    ironsourceListenerSet = false;
                    // The next ironSource interstitial is requested before listeners hear about
                    // the close.
                    IronSource.loadInterstitial();

                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onClosed();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onClosed();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onClosed();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onClosed();
                }
            });
            IronSource.loadInterstitial();
        }
    }

    /**
     * Installs the Appodeal interstitial callbacks once per instance; the loading itself is left
     * to the Appodeal SDK after initialize.
     */
    public final void setupAppodealInterstitial() {
        if (!appodealCallbacksSet) {
            appodealCallbacksSet = true;
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    // Load reports are dropped while any ad is on screen, so listeners are not
                    // told about a load in the middle of a show.
                    if (adShowing)
                        return;
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onLoaded();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onLoaded();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onLoaded();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onLoaded();
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onFailed();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onFailed();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onFailed();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onFailed();
                }

                @Override
                public void onInterstitialShown() {
                    adShowing = true;
                    // videoShown lets the next MainActivity start clear adShowing, because
                    // onInterstitialClosed below never clears it.
                    videoShown = true;
                    trackAdEvent("IMPRESSION", "appodeal");
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onShown();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onShown();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onShown();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onShown();
                }

                @Override
                public void onInterstitialShowFailed() {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onNoAd();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onNoAd();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onNoAd();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onNoAd();
                }

                @Override
                public void onInterstitialClicked() {
                    trackAdEvent("CLICK", "appodeal");
                    AppContext.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onClicked();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onClicked();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onClicked();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onClicked();
                }

                @Override
                public void onInterstitialClosed() {
                    // The close is passed on from a message posted to the main looper with a 1 ms
                    // delay, not inside the Appodeal callback itself.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (listeners.getAdmobListener() != null)
                            listeners.getAdmobListener().onClosed();
                        else if (listeners.getIronsourceListener() != null)
                            listeners.getIronsourceListener().onClosed();
                        else if (listeners.getAppodealListener() != null)
                            listeners.getAppodealListener().onClosed();
                        else if (listeners.getStartappListener() != null)
                            listeners.getStartappListener().onClosed();
                    }, 1);
                }

                @Override
                public void onInterstitialExpired() {

                }
            });
        }
    }

    /**
     * Starts a StartApp interstitial load when no instance exists or the existing one is not
     * ready, and sets the display listener that showInterstitial passes to showAd. A not-yet-ready
     * instance still loading is replaced by a new one.
     */
    public final void loadStartAppInterstitial() {
        if (startAppInterstitialAd == null || !startAppInterstitialAd.isReady()) {
            startAppInterstitialAd = new StartAppAd(AppContext.getInstance().getActivity());

            startAppInterstitialAd.loadAd(new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onLoaded();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onLoaded();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onLoaded();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onLoaded();
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onFailed();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onFailed();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onFailed();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onFailed();
                }

            });

            // Replaced together with the ad instance, so showInterstitial always passes the
            // listener made for the current instance.
            startAppInterstitialListener = new AdDisplayListener() {
                @Override
                public void adClicked(Ad ad) {
                    trackAdEvent("CLICK", "startapp");
                    AppContext.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onClicked();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onClicked();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onClicked();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onClicked();
                }

                @Override
                public void adDisplayed(Ad ad) {
                    adShowing = true;
                    trackAdEvent("IMPRESSION", "startapp");
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onShown();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onShown();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onShown();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onShown();
                }

                @Override
                public void adHidden(Ad ad) {
                    // This path clears adShowing itself when the ad hides, unlike Appodeal.
                    adShowing = false;

                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onClosed();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onClosed();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onClosed();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onClosed();
                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    if (listeners.getAdmobListener() != null)
                        listeners.getAdmobListener().onNoAd();
                    else if (listeners.getIronsourceListener() != null)
                        listeners.getIronsourceListener().onNoAd();
                    else if (listeners.getAppodealListener() != null)
                        listeners.getAppodealListener().onNoAd();
                    else if (listeners.getStartappListener() != null)
                        listeners.getStartappListener().onNoAd();
                }
            };
        }
    }

    /**
     * Sets up a StartApp rewarded video when no instance exists or the existing one is not ready.
     * Setup and the load happen only when the holder already has a rewarded listener; otherwise a
     * fresh instance is left unloaded.
     */
    public final void loadStartAppRewarded() {
        if (startAppRewardedAd == null || !startAppRewardedAd.isReady()) {
            startAppRewardedAd = new StartAppAd(AppContext.getInstance().getActivity());

            if (listeners.getAdCallback() != null) {
                // The method reference is bound to the listener that is current now; a rewarded
                // listener set later does not reach this instance.
                startAppRewardedAd.setVideoListener(this.listeners.getAdCallback()::onRewarded);
                // On hide it clears adShowing and loads the next rewarded video into the same
                // instance.
                startAppRewardedListener = new AdDisplayListener() {
                    @Override
                    public void adDisplayed(Ad ad) {
                        adShowing = true;
                    }

                    @Override
                    public void adHidden(Ad ad) {
                        adShowing = false;
                        startAppRewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
                    }

                    @Override
                    public void adClicked(Ad ad) {
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                    }
                };
                // The second display listener also tracks clicks and impressions, and grants the
                // reward when the video is hidden.
                startAppVideoListener = new AdDisplayListener() {
                    @Override
                    public void adClicked(Ad ad) {
                        trackAdEvent("CLICK", "startapp");
                        AppContext.getInstance().getAnalytics().logEvent("INTER_CLICKED", null);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                        adShowing = true;
                        trackAdEvent("IMPRESSION", "startapp");
                    }

                    @Override
                    public void adHidden(Ad ad) {
                        adShowing = false;
                        if (listeners.getAdCallback() != null)
                            listeners.getAdCallback().onRewarded();
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {

                    }
                };
                startAppRewardedAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
            }
        }
    }

    /**
     * Replaces the Appodeal non-skippable video callbacks. A finished video grants the reward and
     * a close reports onClosed to the holder's rewarded listener; load and show failures are
     * ignored.
     */
    public final void setupNonSkippableVideos() {
        Appodeal.setNonSkippableVideoCallbacks(new NonSkippableVideoCallbacks() {
            @Override
            public void onNonSkippableVideoLoaded(boolean b) {

            }

            @Override
            public void onNonSkippableVideoFailedToLoad() {

            }

            @Override
            public void onNonSkippableVideoShown() {
                // adShowing stays true after the close; the videoShown flag lets the next
                // MainActivity start clear it.
                adShowing = true;
                videoShown = true;
            }

            @Override
            public void onNonSkippableVideoShowFailed() {

            }

            @Override
            public void onNonSkippableVideoFinished() {
                if (listeners.getAdCallback() != null)
                    listeners.getAdCallback().onRewarded();
            }

            @Override
            public void onNonSkippableVideoClosed(boolean b) {
                // The close is reported whether or not the video finished, so the reward comes
                // only from onNonSkippableVideoFinished.
                if (listeners.getAdCallback() != null)
                    listeners.getAdCallback().onClosed();
            }

            @Override
            public void onNonSkippableVideoExpired() {

            }
        });
    }

    /**
     * Returns true when afterNetwork is ranked strictly ahead of readyNetwork in networkNames. A
     * null crossPromoPackage always returns false. A null afterNetwork always returns true. An
     * unknown readyNetwork returns true, and an unknown afterNetwork returns false. For example,
     * ("x", "admob", "appodeal") gives 0 < 3, which is true.
     */
    public static boolean isPriorityAllowed(String crossPromoPackage, String afterNetwork, String readyNetwork) {
        if (crossPromoPackage == null)
            return false;
        if (afterNetwork == null)
            return true;

        // getReadyNetwork returns null when nothing is ready. indexOf(null) matches no entry in
        // this list, so that case also returns true.
        int readyIndex = networkNames.indexOf(readyNetwork);
        if (readyIndex == -1)
            return true;

        int afterIndex = networkNames.indexOf(afterNetwork);
        if (afterIndex == -1)
            return false;

        return afterIndex < readyIndex;
    }

}
