package pelvarix

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import com.vpon.ads.VponAdRequest
import java.security.GeneralSecurityException

/**
 * Base of the banner, interstitial and native controllers. It asks the ad network for an ad
 * (requestAd), keeps the ad's web view and the page's JS session (pageSession), the current ad
 * data and the no-fill flag, answers the AdController contract for the web view and its script,
 * and hands a received ad (onAdDataReceived) to onAdReceived on the main thread. Once the page has
 * loaded, WebPageListener gives it its setup and its Open Measurement session and reports the ad
 * loaded; once the ad is first seen, the impression timer starts.
 */
abstract class AbsAdController(context: Context, licenseKey: String?) :
    AbsVponAdController<AdData>(context, licenseKey), AdController {

    var vponWebView: VponWebView? = null
    var pageSession: AdController.PageSession? = null
    var exposureTracker: AdController.ExposureTracker? = null
    /**
     * True only after a NO_FILL error, and false again when an ad arrives.
     */
    var isNoFill = false

    // delay before a refreshing banner asks for its next ad
    var refreshIntervalMillis = 30000L

    override var adData: AdData? = null
    override var isAvailable = true
    override var isTrackingEnabled = true
    private var dataChangeListener: AdController.DataChangeListener? = null

    init {
        // init runs before config is read; without viewability config the default check interval
        // and sample count stay.
        ConfigRepository.init(context)
        val viewability = ConfigRepository.config?.viewabilityDetection
        if (viewability != null) {
            checkInterval = viewability.interval
            requiredSamples = viewability.times
        }
    }

    val isOmEnabled: Boolean
        get() = adData?.verifications != null

    override val adSizeText: String
        get() = AdSize.DEFAULT.adSizeText

    override val exposurePercent: Double
        get() = viewablePercent

    override val exposureRect: Rect
        get() = visibleRect

    open fun getPlatform(): String = JsBridgeNames.platformTag

    // the MRAID placement type the page is given
    override fun getPlacementType(): String? = "mraid.PLACEMENT_TYPE.INLINE"

    override fun hasAdSession(): Boolean = adSession != null

    /**
     * Asks the ad network for an ad of this license key, platform and size; the answer goes to the
     * callback.
     */
    override fun requestAd(vponRequestParams: AdRequestParams, callback: AdViewContract.AdResponseCallback<AdData>) {
        super.requestAd(vponRequestParams, callback)
        // Values are percent-encoded, giving
        // AD_REQUEST_URL?bid=<key>&platform=<tag>&size=<adSizeText>.
        val url = Uri.parse(AD_REQUEST_URL).buildUpon().appendQueryParameter("bid", licenseKey)
            .appendQueryParameter("platform", getPlatform()).appendQueryParameter("size", adSizeText).build()
        try {
            KeyStoreFactory.create(getContext()).getResponse(url.toString(), callback)
        } catch (e: GeneralSecurityException) {
            Logger.error(TAG, "ad request not sent", e)
            // The failure is posted rather than reported inline, as a received ad is posted in
            // onAdDataReceived.
            CoreModuleFactory.post { notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR) }
        }
    }

    override fun onAdDataReceived(response: AdData) {
        // A received ad clears an earlier no-fill before it is rendered.
        isNoFill = false
        CoreModuleFactory.post { renderAd(response) }
    }

    override fun renderAd(response: AdData) {
        onAdReceived(response)
    }

    open fun onAdReceived(vponAdData: AdData) {
        adData = vponAdData
        dataChangeListener?.onDataChanged(vponAdData)
    }

    override fun notifyError(errorCode: VponAdRequest.VponErrorCode) {
        if (errorCode == VponAdRequest.VponErrorCode.NO_FILL) {
            // Set before onAdFailedToLoad, so listeners already see isNoFill as true.
            isNoFill = true
        }
        onAdFailedToLoad(errorCode)
    }

    /**
     * Drops the old web view and its JS session before a new ad's web view takes their place.
     */
    fun reset() {
        // Viewability listeners go off first, so they do not measure a view that is being torn
        // down.
        setViewabilityListenersEnabled(false)
        val webView = vponWebView
        if (webView != null) {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
        vponWebView = null
        pageSession = null
    }

    fun loadAdUrl(webView: VponWebView?, vponAdData: AdData) {
        val url = vponAdData.bannerUrl
        if (webView != null && url != null) {
            webView.loadUrl(url)
        } else {
            Logger.warn(TAG, "no page to load")
        }
    }

    /**
     * Opens the Open Measurement session that suits the ad's verifications; it then hears this
     * controller's events.
     */
    fun createOpenMeasureController() {
        // Without a context no session opens, and adSession keeps its earlier value.
        val context = getContext() ?: return
        val measurement = MeasureFactory().createMeasurement(context, adData?.verifications, vponWebView)
        adSession = measurement
        addObserver(measurement)
    }

    // tells the page where it was clicked, -1 for a click not on the page
    override fun callScript(x: String, y: String) {
        // x and y go into the script as written, so they must be numeric text.
        vponWebView?.runScript("javascript:try{window._internal_android.onClick($x,$y);}catch(e){console.log(e);}")
    }

    override fun setDataChangeListener(listener: AdController.DataChangeListener) {
        dataChangeListener = listener
    }

    override fun setEnabled(enable: Boolean) {
        isTrackingEnabled = enable
        setViewabilityListenersEnabled(enable)
    }

    override fun setReady(ready: Boolean) {
        adReady = ready
    }

    override fun setAppDetection(appDetectionSwitch: Boolean, appDetectionUrl: String, appDetectionBlockList: List<String>) {
        Logger.debug(TAG, "app detection $appDetectionSwitch at $appDetectionUrl, ${appDetectionBlockList.size} blocked")
    }

    override fun getAdPayload(): Any? = adData?.payload

    override fun createWebViewCallback(): AdController.WebViewCallback = WebPageListener()

    override fun onExpand() {
        synchronized(listenerLock) { adListener?.onAdOpened() }
    }

    // The expanded or full-screen ad goes back: its activity ends.
    override fun onCollapse() {
        activity?.finish()
    }

    // The impression counts once the ad has stayed in view by the MRC rule.
    override fun onViewVisible() {
        startViewabilityCheck(true)
    }

    override fun onResize() {
        viewabilityTracker?.updateExposure()
    }

    // Called once the ad's URL has been opened.
    override fun onClose() {
        synchronized(listenerLock) { adListener?.onAdClicked() }
    }

    /**
     * Once the ad's page has loaded (or its load timed out), gives the page its setup, starts
     * measuring exposure and reports the ad loaded.
     */
    open inner class WebPageListener : AdController.WebViewCallback {
        override fun onPageStarted(webView: WebView) {
            Logger.debug(TAG, "page started")
        }

        override fun onPageCommitted(webView: WebView) {
            // A committed page gets the same setup as a finished one.
            onPageFinished(webView)
        }

        override fun onPageFinished(webView: WebView) {
            val session = pageSession
            // Without a page session the page gets no setup, yet the ad is still reported loaded.
            if (session != null) {
                val context = getContext()
                val ids = AdIdRepository(context)
                // A missing package name, request id or license key is sent as an empty string.
                session.init("v5.6.7", context?.packageName ?: "", ids.getAdIdFromSP(), ids.isLimitAdTrackingEnabled(),
                    adData?.requestId ?: "", licenseKey ?: "")
                session.setPlacementType(getPlacementType() ?: "")
                session.setLocation(settingsHelper.location)
                val screen = deviceInfo.getScreenSize()
                // The page is given the screen size, not the ad's size.
                session.setSize(screen.x, screen.y)
                session.onAdLoaded()
            }
            // Only an ad with verifications opens an Open Measurement session.
            if (isOmEnabled) {
                createOpenMeasureController()
                adSession?.run { setObstructions(obstructViews); createAdSession(); createAdEvents(); registerAdView(adView) }
            }
            // the page is in, so the impression needs no further wait
            skipWait = true
            setViewabilityListenersEnabled(true)
            notifyObservers(AdEventType.AD_LOADED)
            onAdLoaded()
        }
    }

    companion object {
        private const val TAG = "AbsAdController"
        private const val AD_REQUEST_URL = "https://m.adnetwork.example/sdk/ad"
    }
}

