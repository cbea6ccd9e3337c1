/*
 * Hosts one in-app browser tab: a retained fragment that wraps a touch-tracking web view, blocks
 * ad-like requests, records history and feeds each loaded resource to background tasks that
 * collect videos into a found-videos list. A chain of dialogs and ads gates queueing:
 * queueSelectedVideos, or a YouTube page start in loyal-only mode, calls checkPromotions, whose
 * dialogs lead to an interstitial, a cross-promoted store page or straight to finishProcessing.
 * Interstitial results come back through the listener built in registerNetworkListener, whose
 * onClosed reads the busy, pending and whitelistEnabled flags to pick the next step. Finishing
 * checks folder access on Android 10 and later, shows a finished dialog and may then ask for a
 * rating, whose answer decides whether the tab closes. Remote-config flags read in onViewCreated
 * switch each step on or off.
 */
package video.browser

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.documentfile.provider.DocumentFile
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView

import com.MainActivity
import com.browser.Acc12BrowserTouchableWebView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo

import free.xnxx.hot.video.downloader.R

import core.AppContext
import base.BaseFragment
import core.UrlSaveTask

import common.AdUtils
import common.ExternalLinks
import common.InputUtils
import common.RemoteConfig

import app.ads.AdManager
import app.bookmarks.AddBookmarkDialog
import app.bookmarks.BookmarkPreview
import app.history.HistoryStore
import app.history.PageItem

import app.rating.RatingDialogCallbacks
import app.ratingdialog.RatingDialog
import listeners.AdResultListener

import java.util.Arrays

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSocketFactory

/**
 * Acts as its own click, long-click, back and rating-dialog listener, so onClick, onLongClick,
 * onBack and the onRating callbacks all run on this one instance.
 */
class BrowserFragment : BaseFragment(), View.OnClickListener, MainActivity.BackHandler,
    View.OnLongClickListener, RatingDialogCallbacks {
    /**
     * Root layout, kept across onCreateView calls and rebuilt only when it is absent or the
     * orientation differs from lastOrientation.
     */
    private var rootView: View? = null
    /**
     * Current page address: read from the url argument in onCreate, then overwritten on each page
     * start so the URL box can be refilled when the view is recreated.
     */
    private var url: String? = null
    private var videosFoundCount: TextView? = null
    private var videosFoundHud: View? = null
    private var findingVideosProgress: ProgressBar? = null
    private var loadingProgress: ProgressBar? = null
    private var foundVideosWindow: View? = null
    private var windowCount: TextView? = null
    /**
     * Web view kept for the fragment's whole life; onCreateView moves this same instance into each
     * new layout so the page and its back history survive rotation.
     */
    private var webView: Acc12BrowserTouchableWebView? = null
    private var queueButton: TextView? = null
    private var deleteButton: TextView? = null
    private var closeButton: TextView? = null
    /**
     * Default HTTPS socket factory captured when the fragment is created.
     */
    private var sslSocketFactory: SSLSocketFactory? = null

    /**
     * Incentive mode for checkPromotions; set from remote config in onViewCreated and also forced
     * true whenever the ready ad network is enabled.
     */
    private var incentiveEnabled = false
    /**
     * Guards the one-time web view setup in onViewCreated; once true, later view creations only
     * restore the URL text.
     */
    private var pageLoaded = false
    /**
     * Set when a rewarded ad pays out and cleared at the end of every onClosed.
     */
    private var pending = false
    /**
     * True only between a first View List tap and the close of its interstitial, so onClosed opens
     * the found-videos window instead of continuing the processing flow.
     */
    private var busy = false
    /**
     * Result of the last isNetworkEnabled check; in onClosed it makes an unrewarded close ask the
     * promotions question again.
     */
    private var whitelistEnabled = false
    private var crossPromoEnabled = false
    /**
     * Limits the View List interstitial to the first tap in this fragment's life.
     */
    private var crossPromoShown = false
    private var crossPromoPackage: String? = null
    private var crossPromoNetworkRule: String? = null
    /**
     * Decides whether showLastStepDialog asks again after the store page opens or simply finishes.
     */
    private var forceCrossPromo = false
    private var forceRating = false
    private var rateIncentive = false
    private var promoEnabled = false
    private var promoKey: String? = null
    /**
     * Orientation of the last built layout; it starts at 0, which differs from the portrait and
     * landscape values, so the first onCreateView also counts as an orientation change.
     */
    private var lastOrientation = 0
    /**
     * True while the current page started on a youtube.com host in loyal-only mode; it picks the
     * loyal-user finished text and skips the folder check in onProcessFinished.
     */
    private var youtubeLoaded = false

    // Controller of the found-videos list
    private var videoListController: VideoListController? = null
    /**
     * Set to QUEUE by queueSelectedVideos when at least one video is selected.
     */
    private var pendingAction: QueueAction? = null

    enum class QueueAction { QUEUE }

    /**
     * Requires a url argument; the !! throws if the fragment was created without arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        url = args!!.getString("url")
        sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory()
        // Keeps this instance across configuration changes, so webView and the flags persist and
        // onDestroy runs only when the tab really goes away.
        setRetainInstance(true)
    }

    /**
     * Returns the existing root view unchanged unless a rebuild is needed; any exception during a
     * rebuild is swallowed and whatever rootView holds at that point is returned.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        try {
            if (rootView == null || resources.configuration.orientation != lastOrientation) {
                // Carries the old root's visibility over, so a hidden tab stays hidden after
                // rotation.
                var oldVisibility = View.VISIBLE
                if (rootView != null) {
                    oldVisibility = rootView!!.visibility
                }
                rootView = inflater.inflate(R.layout.acc12_browser, container, false)
                rootView!!.visibility = oldVisibility
                // The first build keeps the web view from the layout; later builds swap the
                // layout's fresh web view out for the retained one.
                if (webView == null) {
                    webView = rootView!!.findViewById(R.id.acc12_page)
                } else {
                    // Reuse the retained web view inside the newly inflated layout
                    val v = rootView!!.findViewById<View>(R.id.acc12_page)
                    (rootView as ViewGroup?)!!.removeView(v)
                    (webView!!.parent as ViewGroup).removeView(webView)
                    (rootView as ViewGroup?)!!.addView(webView)
                    (rootView as ViewGroup?)!!.bringChildToFront(rootView!!.findViewById(R.id.acc12_videosFoundHUD))
                    (rootView as ViewGroup?)!!.bringChildToFront(rootView!!.findViewById(R.id.acc12_foundVideosWindow))
                }
                // Child views are looked up again on every rebuild because the old references
                // point into the discarded layout.
                loadingProgress = rootView!!.findViewById(R.id.acc12_loadingPageProgress)
                loadingProgress?.visibility = View.GONE
                initMenuAndCloseButtons()
                initNavigationButtons()
                initVideosFoundHud()
                initFoundVideosWindow()
                // Posted, so the count is written after the current layout work ends.
                postVideosFoundUpdate()
                val viewList = rootView!!.findViewById<Button>(R.id.acc12_btnViewList)
                viewList?.setOnClickListener { v: View -> onViewListClick(v) }
                val videosFoundNum = rootView!!.findViewById<View>(R.id.acc12_videosFoundNum)
                videosFoundNum?.setOnClickListener { v: View -> onVideosFoundClick(viewList, v) }
                // The help dialog appears once, with its shown state tracked by AdUtils.
                if (!AdUtils.isHelpShown(myActivity)) {
                    showHelpDialog()
                    AdUtils.markHelpShown(myActivity)
                }
                val helpButton = rootView!!.findViewById<TextView>(R.id.acc12_btnHelp)
                helpButton?.setOnClickListener { v: View -> onHelpClick(v) }
                // Still true here whenever the rebuild was caused by rotation, since
                // lastOrientation is only updated below; banners are hidden and the new
                // orientation is recorded.
                if (resources.configuration.orientation != lastOrientation) {
                    if (myActivity != null) {
                        myActivity.hideBanners()
                    }
                    lastOrientation = resources.configuration.orientation
                }
            }
        } catch (e: Exception) {
        }
        return rootView
    }

    /**
     * The menu button opens the activity's drawer from the start edge; the close button removes
     * this tab through the page navigator.
     */
    private fun initMenuAndCloseButtons() {
        val drawer = myActivity.findViewById<DrawerLayout>(R.id.drawer)
        val menu = rootView!!.findViewById<ImageView>(R.id.acc12_menuButton)
        menu.setOnClickListener { v -> drawer.openDrawer(Gravity.START) }
        val closeWindow = rootView!!.findViewById<View>(R.id.acc12_closeWindow)
        closeWindow.setOnClickListener { v ->
            myActivity.getPageNavigator().removeBrowser(this@BrowserFragment)
        }
    }

    /**
     * Back and forward act only when the web view has history in that direction; the window count
     * label opens the window list popup and the plus button asks for a new address.
     */
    private fun initNavigationButtons() {
        val prevButton = rootView!!.findViewById<TextView>(R.id.acc12_prevButton)
        prevButton.setOnClickListener { v -> onPrevClick(v) }
        val nextButton = rootView!!.findViewById<TextView>(R.id.acc12_nextButton)
        nextButton.setOnClickListener { v -> onNextClick(v) }
        val bookmarkButton = rootView!!.findViewById<View>(R.id.acc12_bookmarkButton)
        bookmarkButton.setOnClickListener { v -> onBookmarkClick(v) }
        val reloadButton = rootView!!.findViewById<View>(R.id.acc12_reloadButton)
        reloadButton.setOnClickListener { v -> onReloadClick(v) }
        windowCount = rootView!!.findViewById(R.id.acc12_numWindows)
        windowCount?.setOnClickListener { v -> onWindowsCountClick(v) }
        val plusButton = rootView!!.findViewById<TextView>(R.id.acc12_plusWindow)
        plusButton.setOnClickListener { v -> onPlusWindowClick(v) }
    }

    /**
     * The HUD routes its clicks to onClick; its spinner starts hidden and is shown by
     * onLoadResource for YouTube watch URLs.
     */
    private fun initVideosFoundHud() {
        videosFoundHud = rootView!!.findViewById(R.id.acc12_videosFoundHUD)
        videosFoundHud?.setOnClickListener(this)
        findingVideosProgress = videosFoundHud?.findViewById(R.id.acc12_findingVideosInProgress)
        findingVideosProgress?.visibility = View.GONE
        videosFoundCount = videosFoundHud?.findViewById(R.id.acc12_videosFoundNum)
    }

    /**
     * Chooses between two last-step dialogs. When neither incentive mode nor cross promotion
     * applies, the plain dialog leads through onLastStepAccepted to an interstitial or straight to
     * finishing; otherwise the incentive dialog leads through onIncentiveDialogAccepted to the
     * store page or an interstitial. Neither dialog can be dismissed with Back.
     */
    private fun checkPromotions(ignoreOff: Boolean) {
        val network = AppContext.instance.adManager.getReadyNetwork()
        whitelistEnabled = AppContext.instance
            .adManager.isNetworkEnabled(network)
        // An enabled ready network turns incentive mode on, but a disabled one never turns it back
        // off.
        if (whitelistEnabled) {
            incentiveEnabled = true
        }
        // Decided from the resolved cross-promo package, the network rule from remote config and
        // the ready network.
        val crossPromoExecuted: Boolean =
            AdManager.isPriorityAllowed(crossPromoPackage, crossPromoNetworkRule, network)
        if (!incentiveEnabled && !crossPromoExecuted) {
            val dialog = AlertDialog.Builder(myActivity)
            dialog.setTitle(myActivity.messages.optString("process_laststep_dialog_title"))
            dialog.setMessage(R.string.process_laststep_dialog_text_safe)
            dialog.setCancelable(false)
            dialog.setPositiveButton(R.string.ok) { dialog1, id ->
                onLastStepAccepted(dialog1, id)
            }
            dialog.create().show()
        } else {
            val dialog = AlertDialog.Builder(myActivity)
            dialog.setTitle(myActivity.messages.optString("process_laststep_dialog_title"))
            dialog.setMessage(myActivity.messages.optString("process_laststep_dialog_text"))
            dialog.setCancelable(false)
            dialog.setPositiveButton(R.string.ok) { dialog1, id ->
                onIncentiveDialogAccepted(crossPromoExecuted, dialog1, id)
            }
            // The Cancel button, added when onClosed re-asks, only closes the dialog and ends the
            // flow with no further step.
            if (ignoreOff) {
                dialog.setNegativeButton(R.string.cancel) { dialog1, id -> }
            }
            dialog.create().show()
        }
    }

    /**
     * Reattaches the existing controller to the new list view so the found videos and their
     * selection survive a rebuild; the controller is created only once.
     */
    private fun initFoundVideosWindow() {
        val old = foundVideosWindow
        foundVideosWindow = rootView!!.findViewById(R.id.acc12_foundVideosWindow)
        if (videoListController != null) {
            videoListController!!.attach(
                foundVideosWindow!!.findViewById<RecyclerView>(R.id.acc12_videoList)
            )
        } else {
            videoListController = VideoListPresenter(
                this,
                myActivity,
                foundVideosWindow!!.findViewById<RecyclerView>(R.id.acc12_videoList)
            )
        }
        // The new window copies the old one's visibility; on the first build it starts hidden.
        if (old != null) {
            when (old.visibility) {
                View.VISIBLE -> foundVideosWindow?.visibility = View.VISIBLE
                View.INVISIBLE -> foundVideosWindow?.visibility = View.INVISIBLE
                View.GONE -> foundVideosWindow?.visibility = View.GONE
            }
        } else {
            foundVideosWindow?.visibility = View.GONE
        }
        queueButton = foundVideosWindow?.findViewById(R.id.acc12_foundVideosQueue)
        deleteButton = foundVideosWindow?.findViewById(R.id.acc12_foundVideosDelete)
        closeButton = foundVideosWindow?.findViewById(R.id.acc12_foundVideosClose)
        queueButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
    }

    /**
     * Web view setup and the first load run once per fragment; the remote-config reads below run
     * on every view creation, so the flags follow the latest fetched values.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (!pageLoaded) {
            val webSettings = webView!!.getSettings()
            webSettings.setJavaScriptEnabled(true)
            webSettings.setDomStorageEnabled(true)
            webSettings.setAllowUniversalAccessFromFileURLs(false)
            webSettings.setAllowFileAccessFromFileURLs(false)
            // Lets page scripts open windows without a user gesture.
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
            webView!!.setWebViewClient(object : WebViewClient() {
                // Runs for every resource the page loads, not just the main document, so
                // PageInfoTask may start many times per page.
                override fun onLoadResource(view: WebView, url: String) {
                    // YouTube watch URLs go to YoutubeUrlTask only if YouTube is enabled and not
                    // limited to loyal users; the list is refreshed either way.
                    if (url.contains("youtube.com/watch")) {
                        videoListController!!.refresh()
                        if (myActivity.isYoutubeEnabled && !myActivity.isYoutubeLoyalOnly) {
                            findingVideosProgress!!.visibility = View.VISIBLE
                            YoutubeUrlTask(
                                this@BrowserFragment,
                                view,
                                myActivity
                            ).execute(url)
                        }
                    } else {
                        val titleUrl = view.url
                        val pageTitle = view.title
                        // titleUrl and pageTitle may still be null early in a page load.
                        if (activity != null) {
                            // Started only while the fragment is attached, since the task is
                            // handed myActivity.
                            PageInfoTask(
                                url,
                                this@BrowserFragment,
                                myActivity,
                                titleUrl,
                                pageTitle
                            ).start()
                        }
                    }
                }

                // The checks run in order: video-site whitelist, YouTube ban, then loyal-only
                // handling; only the last branch shows the loading bar.
                override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                    // Posting the URL box update to the main looper defers it to a later
                    // main-thread turn.
                    val mainHandler = Handler(Looper.getMainLooper())
                    mainHandler.post {
                        val urlBox = rootView!!.findViewById<TextView>(R.id.acc12_urlBox)
                        urlBox.text = url
                        this@BrowserFragment.url = url
                    }
                    // google.com hosts are exempt from the whitelist, so a search page still loads
                    // in video-sites-only mode.
                    if (!"google.com".equals(AdUtils.hostOf(url)) &&
                        myActivity.isVideoSitesOnly &&
                        !AdUtils.urlAllowed(myActivity.videoSitesUrls, url)
                    ) {
                        val dialog = AlertDialog.Builder(myActivity)
                        dialog.setTitle("Error")
                        dialog.setMessage(R.string.browser_whitelist_notallowed)
                        dialog.setCancelable(false)
                        dialog.setPositiveButton(R.string.ok) { dialog1, id ->
                            try {
                                myActivity.getPageNavigator().removeBrowser(this@BrowserFragment)
                            } catch (e: Exception) {
                            }
                        }
                        dialog.show()
                        view.stopLoading()
                        super.onPageStarted(view, "google.com", favicon)
                    }
                    // With YouTube disabled, any host containing youtube.com shows an error whose
                    // OK closes the tab, and the method returns early.
                    if (!myActivity.isYoutubeEnabled) {
                        if (Uri.parse(url).host != null) {
                            val host = Uri.parse(url).host
                            if (host!!.contains("youtube.com")) {
                                val dialog = AlertDialog.Builder(myActivity)
                                dialog.setTitle("Error")
                                dialog.setMessage(R.string.browser_yt_notallowerd)
                                dialog.setCancelable(false)
                                dialog.setPositiveButton(R.string.ok) { dialog1, id ->
                                    try {
                                        myActivity.getPageNavigator().removeBrowser(this@BrowserFragment)
                                    } catch (e: Exception) {
                                    }
                                }
                                dialog.show()
                                super.onPageStarted(view, "google.com", favicon)
                                return
                            }
                        }
                    }
                    // In loyal-only mode a youtube.com page sets youtubeLoaded and starts the
                    // promotion flow via refreshVideos without showing the loading bar; any other
                    // host loads normally.
                    if (myActivity.isYoutubeLoyalOnly && Uri.parse(url).host != null) {
                        val host = Uri.parse(url).host
                        if (host!!.contains("youtube.com")) {
                            youtubeLoaded = true
                            refreshVideos()
                        } else {
                            youtubeLoaded = false
                            loadingProgress!!.visibility = View.VISIBLE
                            super.onPageStarted(view, url, favicon)
                        }
                    } else {
                        youtubeLoaded = false
                        loadingProgress!!.visibility = View.VISIBLE
                        super.onPageStarted(view, url, favicon)
                    }
                }

                // On API 21 and up with a page navigator present, blocking is decided here;
                // returning null lets the web view fetch the resource itself.
                override fun shouldInterceptRequest(
                    view: WebView,
                    request: WebResourceRequest
                ): WebResourceResponse? {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && myActivity != null &&
                        myActivity.pageNavigator != null
                    ) {
                        // Ad blocking counts as on when the setting has never been written.
                        if (AppContext.instance
                            .getSharedPreferences("settings", Context.MODE_PRIVATE)
                            .getBoolean(getString(R.string.acc12_adBlockON), true)
                        ) {
                            // The substring test is only a cheap filter: a URL such as
                            // /video/download.mp4 contains ad and passes it, and isAdUrl makes the
                            // final call.
                            if (request.url.toString().contains("ad") || request.url.toString()
                                    .contains("banner") ||
                                request.url.toString().contains("pop")
                            ) {
                                if (myActivity
                                        .pageNavigator.isAdUrl(request.url.toString())
                                ) {
                                    // An empty response with null mime type, encoding and body is
                                    // served in place of the blocked resource.
                                    return WebResourceResponse(null, null, null)
                                }
                            }
                        }
                        return null
                    }
                    // Below API 21, or when the activity or page navigator is missing, the
                    // string-URL variant decides instead.
                    return shouldInterceptRequest(view, request.url.toString())
                }

                // Blocks ad-like URLs that the browser manager flags as ads
                override fun shouldInterceptRequest(
                    view: WebView,
                    url: String
                ): WebResourceResponse? {
                    // Applies the same filter as the request variant, reading the settings through
                    // myActivity; when the fragment is detached it falls back to the default
                    // behaviour.
                    if (activity != null) {
                        if (myActivity != null) {
                            if (myActivity.pageNavigator != null) {
                                if (myActivity
                                    .getSharedPreferences("settings", Context.MODE_PRIVATE)
                                    .getBoolean(getString(R.string.acc12_adBlockON), true)
                                ) {
                                    if (url.contains("ad") || url.contains("banner") || url.contains(
                                            "pop"
                                        )
                                    ) {
                                        if (myActivity
                                                .pageNavigator.isAdUrl(url)
                                        ) {
                                            return WebResourceResponse(null, null, null)
                                        }
                                    }
                                }
                                return super.shouldInterceptRequest(view, url)
                            }
                        }
                    }
                    return super.shouldInterceptRequest(view, url)
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest
                ): Boolean {
                    return super.shouldOverrideUrlLoading(view, request)
                }

                // Hides the loading bar that onPageStarted showed.
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    loadingProgress!!.visibility = View.GONE
                }
            })
            webView!!.setWebChromeClient(object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    // Progress runs from 0 to 100 and is written straight into the bar.
                    loadingProgress!!.progress = newProgress
                }

                // Supplies a blank 50 by 50 bitmap as the poster for video elements instead of the
                // default.
                override fun getDefaultVideoPoster(): Bitmap? {
                    return Bitmap.createBitmap(
                        50,
                        50,
                        Bitmap.Config.ARGB_8888
                    )
                }

                // Each received title adds a history entry, so one page can add more than one
                // entry if its title changes.
                override fun onReceivedTitle(view: WebView, title: String) {
                    super.onReceivedTitle(view, title)
                    val item = PageItem()
                    item.title = title
                    item.url = view.url
                    HistoryStore(activity).add(item)
                }
            })
            webView!!.setOnLongClickListener(this)
            // The first load uses the url argument; the !! requires it to be present.
            webView!!.loadUrl(url!!)
            pageLoaded = true
        } else {
            // The retained web view already shows the page, so only the new URL box needs the
            // saved address.
            view.findViewById<TextView>(R.id.acc12_urlBox).text = this.url
        }
        // Prepares ads and their close callback on every view creation.
        registerNetworkListener()
        val incentiveEnabled = RemoteConfig.getLong(
            AppContext.instance.remoteConfig, "incEnabled", 0L
        )
        // Only an exact value of 1 counts as on; 0, 2 or a missing value all count as off.
        // incEnabled defaults to 0, so incentive mode starts off.
        this.incentiveEnabled = incentiveEnabled != null && incentiveEnabled == 1L
        // ctLower defaults to 1, so the View List interstitial is on unless remote config says
        // otherwise.
        val crossPromoEnabled = RemoteConfig.getLong(
            AppContext.instance.remoteConfig, "ctLower", 1L
        )
        this.crossPromoEnabled = crossPromoEnabled != null && crossPromoEnabled == 1L
        crossPromoPackage = RemoteConfig.getString(
            AppContext.instance.remoteConfig,
            "crossPromotion",
            null
        )
        // The raw package name from remote config is passed through resolvePackage with the
        // package manager before use.
        crossPromoPackage = AdUtils.resolvePackage(
            crossPromoPackage,
            myActivity.packageManager
        )
        // forceCross also defaults to 1.
        val forceCrossPromo = RemoteConfig.getLong(
            AppContext.instance.remoteConfig, "forceCross", 1L
        )
        this.forceCrossPromo = forceCrossPromo != null && forceCrossPromo == 1L
        crossPromoNetworkRule = RemoteConfig.getString(
            AppContext.instance.remoteConfig, "crossPromoOnlyAfterNetwork", null
        )
        val forceRating = RemoteConfig.getLong(
            AppContext.instance.remoteConfig, "forceRT", 0L
        )
        this.forceRating = forceRating != null && forceRating == 1L
        val rateIncentive = RemoteConfig.getLong(
            AppContext.instance.remoteConfig, "rateInc", 0L
        )
        this.rateIncentive = rateIncentive != null && rateIncentive == 1L
        val promoEnabled = RemoteConfig.getLong(
            AppContext.instance.remoteConfig, "promoEnabled", 0L
        )
        this.promoEnabled = promoEnabled != null && promoEnabled == 1L
        promoKey = RemoteConfig.getString(
            AppContext.instance.remoteConfig, "promoKey", ""
        )


        // When isFeatureEnabled is set, incentive mode, forced rating, the rating incentive and
        // the promo are switched off and the cross-promo package is cleared, overriding every
        // value just read.
        if (myActivity.isFeatureEnabled) {
            this.incentiveEnabled = false
            this.forceRating = false
            this.rateIncentive = false
            this.promoEnabled = false
            crossPromoPackage = null
        }
    }

    /**
     * Only long presses on a link with a known target open the popup, whose single item opens that
     * link in a new window. Returning true for every long press keeps the web view's own
     * long-press handling from running.
     */
    override fun onLongClick(v: View): Boolean {
        val result = webView!!.hitTestResult
        if (result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
            if (result.extra != null) {
                // Invisible anchor at the touch point for the popup menu
                val viewCoord = View(activity)
                viewCoord.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // A 10x10 view is placed at the last touch coordinates and serves as the anchor
                // for the popup. It is removed when the popup closes.
                if (rootView != null) {
                    (rootView as ViewGroup?)!!.addView(viewCoord)
                }
                viewCoord.layoutParams.height = 10
                viewCoord.layoutParams.width = 10
                viewCoord.x = webView!!.clickX.toFloat()
                viewCoord.y = webView!!.clickY.toFloat()
                val popup = PopupMenu(activity, viewCoord)
                popup.menu.add("Open in new window")
                popup.setOnMenuItemClickListener { item: MenuItem ->
                    myActivity.getPageNavigator().openUrlInNewWindow(result.extra)
                    true
                }
                // Removing the anchor on dismiss keeps repeated long presses from piling up views
                // in the root.
                popup.setOnDismissListener { (rootView as ViewGroup?)?.removeView(viewCoord) }
                popup.show()
            }
        }
        return true
    }

    /**
     * Queue goes through the selection check and promotions, delete removes the selected videos
     * and refreshes the count, and close hides the window; clicks from the HUD itself do nothing
     * here.
     */
    override fun onClick(v: View) {
        if (v != videosFoundHud) {
            if (v == queueButton) {
                queueSelectedVideos()
            } else if (v == deleteButton) {
                videoListController!!.deleteSelected()
                postVideosFoundUpdate()
            } else if (v == closeButton) {
                foundVideosWindow!!.visibility = View.GONE
            }
        }
    }

    // Shows an interstitial once before opening the found-videos window.
    private fun onViewListClick(v: View) {
        if (myActivity.isFeatureEnabled) {
            val dialog = AlertDialog.Builder(myActivity)
            dialog.setTitle("Error")
            dialog.setMessage("We are doing maintenance tasks, please try again later.")
            dialog.setCancelable(false)
            dialog.setPositiveButton(R.string.ok, null)
            dialog.show()
        } else {
            // The interstitial is tried only on the first tap. If it fails to show, the window
            // opens at once. Otherwise onClosed opens it, because busy is set.
            if (crossPromoEnabled && !crossPromoShown) {
                // Set before the listener is registered, so its onClosed takes the show-window
                // branch.
                busy = true
                registerNetworkListener()
                if (!AppContext.instance.adManager.showInterstitial()) {
                    showFoundVideosWindow()
                }
                // Marked as shown even when no interstitial was ready, so later taps open the
                // window directly.
                crossPromoShown = true
            } else {
                showFoundVideosWindow()
            }
        }
    }

    /**
     * Not cancelable, so only OK dismisses it.
     */
    private fun showHelpDialog() {
        val help = AlertDialog.Builder(myActivity)
        help.setTitle(R.string.browser_help_title)
        help.setMessage(R.string.browser_help_text)
        help.setCancelable(false)
        help.setPositiveButton(R.string.ok, null)
        help.show()
    }

    /**
     * Closes the tab only in loyal-only mode; otherwise the tab stays open after the flow ends.
     * Errors from removeBrowser are swallowed.
     */
    private fun finishBrowser() {
        if (myActivity.isYoutubeLoyalOnly) {
            try {
                myActivity.getPageNavigator().removeBrowser(this)
            } catch (e: Exception) {
            }
        }
    }

    private fun onHelpClick(v: View) {
        showHelpDialog()
    }

    /**
     * Runs after the finished dialog. If SETTINGS already records a rating, the flow ends via
     * finishBrowser; otherwise a rating dialog is built whose answers come back to this fragment's
     * onRating callbacks.
     */
    private fun onFinishedOk(dialog: DialogInterface, which: Int) {
        if (activity != null) {
            if (myActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).getBoolean("RATED", false)) {
                finishBrowser()
            } else {
                var text = getString(R.string.rating_dialog_text)
                // With rateIncentive on, the incentive message from the activity's message table
                // is appended after a blank line.
                if (rateIncentive) {
                    text = text + "\n\n" +
                        myActivity.messages.optString("rating_dialog_text_incentivation")
                }
                val builder = RatingDialog.Builder()
                // forceRating passes 5 to setStars and adds no negative button; otherwise 3 is
                // passed and a negative button is added, which routes to onRatingNegative.
                if (forceRating) {
                    builder.setStars(5)
                } else {
                    builder.setStars(3)
                    builder.setNegativeText(R.string.rating_dialog_negative_btn)
                }
                builder
                    .setTitle(R.string.rating_dialog)
                    .setText(text)
                    .setPositiveText(R.string.rating_dialog_positive_btn)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setStarLabels(
                        Arrays.asList(
                            getString(R.string.rating_dialog_1_star),
                            getString(R.string.rating_dialog_2_star),
                            getString(R.string.rating_dialog_3_star),
                            getString(R.string.rating_dialog_4_star),
                            getString(R.string.rating_dialog_5_star)
                        )
                    )
                    .show(myActivity)
                    .setListener(this, 0)
                    .build()
            }
        }
    }

    /**
     * Any answer here marks RATED, so the rating dialog does not appear again. Ratings below
     * minRating get a closing dialog; the rest open the app's store listing, possibly after a
     * promo dialog. With the default minRating of 4, 3 stars takes the first branch and 4 the
     * second.
     */
    override fun onRatingRated(rate: Int, s: String) {
        if (myActivity != null) {
            // The event name carries the star count, for example RATING_ANSWER_5.
            AppContext.instance.analytics.logEvent("RATING_ANSWER_$rate", null)
            val settings =
                myActivity.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
            val editor = settings.edit()
            editor.putBoolean("RATED", true)
            editor.apply()
            val minRating = RemoteConfig.getLong(
                AppContext.instance.remoteConfig,
                "minRating",
                4L
            )
            if (rate < minRating) {
                val help = AlertDialog.Builder(myActivity)
                help.setTitle(R.string.rating_dialog_rated)
                help.setMessage(R.string.rating_dialog_rated_text)
                help.setCancelable(false)
                help.setPositiveButton(
                    R.string.ok
                ) { dialog, which -> finishBrowser() }
                help.show()
            } else {
                if (!promoEnabled) {
                    ExternalLinks.rateApp(activity)
                    finishBrowser()
                } else {
                    val coupon = AdUtils.promoText(promoKey)
                    var message = myActivity.messages.optString("rating_dialog_promo_text")
                    // A non-empty coupon switches to the keyword variant of the promo text and to
                    // a copy-and-continue button.
                    if ("" != coupon) {
                        message = myActivity.messages.optString("rating_dialog_promo_text_keyword")
                    }
                    val ssb = SpannableString(message)
                    // When the message has no parentheses, indexOf returns -1, setSpan throws and
                    // the catch leaves the text unstyled.
                    try {
                        // Bold the part in parentheses
                        ssb.setSpan(
                            StyleSpan(Typeface.BOLD),
                            message.indexOf("("),
                            message.indexOf(")") + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    } catch (e: Exception) {}
                    val help = AlertDialog.Builder(myActivity)
                    help.setTitle(R.string.rating_dialog_promo_title)
                    help.setMessage(ssb)
                    help.setCancelable(false)
                    if ("" != coupon) {
                        help.setPositiveButton(
                            R.string.btn_copy_continue
                        ) { dialog, which ->
                            val clipboard = myActivity.getSystemService(
                                Context.CLIPBOARD_SERVICE
                            ) as ClipboardManager
                            // The coupon is put on the clipboard before the store listing opens.
                            val clip = ClipData.newPlainText("code", coupon)
                            clipboard.setPrimaryClip(clip)
                            Toast.makeText(
                                activity,
                                R.string.saved_clipboard_toast,
                                Toast.LENGTH_LONG
                            ).show()
                            ExternalLinks.rateApp(activity)
                            finishBrowser()
                        }
                    } else {
                        help.setPositiveButton(
                            R.string.ok
                        ) { dialog, which ->
                            ExternalLinks.rateApp(activity)
                            finishBrowser()
                        }
                    }
                    help.show()
                }
            }
        }
    }

    /**
     * Neither the negative nor the neutral answer writes RATED here, so the rating dialog can
     * appear again the next time the flow finishes.
     */
    override fun onRatingNegative() {
        finishBrowser()
        AppContext.instance.analytics.logEvent("RATING_ANSWER_NEGATIVE", null)
    }


    override fun onRatingNeutral() {
        finishBrowser()
        AppContext.instance.analytics.logEvent("RATING_ANSWER_NEUTRAL", null)
    }

    /**
     * Retries the store step from the repeated last-step dialog.
     */
    private fun onLastStepPositive(dialog: DialogInterface, id: Int) {
        openCrossPromoApp()
    }

    /**
     * The cross-promo choice was fixed when the dialog was built. Without it an interstitial is
     * tried: if none is shown the found-videos window opens at once, otherwise onClosed decides
     * the next step.
     */
    private fun onIncentiveDialogAccepted(
        crossPromoExecuted: Boolean,
        dialog: DialogInterface,
        id: Int
    ) {
        AppContext.instance.analytics.logEvent("INC_DIALOG_ACCEPTED", null)
        if (crossPromoExecuted) {
            openCrossPromoApp()
        } else {
            registerNetworkListener()
            if (!AppContext.instance.adManager.showInterstitial()) {
                showFoundVideosWindow()
            }
        }
    }

    private fun onPrevClick(view: View) {
        if (webView!!.canGoBack()) webView!!.goBack()
    }

    private fun onNextClick(view: View) {
        if (webView!!.canGoForward()) webView!!.goForward()
    }

    private fun onReloadClick(view: View) {
        webView!!.reload()
    }

    /**
     * The queue view is shared through the page navigator, so it is detached from any earlier
     * parent first; a view that still had a parent could not become the popup's content.
     */
    private fun onWindowsCountClick(view: View) {
        val queue = PopupWindow(activity)
        val queueView = myActivity.getPageNavigator().queueView!!
        if (queueView.parent != null) {
            (queueView.parent as ViewGroup).removeView(queueView)
        }
        queue.contentView = myActivity.getPageNavigator().queueView
        queue.width = ViewGroup.LayoutParams.WRAP_CONTENT
        queue.height = ViewGroup.LayoutParams.WRAP_CONTENT
        queue.isFocusable = true
        queue.setBackgroundDrawable(ColorDrawable(Color.GRAY))
        val navigation = rootView!!.findViewById<View>(R.id.acc12_navigationBar)
        // Shown at the bottom end of the window, raised by the navigation bar's height so it sits
        // just above the bar.
        queue.showAtLocation(
            windowCount,
            Gravity.END or Gravity.BOTTOM,
            0,
            navigation.height
        )
    }

    /**
     * Copies the current page's favicon, title and address into a bookmark preview for the add
     * dialog.
     */
    private fun onBookmarkClick(view: View) {
        val item = BookmarkPreview()
        item.icon = webView!!.favicon
        item.name = webView!!.title
        item.url = webView!!.url
        AddBookmarkDialog(myActivity, item).show()
    }

    /**
     * The keyboard action saves the same way as OK, but the dialog must be cancelled here since no
     * dialog button closed it. Returning false leaves the event to its default handling.
     */
    private fun onUrlEditorAction(
        edittext: EditText,
        dialog: AlertDialog,
        v: TextView,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {
        InputUtils.hideKeyboard(myActivity, edittext.windowToken)
        dialog.cancel()
        UrlSaveTask(edittext, myActivity).execute()
        return false
    }

    /**
     * Builds an address prompt; OK and the keyboard action both pass the text field to
     * UrlSaveTask.
     */
    private fun onPlusWindowClick(view: View) {
        val dialog = AlertDialog.Builder(myActivity).create()
        dialog.setMessage(resources.getString(R.string.acc12_enter_web))
        val edittext = EditText(activity)
        edittext.isSingleLine = true
        edittext.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        edittext.hint = "type here"
        edittext.setOnEditorActionListener { v, actionId, event: KeyEvent? ->
            onUrlEditorAction(edittext, dialog, v, actionId, event)
        }
        dialog.setView(edittext)
        dialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            "OK"
        ) { dialogInterface, i -> onSaveUrlDialogOk(edittext, dialogInterface, i) }
        dialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            "CANCEL"
        ) { dialog1: DialogInterface, i: Int -> onUrlDialogCancel(edittext, dialog1, i) }
        dialog.show()
    }

    private fun onSaveUrlDialogOk(edittext: EditText, dialogInterface: DialogInterface, i: Int) {
        InputUtils.hideKeyboard(myActivity, edittext.windowToken)
        UrlSaveTask(edittext, myActivity).execute()
    }

    private fun onUrlDialogCancel(edittext: EditText, dialog: DialogInterface, i: Int) {
        InputUtils.hideKeyboard(myActivity, edittext.windowToken)
    }

    /**
     * Every refresh request starts the promotion flow without a Cancel button.
     */
    private fun refreshVideos() {
        checkPromotions(false)
    }

    /**
     * The loyal-user text is used only when the current page is a youtube.com page in loyal-only
     * mode.
     */
    private fun showFinishedDialog() {
        val dialog = AlertDialog.Builder(myActivity)
        dialog.setTitle(myActivity.messages.optString("process_finished_dialog_title"))
        if (youtubeLoaded && myActivity.isYoutubeLoyalOnly) {
            dialog.setMessage(myActivity.messages.optString("process_finished_loyal_users_dialog_text"))
        } else {
            dialog.setMessage(myActivity.messages.optString("process_finished_dialog_text"))
        }
        dialog.setCancelable(false)
        dialog.setPositiveButton(
            R.string.ok
        ) { dialog1, id -> onFinishedOk(dialog1, id) }
        dialog.show()
    }

    /**
     * Closes the found-videos list and updates the HUD count after the finished dialog is shown.
     */
    private fun finishWithSuccess() {
        showFinishedDialog()
        videoListController!!.close()
        postVideosFoundUpdate()
    }

    /**
     * Asks the system for folder access; the result comes back later through handleSafAccess.
     */
    private fun onSafAccessOk(dialog: DialogInterface, i: Int) {
        AdUtils.grantSafAccess(myActivity, this)
    }

    /**
     * Receives the folder-access result: success finishes the flow, failure shows an error and
     * leaves the flow stopped.
     */
    fun handleSafAccess(resultOk: Boolean) {
        if (activity != null) {
            if (resultOk) {
                finishWithSuccess()
            } else {
                val help = AlertDialog.Builder(myActivity)
                help.setTitle(R.string.error)
                help.setMessage(R.string.process_ask_saf_access_error)
                help.setPositiveButton(
                    R.string.ok,
                    null
                )
                help.show()
            }
        }
    }

    /**
     * Back first closes the found-videos window, then walks back through page history, and only on
     * the first page closes the tab.
     */
    override fun onBack() {
        if (foundVideosWindow!!.visibility == View.VISIBLE) {
            foundVideosWindow!!.visibility = View.GONE
        } else if (webView!!.canGoBack()) {
            webView!!.goBack()
        } else {
            myActivity.getPageNavigator().removeBrowser(this)
        }
    }

    private fun padLeft(source: String, length: Int): String {
        if (source.length >= length) {
            return source
        }
        val padding = StringBuilder()
        while (padding.length < length - source.length) {
            padding.append('0')
        }
        padding.append(source)
        return padding.toString()
    }

    /**
     * The count starts at index 8, after the eight characters Windows[. For a count of 12 the
     * label is Windows[12], and both spans cover indices 8 to 10, the two digits.
     */
    fun setWindowsLabel(count: Int) {
        val label = "Windows[$count]"
        val spannableStringBuilder = SpannableStringBuilder(label)
        val color = ForegroundColorSpan(
            AppContext.instance.applicationContext.resources.getColor(
                R.color.darkColor
            )
        )
        val bss = StyleSpan(Typeface.BOLD)
        // Highlights the number inside the brackets
        spannableStringBuilder.setSpan(
            color,
            8,
            count.toString().length + 8,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            bss,
            8,
            count.toString().length + 8,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        // The spans are built on the calling thread; only setting the text is posted to the main
        // looper.
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { updateWindowCount(spannableStringBuilder) }
    }

    private fun updateWindowCount(label: SpannableStringBuilder) {
        // windowCount stays null until initNavigationButtons has run.
        if (windowCount != null) windowCount!!.text = label
    }

    /**
     * Reads the count from the controller each time, so deletions and closes show up; the pulse
     * replays on every update, even when the count is unchanged.
     */
    private fun updateVideosFoundCount() {
        videosFoundCount!!.text = "" + videoListController!!.count()
        YoYo.with(Techniques.Pulse)
            .duration(300)
            .repeat(2)
            .playOn(videosFoundCount)
    }

    private fun showFoundVideosWindow() {
        foundVideosWindow!!.visibility = View.VISIBLE
    }

    /**
     * Because the instance is retained, this runs once when the tab is removed; the web view is
     * stopped and destroyed before the base class cleans up.
     */
    override fun onDestroy() {
        webView!!.stopLoading()
        webView!!.destroy()
        super.onDestroy()
    }

    fun getFoundVideosWindow(): View? {
        return foundVideosWindow
    }

    fun getWebView(): WebView? {
        return webView
    }

    /**
     * Posting means callers on other threads never write to the view directly.
     */
    private fun postVideosFoundUpdate() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { updateVideosFoundCount() }
    }

    /**
     * Tapping the count behaves like tapping View List, including its one-time interstitial.
     */
    private fun onVideosFoundClick(viewList: Button?, view: View) {
        viewList?.performClick()
    }

    /**
     * Loyal-only YouTube pages skip the folder check and go straight to the finished dialog.
     */
    private fun onProcessFinished() {
        if (myActivity != null && youtubeLoaded && myActivity.isYoutubeLoyalOnly) {
            showFinishedDialog()
        } else {
            proceedWithSafCheck()
        }
    }

    private fun onLastStepAccepted(dialog: DialogInterface, id: Int) {
        if (myActivity != null) {
            // If no interstitial is shown, processing finishes at once. Otherwise onClosed
            // continues the flow.
            AppContext.instance.analytics.logEvent("INC_DIALOG_ACCEPTED", null)
            // Registered before the interstitial is shown, so this listener's onClosed continues
            // the flow.
            registerNetworkListener()
            if (!AppContext.instance.adManager.showInterstitial()) {
                finishProcessing()
            }
        }
    }

    /**
     * Single funnel for the paths that complete the flow: no interstitial shown, an interstitial
     * closed without a re-ask, an already installed cross-promo app, or showLastStepDialog without
     * forceCrossPromo.
     */
    private fun finishProcessing() {
        onProcessFinished()
    }

    // Asks again once the store has been open briefly (posted 1.5 s later by openCrossPromoApp)
    private fun showLastStepDialog() {
        try {
            // The repeat dialog is cancelable, so dismissing it stops the flow; OK reopens the
            // store via openCrossPromoApp, which repeats the cycle until the app is installed.
            if (forceCrossPromo) {
                val dialog = AlertDialog.Builder(myActivity)
                dialog.setTitle(
                    myActivity.messages.optString(
                        "process_laststep_dialog_title"
                    )
                )
                dialog.setMessage(myActivity.messages.optString("process_laststep_dialog_text"))
                dialog.setCancelable(true)
                dialog.setPositiveButton(
                    R.string.ok
                ) { dialog1, id -> onLastStepPositive(dialog1, id) }
                dialog.show()
            } else {
                finishProcessing()
            }
        } catch (e: Exception) {
            Log.e("error", e.localizedMessage)
        }
    }

    /**
     * On Android 10 and later the flow finishes only when a saved folder URI still resolves to an
     * existing document tree; otherwise the user is asked to grant access. Earlier versions finish
     * at once.
     */
    private fun proceedWithSafCheck() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                var saf: DocumentFile? = null
                val safUri = AdUtils.safUri(myActivity)
                if (safUri != null) {
                    saf = DocumentFile.fromTreeUri(
                        myActivity, Uri.parse(safUri)
                    )
                }
                // A saved URI whose tree no longer exists leads to the prompt, just like a missing
                // one.
                if (saf != null && saf.exists()) {
                    finishWithSuccess()
                } else {
                    val help = AlertDialog.Builder(myActivity)
                    help.setTitle(R.string.process_ask_saf_access_title)
                    help.setMessage(R.string.process_ask_saf_access)
                    help.setPositiveButton(
                        R.string.ok
                    ) { dialog, which -> onSafAccessOk(dialog, which) }
                    help.show()
                }
            } else {
                finishWithSuccess()
            }
        }
    }

    /**
     * Each call reloads every ad with a new listener instance; nothing is registered when ads are
     * disabled.
     */
    private fun registerNetworkListener() {
        if (AppContext.instance.isAdsEnabled) {
            AppContext.instance.adManager.reloadAllAds(
                object : AdResultListener() {
                    // Earning a reward sets pending, which skips the repeated promotions check in
                    // onClosed.
                    override fun onRewarded() {
                        pending = true
                    }

                    // Branch order matters: a View List interstitial always opens the window;
                    // otherwise an unrewarded close with an enabled network re-asks with a Cancel
                    // option; anything else finishes the flow.
                    override fun onClosed() {
                        if (busy) {
                            showFoundVideosWindow()
                        } else if (whitelistEnabled && !pending) {
                            checkPromotions(true)
                        } else {
                            finishProcessing()
                        }
                        // Both flags are reset after every close, so each ad starts from a clean
                        // state.
                        pending = false
                        busy = false
                    }
                })
        }
    }

    /**
     * If the cross-promo app is missing, its store page opens and, while the fragment is still
     * attached, showLastStepDialog is posted 1.5 s later; an installed app finishes the flow at
     * once.
     */
    private fun openCrossPromoApp() {
        if (!AdUtils.isPackageInstalled(
                crossPromoPackage, myActivity.packageManager
            )
        ) {
            ExternalLinks.openPlayStore(myActivity, crossPromoPackage)
            if (activity != null) {
                Handler(Looper.getMainLooper()).postDelayed({ showLastStepDialog() }, 1500)
            }
        } else {
            finishProcessing()
        }
    }

    /**
     * Counts the selected videos in the controller: zero shows an error, and one or more starts
     * the promotion flow.
     */
    private fun queueSelectedVideos() {
        var checkedCount = 0
        for (video in videoListController!!.videos) {
            if (video.isSelected) {
                checkedCount++
            }
        }
        if (checkedCount == 0) {
            val help = AlertDialog.Builder(myActivity)
            help.setTitle(R.string.error)
            help.setMessage(R.string.acc12_browser_queued_empty)
            help.setCancelable(false)
            help.setPositiveButton(R.string.ok, null)
            help.show()
        } else {
            pendingAction = QueueAction.QUEUE
            refreshVideos()
        }
    }
}
