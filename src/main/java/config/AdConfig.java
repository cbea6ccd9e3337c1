/*
 * Holds the app's ad settings in one mutable object: network ids, switches, timings and country
 * strings are set one by one through setters, while the AdMob units and a cooldown are parsed from
 * a JSON string. reset clears everything except the three ids, then runs setAdmobConfig(null), so
 * after construction every unit list is an empty list rather than null. The install-filter getters
 * keep no state of their own. Each call reads admobCfg again from the remote values through
 * RemoteConfig and AppContext, while the unit lists keep whatever setAdmobConfig parsed last.
 */
package config;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import common.RemoteConfig;
import core.AppContext;

/**
 * The ad settings. AdManager.applyRemoteConfig sets them from the remote values; the AdMob part
 * comes from the admobCfg JSON, in this form (every key may be left out):
 * {"interstitial1": ["unit", ...], "interstitial2": [...], "rewarded": [...],
 *  "banner1": [...], "banner2": [...], "cooldownMinutes": 30,
 *  "installFilterMode": 1, "filterList": ["com.android.vending", ...], "secondFilterList": [...]}
 * Group 1 units go before IronSource, group 2 units after it.
 */
public class AdConfig {

    /**
     * reset leaves the three network ids untouched, so they survive a reconfiguration.
     */
    private String ironsourceId;
    private String appodealId;
    private String startappId;

    private boolean npaEnabled;
    private boolean forceCt;
    private boolean ironsourceForceCt;
    private boolean adSplashOnOpen;
    private boolean adSplashOnExit;
    private long adSplashOnResumeFreq;
    private long bannerPreventTime;
    private long bannerCtLower;
    private long admobMinTier;
    private String countriesTier1;
    private String countriesTier2;
    private boolean admobFilterEnabled;
    private String admobAllowedSource;
    private String admobTestDeviceId;
    private long lockdown;

    /**
     * The per-network switches are all false after reset until a setter turns them on.
     */
    private boolean admobEnabled;
    private boolean ironsourceEnabled;
    private boolean appodealEnabled;
    private boolean startappEnabled;

    /**
     * These lists are never null, because setAdmobConfig replaces each one with a fresh list that
     * is empty when its key is missing.
     */
    private List<String> interstitialUnitIds1;
    private List<String> interstitialUnitIds2;
    private List<String> rewardedUnitIds;
    private List<String> bannerUnitIds1;
    private List<String> bannerUnitIds2;
    /**
     * This comes from the cooldownMinutes key of admobCfg and is 0 when that key is absent.
     */
    private long admobCooldownMinutes;

    public AdConfig() {
        // reset gives every field its default and fills the unit lists, so the getters never see a
        // null list.
        reset();
    }

    /**
     * Clears every setting but the three network ids: no AdMob units, no splash ads, no tracking.
     */
    public void reset() {
        // Each chain assigns from right to left, so every named field gets the same value.
        npaEnabled = forceCt = ironsourceForceCt = adSplashOnOpen = adSplashOnExit = admobFilterEnabled = false;
        admobEnabled = ironsourceEnabled = appodealEnabled = startappEnabled = false;
        adSplashOnResumeFreq = bannerPreventTime = bannerCtLower = admobMinTier = lockdown = 0;
        // With these fields null, getAllowedInstallSources returns an empty list and
        // getAdmobTestDeviceId returns null.
        countriesTier1 = countriesTier2 = admobAllowedSource = admobTestDeviceId = null;
        // null parses to an empty object, so all five unit lists become empty and the cooldown
        // becomes 0.
        setAdmobConfig(null);
    }

    /**
     * Takes the AdMob units and the click cooldown from the admobCfg JSON. A missing or broken
     * JSON leaves no AdMob units.
     */
    public void setAdmobConfig(String json) {
        // parse never returns null, so the lookups below run on an empty object when the input is
        // null or invalid.
        JSONObject cfg = parse(json);
        interstitialUnitIds1 = list(cfg, "interstitial1");
        interstitialUnitIds2 = list(cfg, "interstitial2");
        rewardedUnitIds = list(cfg, "rewarded");
        bannerUnitIds1 = list(cfg, "banner1");
        bannerUnitIds2 = list(cfg, "banner2");
        // optLong also converts numeric strings and truncates fractions: "30" gives 30, 30.9 gives
        // 30, and a value that isn't a number gives 0.
        admobCooldownMinutes = cfg.optLong("cooldownMinutes", 0);
    }

    private static JSONObject parse(String json) {
        JSONObject cfg = new JSONObject();
        // Invalid JSON, including a JSON array, is logged and replaced by an empty object instead
        // of being thrown.
        try {
            if (json != null)
                cfg = new JSONObject(json);
        } catch (JSONException e) {
            Log.e("AdConfig", "admobCfg is no JSON object", e);
        }
        return cfg;
    }

    /**
     * The admobCfg of the remote values, whose install-source filter is checked before its units
     * are taken.
     */
    private static JSONObject remoteAdmobConfig() {
        // The remote value is looked up on every call, so the filter getters follow the latest
        // activated values; a missing key yields null and thus an empty object.
        return parse(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "admobCfg", null));
    }

    /**
     * A missing key, or a value that isn't an array, gives an empty list. Each element goes
     * through optString, so the number 5 becomes "5".
     */
    private static List<String> list(JSONObject cfg, String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = cfg.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    /**
     * The interstitial units of group 1 or 2.
     */
    public List<String> getAdUnitIds(int group) {
        // Any group other than 1, such as 0 or 3, returns group 2's list.
        return group == 1 ? interstitialUnitIds1 : interstitialUnitIds2;
    }

    /**
     * All interstitial units, group 1 first, in the order they are tried.
     */
    public List<String> getInterstitialUnitIds() {
        // A new list on each call, with group 1 first: [a, b] and [c] give [a, b, c].
        List<String> ids = new ArrayList<>(interstitialUnitIds1);
        ids.addAll(interstitialUnitIds2);
        return ids;
    }

    public List<String> getBannerUnitIds(int group) {
        return group == 1 ? bannerUnitIds1 : bannerUnitIds2;
    }

    public List<String> getRewardedUnitIds() {
        return rewardedUnitIds;
    }

    public boolean isAdmobInitRequired() {
        // True when any of the five unit lists is non-empty; the cooldown alone does not count.
        return !interstitialUnitIds1.isEmpty() || !interstitialUnitIds2.isEmpty() || !rewardedUnitIds.isEmpty()
                || !bannerUnitIds1.isEmpty() || !bannerUnitIds2.isEmpty();
    }

    public long getAdmobCooldownMinutes() {
        return admobCooldownMinutes;
    }

    /**
     * 0 accepts every install source, 1 the sources of the filter list, 2 those of either list.
     */
    public long getInstallFilterMode() {
        // The mode is read from the remote admobCfg, not from the JSON passed to setAdmobConfig; a
        // missing or non-numeric value gives mode 0.
        return remoteAdmobConfig().optLong("installFilterMode", 0);
    }

    public List<String> getFilterList() {
        // Like getInstallFilterMode, each call parses the remote admobCfg again.
        return list(remoteAdmobConfig(), "filterList");
    }

    public List<String> getSecondFilterList() {
        return list(remoteAdmobConfig(), "secondFilterList");
    }

    /**
     * The open ad (adSplashOnOpen).
     */
    public boolean isAdsEnabled() {
        return adSplashOnOpen;
    }

    /**
     * The exit ad (adSplashOnExit).
     */
    public boolean isBackAdsEnabled() {
        return adSplashOnExit;
    }

    /**
     * Every how many starts the splash dialog shows (adSplashOnResumeFreq); 0 is never.
     */
    public long getResumeFrequency() {
        return adSplashOnResumeFreq;
    }

    /**
     * Click-through tracking (forceCT).
     */
    public boolean isAdCtrEnabled() {
        return forceCt;
    }

    /**
     * Whether click-through tracking may enable IronSource (ironsourceForceCT).
     */
    public boolean isIronsourceAllowed() {
        return ironsourceForceCt;
    }

    /**
     * Whether the allowed install sources are checked (admobFilterIS).
     */
    public boolean isInstallSourceFilterOn() {
        return admobFilterEnabled;
    }

    /**
     * The comma-separated admobAllowedIS.
     */
    public List<String> getAllowedInstallSources() {
        // Only whitespace around commas is removed, so "a, b ,c" gives [a, b, c] but " a,b " gives
        // [" a", "b "]. Arrays.asList returns a fixed-size list, which cannot be added to or
        // removed from.
        return admobAllowedSource == null ? Collections.<String>emptyList() : Arrays.asList(admobAllowedSource.split("\\s*,\\s*"));
    }

    public void setAdmobFilterEnabled(boolean admobFilterEnabled) {
        this.admobFilterEnabled = admobFilterEnabled;
    }

    public void setAdmobAllowedSource(String admobAllowedSource) {
        this.admobAllowedSource = admobAllowedSource;
    }

    public void setForceCt(boolean forceCt) {
        this.forceCt = forceCt;
    }

    public void setIronsourceForceCt(boolean ironsourceForceCt) {
        this.ironsourceForceCt = ironsourceForceCt;
    }

    public void setAdSplashOnOpen(boolean adSplashOnOpen) {
        this.adSplashOnOpen = adSplashOnOpen;
    }

    public void setAdSplashOnExit(boolean adSplashOnExit) {
        this.adSplashOnExit = adSplashOnExit;
    }

    public void setAdSplashOnResumeFreq(long adSplashOnResumeFreq) {
        this.adSplashOnResumeFreq = adSplashOnResumeFreq;
    }

    public String getIronsourceId() {
        return ironsourceId;
    }

    public void setIronsourceId(String ironsourceId) {
        this.ironsourceId = ironsourceId;
    }

    public String getAppodealId() {
        return appodealId;
    }

    public void setAppodealId(String appodealId) {
        this.appodealId = appodealId;
    }

    public String getStartappId() {
        return startappId;
    }

    public void setStartappId(String startappId) {
        this.startappId = startappId;
    }

    public boolean isNpaEnabled() {
        return npaEnabled;
    }

    public void setNpaEnabled(boolean npaEnabled) {
        this.npaEnabled = npaEnabled;
    }

    public long getBannerPreventTime() {
        return bannerPreventTime;
    }

    public void setBannerPreventTime(long bannerPreventTime) {
        this.bannerPreventTime = bannerPreventTime;
    }

    public long getBannerCtLower() {
        return bannerCtLower;
    }

    public void setBannerCtLower(long bannerCtLower) {
        this.bannerCtLower = bannerCtLower;
    }

    public void setAdmobMinTier(long admobMinTier) {
        this.admobMinTier = admobMinTier;
    }

    public void setCountriesTier1(String countriesTier1) {
        this.countriesTier1 = countriesTier1;
    }

    public void setCountriesTier2(String countriesTier2) {
        this.countriesTier2 = countriesTier2;
    }

    public String getAdmobTestDeviceId() {
        return admobTestDeviceId;
    }

    public void setAdmobTestDeviceId(String admobTestDeviceId) {
        this.admobTestDeviceId = admobTestDeviceId;
    }

    public void setLockdown(long lockdown) {
        this.lockdown = lockdown;
    }

    public boolean isAdmobEnabled() {
        return admobEnabled;
    }

    public void setAdmobEnabled(boolean admobEnabled) {
        this.admobEnabled = admobEnabled;
    }

    public boolean isIronsourceEnabled() {
        return ironsourceEnabled;
    }

    public void setIronsourceEnabled(boolean ironsourceEnabled) {
        this.ironsourceEnabled = ironsourceEnabled;
    }

    public boolean isAppodealEnabled() {
        return appodealEnabled;
    }

    public void setAppodealEnabled(boolean appodealEnabled) {
        this.appodealEnabled = appodealEnabled;
    }

    public boolean isStartappEnabled() {
        return startappEnabled;
    }

    public void setStartappEnabled(boolean startappEnabled) {
        this.startappEnabled = startappEnabled;
    }
}
