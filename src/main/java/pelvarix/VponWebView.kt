/*
 * A WebView that passes native ad state to the ad page by running javascript: URLs that call
 * functions on window._internal_android, each wrapped in a try/catch that logs errors to the page
 * console. The AdController constructor sets up the WebView and Chrome clients and a JavaScript
 * interface bound to that controller. runScript drops every script unless a controller is set and
 * reports isAvailable, so a view built only from a Context runs none of them. Each setter builds
 * its values as JSON text or formatted numbers.
 */
package pelvarix

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.location.Location
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class VponWebView(appContext: Context) : AdWebView(appContext), AdController.PageSession {
    private var controller: AdController? = null

    /**
     * Uses the controller's application context; throws NullPointerException if the controller's
     * context is already gone.
     */
    constructor(adController: AdController) : this(adController.getContext()!!.applicationContext) {
        controller = adController
        webViewClient = AdWebViewClient(adController)
        webChromeClient = AdWebChromeClient()
        addJavascriptInterface(JsBridgeInterface(adController), JsBridgeNames.platformTag)
    }

    /**
     * Rects arrive in pixels and are divided by the display density and rounded, so at density
     * 2.625 a left edge of 300 px becomes 114. The occlusion rect is not sent; the third argument
     * is always the text null.
     */
    override fun onExposure(exposurePercent: Double, visibleRect: Rect, occlusionRect: Rect?, adViewRect: Rect) {
        Logger.verbose(TAG, "fireExposureChangeEvent(" + exposurePercent + "/" + visibleRect.toShortString() + ") invoked!!")
        val visibleRectObj = JSONObject()
        val adViewRectObj = JSONObject()
        try {
            val density = DeviceInfo.obtain(this.context).getDisplayMetrics().density
            visibleRectObj.put("x", (visibleRect.left / density).roundToInt())
            visibleRectObj.put("y", (visibleRect.top / density).roundToInt())
            visibleRectObj.put("width", (visibleRect.width() / density).roundToInt())
            visibleRectObj.put("height", (visibleRect.height() / density).roundToInt())
            adViewRectObj.put("x", (adViewRect.left / density).roundToInt())
            adViewRectObj.put("y", (adViewRect.top / density).roundToInt())
            adViewRectObj.put("width", (adViewRect.width() / density).roundToInt())
            adViewRectObj.put("height", (adViewRect.height() / density).roundToInt())
            @Suppress("SpellCheckingInspection") val javaScriptString = String.format("javascript:try{_internal_android.onExposureChange(%1\$s,%2\$s,%3\$s,%4\$s);}catch(e){console.log(e);}",
                    exposurePercent.toString(),
                    visibleRectObj.toString(),
                    null,
                    adViewRectObj.toString())
            Logger.verbose(TAG, "fireExposureChangeEvent javaScriptString : $javaScriptString")
            Logger.debug(TAG, javaScriptString)
            runScript(javaScriptString)
        } catch (ignore: JSONException) {
        }
    }

    override fun onAdDestroyed() {
        val javaScriptString = "javascript:try{window._internal_android.onDeviceReady();}catch(e){console.log(e);}"
        runScript(javaScriptString)
    }

    /**
     * A null location sends nothing. lastfix is the fix's age in whole seconds: a fix 4500 ms old
     * gives 4500 / 1000 = 4 by Long division, and the rounding leaves it at 4.
     */
    override fun setLocation(location: Location?) {
        if (location == null) {
            return
        }
        val sb = JSONObject()
        try {
            sb.put("lat", location.latitude)
            sb.put("lon", location.longitude)
            sb.put("type", 1)
            sb.put("accuracy", location.accuracy.toDouble())
            sb.put("lastfix", ((System.currentTimeMillis() - location.time) / 1000).toDouble().roundToInt())
            val javaScriptString = String.format("javascript:try{window._internal_android.setLocation(%1\$s);}catch(e){console.log(e);}",
                    sb.toString())
            runScript(javaScriptString)
        } catch (ignore: JSONException) {
        }
    }

    /**
     * placementType is inserted as is, without quotes, so the page receives it as a JavaScript
     * expression.
     */
    override fun setPlacementType(placementType: String) {
        val javaScriptString =
                @Suppress("SpellCheckingInspection")
                String.format("javascript:try{window._internal_android.setPlacementType(%1\$s);}catch(e){console.log(e);}",
                        placementType)
        runScript(javaScriptString)
    }

    /**
     * A fixed locale keeps %d from following the device locale's digit formatting.
     */
    override fun setVideoType(videoType: Int) {
        val javaScriptString =
                @Suppress("SpellCheckingInspection")
                String.format(Locale.TAIWAN, "javascript:try{window._internal_android.isVideoAd(%1\$d);}catch(e){console.log(e);}",
                        videoType)
        runScript(javaScriptString)
    }

    override fun setSize(width: Int, height: Int) {
        val javaScriptString = String.format(Locale.TAIWAN,
                "javascript:try{window._internal_android.setScreenSize(%1\$d,%2\$d);}catch(e){console.log(e);}",
                width, height)
        runScript(javaScriptString)
    }

    /**
     * A null id makes org.json drop the ifa key instead of storing null, and limitAdTracking is
     * sent as the string 1 or 0. A JSONException in one object leaves the other intact, and both
     * are still sent.
     */
    override fun init(versionName: String, packageName: String, id: String?, limitAdTracking: Boolean, vponRefId: String, vponBidId: String) {
        val envObj = JSONObject()
        val reqObj = JSONObject()
        try {
            envObj.put("sdkVersion", versionName)
            envObj.put("appId", packageName)
            envObj.put("ifa", id)
            envObj.put("limitAdTracking", if (limitAdTracking) "1" else "0")
        } catch (ignore: JSONException) {
        }
        try {
            reqObj.put("reqId", vponRefId)
            reqObj.put("bid", vponBidId)
        } catch (ignore: JSONException) {
        }
        var javaScriptString =
                @Suppress("SpellCheckingInspection")
                String.format("javascript:try{window._internal_android.setEnvFromNative(%1\$s,%2\$s);}catch(e){console.log(e);}",
                        envObj.toString(), reqObj.toString())
        Logger.debug(TAG, javaScriptString)
        javaScriptString =
                @Suppress("SpellCheckingInspection")
                String.format("javascript:try{window._internal_android.setEnvFromNative(%1\$s,%2\$s);}catch(e){console.log(e);}",
                        envObj.toString(), reqObj.toString())
        runScript(javaScriptString)
    }

    override fun onAdLoaded() {
        val javaScriptString = "javascript:try{window._internal_android.noticeExpand();}catch(e){console.log(e);}"
        runScript(javaScriptString)
    }

    /**
     * Scripts are dropped while no controller is set or the controller reports it is unavailable;
     * every call above goes through this check.
     */
    override fun runScript(url: String) {
        if (controller != null && controller!!.isAvailable) {
            super.runScript(url)
        }
    }

    companion object {
        private const val TAG = "VponWebView"
    }
}
