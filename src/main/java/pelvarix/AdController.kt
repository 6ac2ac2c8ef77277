/*
 * Declares what a controller offers on top of AdViewContract<AdData>: running scripts, enable and
 * ready switches, app-detection settings, the ad payload, and exposure readings as a percentage
 * plus a Rect. Nested interfaces split the WebView side into event firing (WebViewEvents) and a
 * page session that is initialised once, then fed size, location, load, destroy and exposure
 * updates. A tracker has the same exposure call plus full-screen and back-button events.
 * WebViewCallback carries page commit, start and finish notices from the WebView back to the
 * controller.
 */
package pelvarix

import android.graphics.Rect
import android.location.Location
import android.webkit.WebView

interface AdController : AdViewContract<AdData> {

    fun callScript(x: String, y: String)

    fun setDataChangeListener(listener: DataChangeListener)

    fun setEnabled(enable: Boolean)

    fun setReady(ready: Boolean)

    fun setAppDetection(appDetectionSwitch: Boolean, appDetectionUrl: String, appDetectionBlockList: List<String>)

    fun getAdPayload(): Any?

    fun createWebViewCallback(): WebViewCallback

    val adSizeText: String

    val isTrackingEnabled: Boolean

    val isAvailable: Boolean

    val exposurePercent: Double
    val exposureRect: Rect
    fun getPlacementType(): String?

    interface DataChangeListener {
        fun onDataChanged(vponAdData: AdData)
    }

    /**
     * Both values are getters that return fixed text rather than stored fields.
     */
    companion object AdConstants {
        val mi: String
            get() = "mi"

        val na: String
            get() = "na"
    }

    enum class Orientation(private val value: String) {
        NONE("none"),
        PORTRAIT("portrait"),
        LANDSCAPE("landscape");

        /**
         * Returns the lowercase text given to the constant, e.g. PORTRAIT gives "portrait".
         */
        fun getValue(): String {
            return value
        }
    }

    interface WebViewEvents {
        fun fireShow()
        fun firePause()
        fun fireResume()
        fun fireImpression()
    }

    interface PageSession : WebViewEvents {
        fun init(
            sdkVersion: String,
            appId: String,
            ifa: String?,
            limitAdTracking: Boolean,
            requestId: String,
            licenseKey: String
        )

        fun setPlacementType(placementType: String)
        fun setLocation(lastKnownLocation: Location?)
        fun setVideoType(isVideo: Int)
        fun setSize(width: Int, height: Int)
        fun onAdLoaded()
        fun onAdDestroyed()
        /**
         * occlusionRect may be null; the banner listener always passes null here.
         */
        fun onExposure(exposurePercent: Double, visibleRect: Rect, occlusionRect: Rect?, adViewRect: Rect)
    }

    /**
     * Uses the same onExposure signature as PageSession, plus the video's full-screen entry and
     * its back button.
     */
    interface ExposureTracker : WebViewEvents {
        fun onExposure(exposurePercent: Double, visibleRect: Rect, occlusionRect: Rect?, adViewRect: Rect)
        fun fireEnterFullScreen()
        fun fireBackButtonClicked()
    }

    interface WebViewCallback {
        fun onPageCommitted(webView: WebView)
        fun onPageStarted(webView: WebView)
        fun onPageFinished(webView: WebView)
    }
}
