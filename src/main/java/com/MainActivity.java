/*
 * Drives the main screen through a startup chain: remote config, an optional redirect or
 * mandatory-update dialog, an optional privacy screen, a second config fetch, one network request
 * and an opening ad, then the home layout. Each step starts the next from an asynchronous
 * completion callback, so the order is fixed and a blocking dialog stops the chain. Parsed config
 * lives in public fields read through getters, and bm, web and drawerLayout are set only by
 * setupHome. Sections are switched by hiding the navigator and adding or removing tagged
 * fragments. Back presses go through an optional handler held by AppContext.
 */
package com;

import com.google.android.play.core.appupdate.AppUpdateInfo;

import app.bookmarks.BookmarksFragment;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryFragment;

import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.utils.MyCustomButtonSolid;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import free.xnxx.hot.video.downloader.R;

import core.Adapter;
import core.AppContext;
import core.UrlSaveTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import common.AdUtils;
import common.RemoteConfig;
import common.ExternalLinks;
import common.InputUtils;

import downloads.DownloadsFragment;

import listeners.AdResultListener;

import app.ads.AdManager;

import org.json.JSONArray;
import org.json.JSONObject;

import privacy.PrivacyFragment;

import remote.ConfigResult;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import video.browser.PageNavigator;
import video.browser.BrowserFragment;

/**
 * Serves as the listener for the address field's editor action, the go button and drawer item
 * clicks, each routed to the methods below.
 */
public class MainActivity extends AppCompatActivity implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Installed into AppContext through setBackHandler; onBackPressed calls it instead of the
     * default back behaviour whenever one is set, and showHome clears it.
     */
    public interface BackHandler {
        public void onBack();
    }

    public EditText web;
    public PageNavigator bm;
    public DrawerLayout drawerLayout;


    public BrowserFragment safAccessFragment;

    /**
     * Address handed in by the launching intent, either ACTION_VIEW data or the first ACTION_SEND
     * clip text; setupHome loads it once the navigator exists.
     */
    public Uri fileSharedFromApps;

    public Menu menu;
    /**
     * Read from remote key smEnabled, which defaults to 1, and forced to true when the second
     * fetch reports activation; while false, the home screen shows the site list and the YouTube
     * flags are read.
     */
    public boolean featuresEnabled = true;

    /**
     * Set from the second fetch's activation result and passed on to AdManager.applyRemoteConfig.
     */
    public boolean remoteActivated = true;

    /**
     * True when remote key appsPrivacy is 1; decides whether the privacy screen can interrupt
     * startup and is passed to RemoteConfig.fetch.
     */
    public boolean appsPrivacy = false;
    /**
     * After a good fetch this holds the en object, with the device-language object merged over it
     * when one exists.
     */
    public JSONObject msgs = new JSONObject();

    /**
     * Raw site list from remote key videoSites, and below it their url values in the same order; a
     * later fetch appends its urls to the existing list.
     */
    public JSONArray videoSites = new JSONArray();
    public List<String> videoSitesUrls = new ArrayList<>();
    public boolean videoSitesOnly = false;

    /**
     * Both YouTube flags are read only while featuresEnabled is false after the second fetch;
     * otherwise they keep their false start values.
     */
    public boolean youtubeEnabled = false;
    public boolean youtubeLoyalOnly = false;
    public JSONObject ytSelectors = new JSONObject();


    /**
     * Receives every permission result, so it must be set before any permission request, since
     * onRequestPermissionsResult calls it directly.
     */
    public ActivityCompat.OnRequestPermissionsResultCallback permissionCallback;


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 42 results, even with a null data intent, go to AdUtils; 1000 is the code
        // startUpdateFlow uses for the immediate update.
        if (requestCode == 42) {
            AdUtils.handleFileResult(this, data);
        } else if (requestCode == 1000) {
            //dialog mandatory, no skip
            if (resultCode != RESULT_OK) {
                // Recreating reruns onCreate, so the whole config check runs again and, while the
                // required version is still newer, the update dialog returns.
                recreate();
            }
        }
    }

    public boolean isFeatureEnabled() {
        return featuresEnabled;
    }


    public void setSafAccessFragment(BrowserFragment fragment) {
        this.safAccessFragment = fragment;
    }

    public void setPermissionCallback(ActivityCompat.OnRequestPermissionsResultCallback cb) {
        this.permissionCallback = cb;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every request code, not only the ones this activity asked for.
        permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing null to super.onCreate means no fragments are restored, so each start builds its
        // screens from scratch.
        savedInstanceState = null;
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Runs before any config work, so a notification link or dialog appears at once, outside
        // the startup chain.
        handleNotifications();

        // A zero minimum interval makes every fetchAndActivate go to the server instead of serving
        // cached values.
        AppContext.getInstance().getRemoteConfig().setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(0L).build());

        // Scoping the listener to this activity removes it if the activity stops before the fetch
        // completes.
        AppContext.getInstance().getRemoteConfig().fetchAndActivate().addOnCompleteListener(this, this::onRemoteConfigActivated);

    }

    // Kept in menu: item 1000 opens the ad inspector after five taps (AdManager.setupInspectorMenu).
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        menu.add(Menu.NONE, 1000, Menu.NONE, R.string.ad_inspector);
        return true;
    }

    /**
     * Subscribes to a topic named after the package on every call, then reacts only to intents
     * carrying the is-fcm extra.
     */
    public final void handleNotifications() {
        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());

        //do something on opening from notifications
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getString("is-fcm") != null) {

            String url = getIntent().getExtras().getString("url");
            String pkg = getIntent().getExtras().getString("pkg");
            String autoopen = getIntent().getExtras().getString("auto-open");
            // auto-open skips the dialog; when both are present, a url wins over a pkg.
            if (autoopen != null && url != null) {
                ExternalLinks.openUrl(this, url);
            } else if (autoopen != null && pkg != null) {
                ExternalLinks.openPlayStore(this, pkg);
            } else {
                // Text falls back from the device language to en: with language fr, fr_title
                // replaces en_title only if present. The dialog appears only when both title and
                // message end up non-null.
                String title = getIntent().getExtras().getString("en_title");
                String msg = getIntent().getExtras().getString("en_msg");
                if (getIntent().getExtras().getString(Locale.getDefault().getLanguage() + "_title") != null) {
                    title = getIntent().getExtras().getString(Locale.getDefault().getLanguage() + "_title");
                }
                if (getIntent().getExtras().getString(Locale.getDefault().getLanguage() + "_msg") != null) {
                    msg = getIntent().getExtras().getString(Locale.getDefault().getLanguage() + "_msg");
                }
                if (title != null && msg != null) {

                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle(title);
                    alert.setMessage(msg);
                    alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                        openNotificationLink(url, pkg, dialog, which);
                    });
                    alert.show();

                }
            }
        }
    }


    /**
     * Runs when fetchAndActivate completes and chooses, in this order, redirect, mandatory update
     * or the normal start.
     */
    private void onRemoteConfigActivated(Task<Boolean> task) {
        if (task.isSuccessful()) {
            // A missing key counts as 1, so features stay on; any other value, such as 0 or 2,
            // turns them off.
            featuresEnabled = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "smEnabled", 1L) == 1;
            try {
                // With language de and a de entry, de values are merged onto en by
                // AdUtils.mergeJson; otherwise en alone is kept. If parsing succeeds but en is
                // absent, the exception leaves msgs holding the whole parsed object.
                msgs = new JSONObject(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "messages", null));
                //override msgs
                if (msgs.has(Locale.getDefault().getLanguage())) {
                    msgs = AdUtils.mergeJson(msgs.getJSONObject("en"), msgs.getJSONObject(Locale.getDefault().getLanguage()));
                } else {
                    msgs = msgs.getJSONObject("en");
                }
            } catch (Exception e) {
            }


            // A redirect to another package shows a non-cancelable dialog and returns, so nothing
            // past this point runs and the home screen is never built.
            String redirectApp = RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "appRedirect", null);
            if (redirectApp != null && !redirectApp.equals(getPackageName())) {
                int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                final AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(R.string.redirect_app_title);
                // The message is formatted with the current year.
                alert.setMessage(getString(R.string.redirect_app_txt, currentYear));
                alert.setCancelable(false);
                alert.setPositiveButton(R.string.ok, (dialog, which) -> {
                    openAppRedirect(redirectApp, dialog, which);
                });
                alert.create().show();

                return;
            }


            // The null default means a missing key skips the update check entirely.
            Long requiredMinVersion = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "requiredVersion", null);
            // required version is newer than this build
            if (requiredMinVersion != null && 46L < requiredMinVersion) {

                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

                // The update check continues in showRequiredVersionDialog once the update info
                // arrives.
                appUpdateManager.getAppUpdateInfo().addOnCompleteListener(result -> showRequiredVersionDialog(requiredMinVersion, appUpdateManager, result));

            } else {
                showPrivacyOrFetchConfig();
            }

        } else {
            // Without fresh remote values the start goes on with the defaults
            showPrivacyOrFetchConfig();
        }
    }

    /**
     * Blocks startup only when an update is available and the immediate type is allowed; any other
     * outcome, including a failed query, goes on with showPrivacyOrFetchConfig.
     */
    private void showRequiredVersionDialog(Long minAppVersion, AppUpdateManager appUpdateManager, Task<AppUpdateInfo> result) {
        if (result.isSuccessful()) {
            if (result.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && result.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            ) {

                final AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle(R.string.required_min_version_title);
                alert.setMessage(getString(R.string.required_min_version_text, minAppVersion));
                alert.setCancelable(false);
                // The dialog cannot be dismissed, so the only way on is the update flow.
                alert.setPositiveButton(R.string.ok, (dialog, which) -> startUpdateFlow(appUpdateManager, result, dialog, which));
                alert.create().show();
                return;
            } else {
                showPrivacyOrFetchConfig();
            }
        } else {
            if (result.getException() != null)
                Log.e("APP_UPDATE", result.getException().getMessage());
            showPrivacyOrFetchConfig();
        }
    }

    /**
     * Reads appsPrivacy fresh from the activated config on each call. Without stored consent, the
     * privacy fragment takes the screen and fetchRemoteConfig is not called from here.
     */
    public void showPrivacyOrFetchConfig() {
        appsPrivacy = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "appsPrivacy", 0L) == 1;

        if (appsPrivacy && !AdUtils.hasPrivacyConsent(this)) {
            setContentView(R.layout.layout_main);
            // commitAllowingStateLoss lets this commit run from an asynchronous callback even
            // after the activity's state may have been saved.
            if (findViewById(R.id.fragmentContainer) != null)
                getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new PrivacyFragment(), "PrivacyFragment")
                        .commitAllowingStateLoss();
        } else
            fetchRemoteConfig();
    }

    /**
     * Builds the home UI on the UI thread; it needs the AdManager registered by setupMainLayout,
     * because setupBanners is called through AppContext first.
     */
    public final void setupHome() {
        setContentView(R.layout.home);
        AppContext.getInstance().getAdManager().setupBanners();

        TextView txtVersion = findViewById(R.id.menuAppVersion);
        txtVersion.setText("v-1.46");

        web = findViewById(R.id.web);
        web.setOnEditorActionListener(this);

        MyCustomButtonSolid go = findViewById(R.id.go);
        go.setOnClickListener(this);

        // Reuses a navigator fragment tagged BM if one is already attached, so repeated calls
        // don't add a second one.
        bm = (PageNavigator) getSupportFragmentManager().findFragmentByTag("BM");
        if (bm == null) {
            bm = new PageNavigator();
            getSupportFragmentManager().beginTransaction().add(bm, "BM").commitAllowingStateLoss();
        }


        Intent intent = getIntent();
        String action = intent.getAction();

        // ACTION_VIEW supplies a URI directly; ACTION_SEND supplies text, of which only the first
        // clip item is used and parsed as a URI.
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            fileSharedFromApps = data;
        } else if (Intent.ACTION_SEND.equals(action)) {
            if (intent.getClipData() != null && intent.getClipData().getItemCount() > 0
                    && intent.getClipData().getItemAt(0).getText() != null) {
                String url = intent.getClipData().getItemAt(0).getText().toString(); // url
                fileSharedFromApps = Uri.parse(url);
            }
        }

        this.drawerLayout = findViewById(R.id.drawer);

        ImageView menuButton = findViewById(R.id.acc12_menuButton);
        menuButton.setOnClickListener(this::onMenuButtonClicked);

        ListView menuItems = findViewById(R.id.acc12_menu);
        // This order is the contract for onItemClick: index 0 is home, on through 6 for privacy.
        String[] items = new String[]{
                getString(R.string.acc12_home)
                , getString(R.string.acc12_browser),
                getString(R.string.acc12_downloads)
                , getString(R.string.acc12_bookmarks),
                getString(R.string.acc12_history)
                , getString(R.string.acc12_rateus)
                , getString(R.string.acc12_privacy)
        };
        // getView recolours each row's text1 with the menuButton colour after the default row is
        // built.
        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(ContextCompat.getColor(MainActivity.this, R.color.menuButton));
                return view;
            }
        };
        menuItems.setAdapter(adapter);
        menuItems.setOnItemClickListener(this);


        Switch adBlock = findViewById(R.id.adBlockerSwitch);
        SharedPreferences sharedPref = getSharedPreferences("settings", MODE_PRIVATE);
        // The key comes from a string resource; a missing value counts as on.
        boolean isOn = sharedPref.getBoolean(getString(R.string.acc12_adBlockON), true); // Default to on
        adBlock.setChecked(isOn);
        adBlock.setOnCheckedChangeListener((buttonView, isChecked) -> {
            saveAdBlockSetting(sharedPref, buttonView, isChecked);
        });

        // The site grid gets its layout manager and adapter only when features are off.
        if (!featuresEnabled) {
            RecyclerView homeSitesList = findViewById(R.id.homeSites);
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
            layoutManager.setFlexDirection(FlexDirection.ROW);
            layoutManager.setJustifyContent(JustifyContent.CENTER);
            layoutManager.setAlignItems(AlignItems.CENTER);
            homeSitesList.setLayoutManager(layoutManager);

            homeSitesList.setAdapter(new Adapter(this));

        }


        // Loaded last, after the layout and the navigator exist.
        if (fileSharedFromApps != null) {
            bm.loadUrl(fileSharedFromApps.toString());
        }
    }

    /**
     * apply persists the new switch state asynchronously.
     */
    private void saveAdBlockSetting(SharedPreferences sharedPref, CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(getString(R.string.acc12_adBlockON), isChecked);
        editor.apply();
    }

    public final void performSearch() {

        new UrlSaveTask(web, this).execute();

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (getCurrentFocus() != null) {
            InputUtils.hideKeyboard(this, getCurrentFocus().getWindowToken());
            performSearch();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (getCurrentFocus() != null) {
            InputUtils.hideKeyboard(this, getCurrentFocus().getWindowToken());
            performSearch();
        }
    }

    /**
     * This and the other section methods use bm, which setupHome sets, so they must not run before
     * the home screen exists.
     */
    public void showBrowser() {
        bm.show();
        removeDownloadsFragment();
        removeBookmarksFragment();
        removeHistoryFragment();
    }

    /**
     * If a Bookmarks fragment already exists nothing more happens; otherwise the navigator is
     * hidden and the fragment added into R.id.main when that view is present.
     */
    public final void showBookmarks() {
        removeDownloadsFragment();
        removeHistoryFragment();
        Fragment fragmentBookmarks = getSupportFragmentManager().findFragmentByTag("Bookmarks");
        if (fragmentBookmarks == null) {
            bm.hide();
            if (findViewById(R.id.main) != null)
                getSupportFragmentManager().beginTransaction().add(R.id.main, new BookmarksFragment(), "Bookmarks").commitAllowingStateLoss();
        }
    }

    /**
     * Assumes both banner views exist in the current layout, unlike showBanners, which checks each
     * one.
     */
    public void hideBanners() {
        findViewById(R.id.bannerView).setVisibility(View.GONE);
        findViewById(R.id.appodealBannerView).setVisibility(View.GONE);
    }

    public void showBanners() {
        if (findViewById(R.id.bannerView) != null)
            findViewById(R.id.bannerView).setVisibility(View.VISIBLE);
        if (findViewById(R.id.appodealBannerView) != null)
            findViewById(R.id.appodealBannerView).setVisibility(View.VISIBLE);
    }

    /**
     * Same pattern as showBookmarks, with the History tag.
     */
    public final void showHistory() {
        removeDownloadsFragment();
        removeBookmarksFragment();
        Fragment frag = getSupportFragmentManager().findFragmentByTag("History");
        if (frag == null) {
            bm.hide();
            if (findViewById(R.id.main) != null)
                getSupportFragmentManager().beginTransaction().add(R.id.main, new HistoryFragment(), "History").commitAllowingStateLoss();
        }
    }

    /**
     * Same pattern as showBookmarks, with the Downloads tag.
     */
    public void showDownloads() {
        removeBookmarksFragment();
        removeHistoryFragment();

        Fragment fragView = getSupportFragmentManager().findFragmentByTag("Downloads");
        if (fragView == null) {
            bm.hide();
            if (findViewById(R.id.main) != null)
                getSupportFragmentManager().beginTransaction().add(R.id.main, new DownloadsFragment(), "Downloads").commitAllowingStateLoss();
        }
    }

    /**
     * Second config fetch through RemoteConfig with the privacy flag; its result continues in
     * onRemoteConfigFetched.
     */
    public void fetchRemoteConfig() {
        RemoteConfig.fetch(getApplicationContext(), appsPrivacy).addOnCompleteListener(task -> onRemoteConfigFetched(task));
    }

    private void onRemoteConfigFetched(Task<ConfigResult> task) {
        // An activated fetch turns features back on even when smEnabled had turned them off.
        remoteActivated = task.getResult().isActivated();

        if (remoteActivated) {
            featuresEnabled = true;
        }

        String msg = task.getResult().getMessage();

        // Example: with features off, ytEnabled 1 and ytDownloadOnlyLoyalUsers 0, youtubeEnabled
        // becomes true and youtubeLoyalOnly false.
        if (!featuresEnabled) {
            //only youtube enabled
            youtubeEnabled = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "ytEnabled", 0L) == 1;
        }
        if (!featuresEnabled) {
            //only youtube on loyal users
            youtubeLoyalOnly = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "ytDownloadOnlyLoyalUsers", 0L) == 1;
        }

        try {

            // If the third element lacks url, the exception is swallowed after videoSites already
            // holds the new array and two urls were added.
            JSONArray jsonVideoSites = new JSONArray(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "videoSites", null));
            videoSites = jsonVideoSites;
            for (int i = 0; i < jsonVideoSites.length(); i++) {
                JSONObject site = jsonVideoSites.getJSONObject(i);
                videoSitesUrls.add(site.getString("url"));
            }
        } catch (Exception ignored) {
        }

        try {
            // A missing or unparsable value leaves the previous ytSelectors in place.
            ytSelectors = new JSONObject(RemoteConfig.getString(AppContext.getInstance().getRemoteConfig(), "ytSelectors", null));
        } catch (Exception ignored) {
        }

        videoSitesOnly = RemoteConfig.getLong(AppContext.getInstance().getRemoteConfig(), "videoSitesOnly", 0L) == 1;


        // The request built by AdUtils yields only a flag: any 2xx response enables gdc and
        // anything else disables it, while a network failure ends startup with the no-internet
        // dialog.
        FirebasePerfOkHttpClient.enqueue(AdUtils.createRequestCall(this), new Callback() {


            @Override
            public void onResponse(Call call, Response response) {

                boolean gdcEnabled = response.isSuccessful();
                // Only the status is needed, so the body is closed at once to release the
                // connection.
                response.close();
                // OkHttp calls back on a background thread, so layout work moves to the UI thread.
                runOnUiThread(() -> {
                    setupMainLayout(gdcEnabled, msg);

                });
            }

            private void setupMainLayout(boolean gdcEnabled, String msg) {
                // A new AdManager is made and registered in AppContext on each run, before
                // anything reads it through getAdManager.
                setContentView(R.layout.layout_main);
                AdManager adManager = new AdManager();

                AppContext.getInstance().setAdManager(adManager);

                adManager.applyRemoteConfig(remoteActivated, gdcEnabled, msg);
                adManager.reloadAds(true, false);
                AdResultListener listener = null;
                // With ads on, finishSetup runs on one of three paths: the open ad fails, it
                // closes, or it is clicked. With ads off it runs at once and showOnOpenAd gets
                // null.
                if (adManager.isAdsEnabled())
                    listener = new AdResultListener() {
                        @Override
                        public void onFailed() {
                            finishSetup();
                            adManager.addListener(null);
                        }

                        @Override
                        public void onShown() {
                            // Once the open ad shows, another is loaded and the listener is
                            // swapped for one that waits for a close or a click.
                            adManager.reloadAds(true, false);//load another
                            adManager.addListener(new AdResultListener() {
                                @Override
                                public void onClosed() {
                                    finishSetup();
                                    adManager.addListener(null);

                                }

                                @Override
                                public void onClicked() {
                                    // A click builds home at once and leaves a listener that only
                                    // clears itself when the ad later closes, so finishSetup is
                                    // not repeated.
                                    adManager.addListener(new AdResultListener() {
                                        @Override
                                        public void onClosed() {
                                            adManager.addListener(null);
                                        }
                                    });
                                    finishSetup();
                                }
                            });

                        }
                    };
                else
                    finishSetup();
                adManager.showOnOpenAd(listener);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Startup goes no further than this dialog.
                notifyNoInternet();
            }
        });
    }

    private void showNoInternetDialog() {
        // Any exception from building or showing the dialog is swallowed.
        try {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Error");
            alert.setMessage("No internet connection please try again later.");
            alert.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Goes through setupHomeOnUiThread, which posts to the UI thread whatever thread the ad
     * callback came on.
     */
    private void finishSetup() {
        setupHomeOnUiThread();
    }

    @Override
    public void onBackPressed() {
        try {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("updateSourcePage");
            if (frag != null) {
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
            } else {

                if (drawerLayout != null && drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    if (AppContext.getInstance() != null &&
                            AppContext.getInstance().getBackHandler() != null)
                        AppContext.getInstance().getBackHandler().onBack();
                    else {
                        super.onBackPressed();
                    }
                }
            }
        } catch (Exception ex) {
        }

    }

    @Override
    public void onStart() {
        try {
            super.onStart();
        } catch (Exception ignored) {
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //handle selection on drawer
        drawerLayout.closeDrawers(); // Close the drawer after selection

        // Handle selection logic based on position (or any identifier)
        switch (position) {
            case 0:

                showHome();
                break;
            case 1:

                showBrowser();
                break;
            case 2:

                showDownloads();
                break;
            case 3:

                showBookmarks();
                break;
            case 4:

                showHistory();
                break;
            case 5:

                openRateApp();
                break;
            case 6:

                openPrivacyPolicy();
                break;
            default: // Should not happen, but for safety

                break;
        }
    }

    /**
     * Opens the address from AdUtils in whatever app handles ACTION_VIEW; with no handler,
     * startActivity throws ActivityNotFoundException.
     */
    public final void openPrivacyPolicy() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(AdUtils.getPrivacyPolicyUrl(this)));
        startActivity(intent);
    }

    /**
     * Hiding the navigator and removing the three fragments reveals the home layout beneath;
     * clearing the back handler lets back fall through to the default.
     */
    public final void showHome() {
        bm.hide();
        removeDownloadsFragment();
        removeBookmarksFragment();
        removeHistoryFragment();
        setBackHandler(null);
    }

    /**
     * This and the other two remove methods do nothing when their tag is absent, so they can be
     * called in any state.
     */
    public final void removeBookmarksFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("Bookmarks");
        if (frag != null)
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
    }


    public final void removeDownloadsFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("Downloads");
        if (frag != null)
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
    }

    public final void removeHistoryFragment() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("History");
        if (frag != null)
            getSupportFragmentManager().beginTransaction().remove(frag).commit();
    }

    /**
     * drawerLayout is set in setupHome, so the button works only after it.
     */
    private void onMenuButtonClicked(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    private void notifyNoInternet() {
        postNoInternetDialog();
    }

    public PageNavigator getPageNavigator() {
        return bm;
    }

    /**
     * The handler lives in AppContext, where onBackPressed reads it.
     */
    public void setBackHandler(BackHandler backHandler) {
        AppContext.getInstance().setBackHandler(backHandler);
    }

    /**
     * Returns the live object; a later fetch assigns a new one, so earlier callers keep the old
     * messages.
     */
    public JSONObject getMessages() {
        return msgs;
    }

    public BrowserFragment getSafAccessFragment() {
        return safAccessFragment;
    }


    public boolean isVideoSitesOnly() {
        return videoSitesOnly;
    }

    public boolean isYoutubeEnabled() {
        return youtubeEnabled;
    }

    public boolean isYoutubeLoyalOnly() {
        return youtubeLoyalOnly;
    }

    public JSONObject getYtSelectors() {
        return ytSelectors;
    }

    /**
     * Opens the store page for the package named by appRedirect.
     */
    private void openAppRedirect(String redirectApp, DialogInterface dialog, int which) {
        ExternalLinks.openPlayStore(this, redirectApp);
    }

    /**
     * Posts to the UI thread because its caller runs on OkHttp's background thread.
     */
    public final void postNoInternetDialog() {
        runOnUiThread(() -> {
            showNoInternetDialog();
        });
    }

    /**
     * Both the ad reload through the registered AdManager and the home build run on the UI thread,
     * in that order.
     */
    public final void setupHomeOnUiThread() {
        runOnUiThread(() -> {
            AppContext.getInstance().getAdManager().reloadAds(true, false);
            setupHome();
        });
    }

    public final void openRateApp() {
        ExternalLinks.rateApp(this);
    }

    /**
     * A url wins over a pkg; with neither, OK just closes the dialog.
     */
    private void openNotificationLink(String url, String pkg, DialogInterface dialog, int which) {
        if (url != null) {
            ExternalLinks.openUrl(this, url);
        } else if (pkg != null) {
            ExternalLinks.openPlayStore(this, pkg);
        }
    }

    public List<String> getVideoSitesUrls() {
        return videoSitesUrls;
    }

    public JSONArray getVideoSites() {
        return videoSites;
    }

    /**
     * Request code 1000 ties the outcome to onActivityResult, which recreates the activity when
     * the update is not completed.
     */
    private void startUpdateFlow(AppUpdateManager appUpdateManager, Task<AppUpdateInfo> result, DialogInterface dialog, int which) {
        try {
            appUpdateManager.startUpdateFlowForResult(result.getResult(), AppUpdateType.IMMEDIATE, this, 1000);
        } catch (IntentSender.SendIntentException e) {
            // fall back to the store page
            Log.e("APP_UPDATE", e.getMessage());
            ExternalLinks.openPlayStore(this, getPackageName());
        }
    }
}
