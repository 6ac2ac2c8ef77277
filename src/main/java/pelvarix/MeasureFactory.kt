package pelvarix

import android.content.Context
import android.webkit.WebView

class MeasureFactory {
    /**
     * Web measurement is chosen for the web types. Native measurement, built from the verification
     * list, is chosen for the native types and the video type. A null or unmatched type returns
     * null.
     */
    fun createMeasurement(context: Context, vponAdVerification: AdVerifications?, webView: WebView?): AbsOmController? {
        var measurement: AbsOmController? = null
        val type: String? = vponAdVerification?.adType
        if (type == AdVerifications.webType) {
            measurement = createWebMeasurement(context, webView, false)
        } else if (type == AdVerifications.webVideoType) {
            measurement = createWebMeasurement(context, webView, true)
        } else if (type == AdVerifications.nativeType) {
            measurement = createNativeMeasurement(context, vponAdVerification!!.verifications, false)
        } else if (type == AdVerifications.nativeVideoType || type == AdVerifications.videoType) {
            measurement = createNativeMeasurement(context, vponAdVerification!!.verifications, true)
        }

        return measurement
    }

    fun createWebMeasurement(context: Context?, webView: WebView?, isVideoAd: Boolean): AbsOmController {
        return DisplayAdOmController(context, webView, isVideoAd)
    }

    fun createNativeMeasurement(context: Context?, verifications: List<Verification>?, isVideoAd: Boolean): AbsOmController {
        return OpenMeasurementSession(context, verifications, isVideoAd)
    }
}
