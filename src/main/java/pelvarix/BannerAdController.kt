/*
 * Drives a banner ad: it builds the WebView, requests ads, swaps a fresh WebView into the banner
 * for each ad received, and can repeat the request on a timer. A request checks the banner's size,
 * defers to the base class, then replaces the refresh Timer. onAdReceived resets state, makes the
 * new view both the displayed content and pageSession, and installs an exposure listener. That
 * listener ignores callbacks while the ad is off screen and pushes exposure to pageSession on
 * scroll. Errors hide the banner, and collapsing or destroying stops the timer.
 */
package pelvarix

import android.graphics.Rect
import android.view.View
import android.webkit.WebView
import com.vpon.ads.VponAdRequest
import com.vpon.ads.VponBanner
import com.vpon.pojo.VponObstructView
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

internal class BannerAdController(private val banner: VponBanner) : AbsAdController(banner.context, banner.licenseKey) {

    private val tag: String = "VponBannerController"

    private var refreshTimer: Timer? = null

    init {
        // The WebView is built on the main thread. If that fails, only the flag is
        // set and vponWebView stays as it was.
        CoreModuleFactory.runOnMainThread {
            try {
                vponWebView = VponWebView(this)
            } catch (e: Exception) {
                Logger.error(tag, "webView construct fail", e)
                isNoFill = true
            }
        }
        // pageSession takes whatever vponWebView holds when this line runs.
        pageSession = vponWebView
        attachAdView(banner)
        refreshTimer = Timer()
    }

    override fun onCollapse() {
        cancelRefreshTimer()
        super.onCollapse()
    }

    override fun onImpression() {
        // The impression counts only when the view, and its parent if that is a View, have alpha
        // exactly 1; with a null adView no check applies and the base impression runs.
        val adView = adView
        if (adView != null) {
            if (adView.alpha != 1f) {
                Logger.info(tag, "ad view adView.getAlpha() != 1, impression not sent")
                return
            }
            val parent = adView.parent
            if (parent is View) {
                if (parent.alpha != 1f) {
                    Logger.info(tag, "ad view adView.parent.getAlpha() != 1, impression not sent")
                    return
                }
            }
        }
        super.onImpression()
    }

    override fun requestAd(vponRequestParams: AdRequestParams, callback: AdViewContract.AdResponseCallback<AdData>) {
        val vponAdSize = banner.adSize
        // A null size fails at once with INVALID_REQUEST, which through notifyError also hides the
        // banner.
        if (vponAdSize == null) {
            Logger.warn(tag, "VponAdSize is null, fail to requestAd")
            notifyError(VponAdRequest.VponErrorCode.INVALID_REQUEST)
            return
        }
        super.requestAd(vponRequestParams, callback)
        if (isNoFill) {
            return
        }
        // The session stays cleared until onAdReceived binds the new WebView. The old Timer is
        // stopped and replaced, so at most one refresh from this controller is pending.
        pageSession = null
        if (refreshTimer != null) {
            cancelRefreshTimer()
        }
        refreshTimer = Timer()
        if (vponRequestParams.isRefresh) {
            // The one-shot task runs on the Timer's thread after refreshIntervalMillis. It ends
            // the current session and calls requestAd again, which schedules the next round, so
            // refreshing keeps going while these params have isRefresh set.
            refreshTimer?.schedule(object : TimerTask() {
                override fun run() {
                    pageSession?.onAdDestroyed()
                    requestAd(vponRequestParams, callback)
                }
            }, refreshIntervalMillis)
        }
    }

    override val adSizeText: String
        get() = banner.adSize.toString()

    override fun onAdReceived(vponAdData: AdData) {
        Logger.info("VPON-AD-LIFECYCLE", "onReceived invoked!!")
        super.onAdReceived(vponAdData)
        // The old state is reset before a fresh WebView replaces it. pageSession is rebound to the
        // new view.
        reset()
        vponWebView = VponWebView(this)
        pageSession = vponWebView
        val webView = vponWebView
        if (webView != null) {
            loadAdUrl(webView, vponAdData)
            banner.removeAllViews()
            banner.addView(webView)
            banner.visibility = View.VISIBLE
        } else {
            Logger.warn(tag, "vponWebView is null")
        }
        // The tracker is rebuilt for each ad with the current adView and obstruct views; adReady
        // is raised only after the view has been attached.
        viewabilityTracker = BannerExposureListener(adView, obstructViews, licenseKey)
        adReady = true
    }

    override fun onDestroy() {
        cancelRefreshTimer()
        super.onDestroy()
    }

    /**
     * cancel drops pending tasks and purge clears them from the queue; setting the field to null
     * makes a second call do nothing.
     */
    fun cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer!!.cancel()
            refreshTimer!!.purge()
            refreshTimer = null
        }
    }

    override fun createWebViewCallback(): AdController.WebViewCallback {
        return PageFinishedListener()
    }

    override fun notifyError(error: VponAdRequest.VponErrorCode) {
        super.notifyError(error)
        banner.visibility = View.GONE
    }

    private inner class PageFinishedListener : WebPageListener() {
        /**
         * Once the page finishes, the view is scrolled one pixel right and back, which leaves its
         * offset unchanged.
         */
        override fun onPageFinished(webView: WebView) {
            super.onPageFinished(webView)
            if (vponWebView != null) {
                vponWebView!!.scrollBy(1, 0)
                vponWebView!!.scrollBy(-1, 0)
            }
        }
    }

    private inner class BannerExposureListener(adView: View?, friendlyObstructionViews: List<VponObstructView>?, licenseKey: String?) :
        AbsVponAdController<AdData>.AdViewExposureListener(adView, friendlyObstructionViews, licenseKey) {
        override fun onViewabilityChanged(
            viewablePercent: Double,
            visibleRect: Rect,
            occlusionRect: Rect?,
            adRect: Rect
        ) {
            super.onViewabilityChanged(viewablePercent, visibleRect, occlusionRect, adRect)
            Logger.info(
                "AbsExposureListener",
                "viewablePercent : " + String.format(Locale.TAIWAN, "%.2f", viewablePercent) + "%"
            )
            Logger.info(
                "AbsExposureListener",
                "rect : (" + visibleRect.left + "/" + visibleRect.top + "/" + visibleRect.right + "/" + visibleRect.bottom + ") "
            )
        }

        public override fun onGlobalLayout() {
            // Layout changes are ignored while the ad is off screen; unlike the scroll path, this
            // path does not forward exposure to pageSession.
            if (!isAdVisible()) {
                Logger.info("AbsExposureListener", "ad view not visible on screen")
                return
            }
            super.onGlobalLayout()
        }

        public override fun onScrollChanged() {
            if (!isAdVisible()) {
                Logger.info("AbsExposureListener", "ad view not visible on screen")
                return
            }
            super.onScrollChanged()
            // Sends the controller's latest percent and rects with no occlusion rect; nothing is
            // sent while pageSession is null between a request and the next ad received.
            if (pageSession != null) {
                pageSession!!.onExposure(
                    this@BannerAdController.viewablePercent,
                    this@BannerAdController.visibleRect,
                    null,
                    this@BannerAdController.adRect
                )
            }
        }
    }
}
