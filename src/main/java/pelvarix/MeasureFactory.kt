package pelvarix

import android.content.Context
import android.webkit.WebView

class MeasureFactory {
    /**
     * Web measurement is chosen for the data keys, with the version key meaning video. Native
     * measurement, built from the verification list, is chosen for the name keys and the version
     * key, where the version variants mean video. A null or unmatched type returns null.
     */
    fun createMeasurement(context: Context, vponAdVerification: AdVerifications?, webView: WebView?): AbsOmController? {
        var measurement: AbsOmController? = null
        val type: String? = vponAdVerification?.adType
        val c = AdVerifications.Companion
        if (type == c.dataKey) {
            measurement = createWebMeasurement(context, webView, false)
        } else if (type == c.dataVersionKey) {
            measurement = createWebMeasurement(context, webView, true)
        } else if (type == c.nameKey) {
            measurement = createNativeMeasurement(context, vponAdVerification!!.verifications, false)
        } else if (type == c.nameVersionKey || type == c.versionKey) {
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
