/*
 * A WebView for native video ads. It registers the video bridge for page script and sends
 * fullscreen and back-button commands into the page's _internal_video object. As an exposure
 * tracker, it also pushes exposure updates to that object. Every script is wrapped in try/catch,
 * so a missing page object only logs to the console.
 */
package pelvarix

import android.content.Context
import android.graphics.Rect
import kotlin.math.roundToInt
import org.json.JSONException
import org.json.JSONObject

class VponNativeWebView(context: Context) :
    AdWebView(context),
    AdController.ExposureTracker{
    init {
        getSettings().blockNetworkImage = false
    }

    /**
     * WebView exposes an added interface to script only after the next page load, so this must
     * come before the page is loaded.
     */
    fun addVideoBridge(vponAdController: AdController, videoEvents: VideoEventListener) {
        addJavascriptInterface(
            VponNativeBridge(vponAdController, videoEvents),
            JsBridgeNames.platformTag
        )
    }

    override fun fireEnterFullScreen() {
        Logger.info("VponWebView","fireEnterFullScreen");
        runScript("javascript:try{_internal_video.enterFullscreen();}catch(e){console.log(e);}")
    }

    override fun fireBackButtonClicked() {
        Logger.info("VponWebView","fireBackButtonClicked");
        runScript("javascript:try{_internal_video.backBtnClk();}catch(e){console.log(e);}")
    }

    /**
     * Converts pixel rects to density-independent units by dividing by display density and
     * rounding. For example, a left edge of 300 px at density 2.0 becomes x 150. The occlusion
     * rect is not sent.
     */
    override fun onExposure(
        exposurePercent: Double,
        visibleRect: Rect,
        occlusionRect: Rect?,
        adViewRect: Rect
    ) {
        Logger.info("VponWebView","fireExposureChangeEvent($exposurePercent/${visibleRect.toShortString()}) invoked!!");
        val visibleRectObj = JSONObject()
        val adViewRectObj = JSONObject()
        try {
            val devicePixelRatio: Float = DeviceInfo.obtain(context).getDisplayMetrics().density
            visibleRectObj.put(
                "x", (visibleRect.left / devicePixelRatio).roundToInt()
            )
            visibleRectObj.put(
                "y", (visibleRect.top / devicePixelRatio).roundToInt()
            )
            visibleRectObj.put("width", (visibleRect.width() / devicePixelRatio).roundToInt())
            visibleRectObj.put(
                "height", (visibleRect.height() / devicePixelRatio).roundToInt()
            )
            adViewRectObj.put("x", (adViewRect.left / devicePixelRatio).roundToInt())
            adViewRectObj.put("y", (adViewRect.top / devicePixelRatio).roundToInt())
            adViewRectObj.put("width", (adViewRect.width() / devicePixelRatio).roundToInt())
            adViewRectObj.put("height", (adViewRect.height() / devicePixelRatio).roundToInt())
            // String.format renders the null argument as the text null. The page therefore
            // receives the exposure, the visible rect JSON, null and the ad rect JSON.
            val javaScriptString = String.format(
                "javascript:try{_internal_video.onExposureChange(%1\$s,%2\$s,%3\$s,%4\$s);}catch(e){console.log(e);}",
                exposurePercent.toString(), visibleRectObj.toString(), null, adViewRectObj.toString()
            )
            Logger.info("VponWebView","fireExposureChangeEvent javaScriptString : $javaScriptString");
            runScript(javaScriptString)
        } catch (ignored: JSONException) {
        }
    }
}
