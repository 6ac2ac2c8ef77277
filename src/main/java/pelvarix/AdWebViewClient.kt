/*
 * Watches an ad's WebView load and reports progress to the AdController. onPageStarted resets the
 * state and schedules a three-second timeout. onPageFinished reports only when the finished URL
 * equals the banner URL and the timeout has not fired; otherwise the timeout reports
 * onPageCommitted. Errors on the banner URL end the load with a network error, and requests for
 * mraid.js are answered from the bundled script.
 */
package pelvarix

import android.graphics.Bitmap
import android.os.Build
import android.os.Handler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vpon.ads.VponAdRequest
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class AdWebViewClient(var adController: AdController) : WebViewClient() {

    /**
     * This is true from onPageStarted until an https page finishes or the banner URL fails, and
     * the timeout acts only while it is true.
     */
    var pageLoading = true
    /**
     * Set by the timeout so that onPageFinished does not also report the same load.
     */
    var loadTimedOut = false


    var webViewListener: AdController.WebViewCallback = adController.createWebViewCallback()


    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // WebView calls this off the UI thread. URLs without a path segment fall back to default
        // handling.
        val path = request.url?.lastPathSegment ?: return super.shouldInterceptRequest(view, request)
        return interceptMraidRequest(path)
    }

    // Copies the bundled mraid.js into a fresh in-memory stream for the WebView
    @Suppress("SameReturnValue")
    @Throws(IOException::class)
    fun loadMraidStream(): ByteArrayInputStream {
        var `is`: InputStream? = null
        val outputStream = ByteArrayOutputStream()
        return try {
            val resourceHelper = ResourcesHelper(adController.getContext())
            val fr = resourceHelper.getMraidJs()
            `is` = ByteArrayInputStream(fr?.toByteArray(Charsets.UTF_8))
            // Copies the script in 1 KB chunks until read returns -1, then returns a new stream
            // over the collected bytes.
            val buf = ByteArray(1024)
            var len: Int
            while ((`is`.read(buf).also { len = it }) > -1) {
                outputStream.write(buf, 0, len)
            }
            outputStream.flush()
            val webviewMraid = outputStream.toByteArray()
            ByteArrayInputStream(webviewMraid)
        } catch (e: IOException) {
            e.message?.let { Logger.error(TAG, it, e) }
            throw e
        } finally {
            try {
                outputStream.close()
            } catch (ignored: IOException) {
            }
            try {
                `is`?.close()
            } catch (ignored: IOException) {
            }
        }
    }

    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        Logger.debug(TAG, "onPageStarted($url) invoked!!")
        super.onPageStarted(view, url, favicon)
        // The blank page gets no onPageStarted callback, but its flags and timeout are still
        // reset.
        if (!"about:blank".equals(url)) {
            view?.let { webViewListener.onPageStarted(it) }
        }
        pageLoading = true
        loadTimedOut = false

        // Treat the page as timed out if it has not finished loading within 3 seconds
        Handler().postDelayed({ handleLoadTimeout(view) }, 3000L)
    }

    private fun handleLoadTimeout(view: WebView?) {
        if (pageLoading) {
            Logger.debug(TAG, "onPageStarted load page timeout")
            if (view != null)
                webViewListener.onPageCommitted(view)
            // Once set, onPageFinished is suppressed for this load, so the listener receives
            // onPageCommitted instead of both.
            loadTimedOut = true
        }
    }


    override fun onLoadResource(view: WebView?, url: String) {
        super.onLoadResource(view, url)
        Logger.debug(TAG, "onLoadResource($url)")
    }

    override fun onPageFinished(view: WebView, url: String?) {
        Logger.debug(TAG, "onPageFinished($url) invoked!!")
        super.onPageFinished(view, url)

        // Without ad data or a banner URL, nothing is reported and pageLoading stays true.
        if (adController.adData == null) {
            Logger.debug(
                TAG,
                "getAdData null, WebViewStateListener.onPageFinished skipped"
            )
            return
        }
        if (adController.adData?.bannerUrl == null) {
            Logger.debug(
                TAG,
                "getAdData().getBannerUrl() null, WebViewStateListener" +
                        ".onPageFinished skipped"
            )
            return
        }
        // Only URLs containing https end the load. Any other URL leaves pageLoading true, so the
        // timeout later reports onPageCommitted.
        if (view.url != null && null != url && url.contains("https")) {
            pageLoading = false
            // A finished URL that differs from the banner URL ends loading without a report.
            if (adController.adData?.bannerUrl == url && !loadTimedOut) {
                webViewListener.onPageFinished(view)
            }
        } else {
            Logger.debug(
                    TAG,
                    "url null or doesn't contains https, " +
                            "WebViewStateListener.onPageFinished skipped"
                )
        }
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        Logger.debug(TAG, "onReceivedError:$description")
        // From M on the platform calls the overload below, whose super call lands here too; it
        // reports the error, so this one reports only on older versions.
        if (adController.adData != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Only a failure of the banner URL itself is reported; other errors are just logged.
            if (adController.adData?.bannerUrl == failingUrl) {
                pageLoading = false
                adController.notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
            }
        }
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        super.onReceivedError(view, request, error)
        Logger.debug(TAG, "onReceivedError errorCode:" + error.errorCode)
        Logger.debug(TAG, "onReceivedError description:" + error.description)
        if (adController.adData != null) {
            // bannerUrl is compared as a string, so a null bannerUrl becomes the text null and
            // matches no real request.
            if (adController.adData?.bannerUrl.toString() == request.url.toString()
            ) {
                pageLoading = false
                adController.notifyError(VponAdRequest.VponErrorCode.NETWORK_ERROR)
            }
        }
    }

    fun interceptMraidRequest(path: String?): WebResourceResponse? {
        Logger.debug(TAG, ">>>>>>> shouldInterceptRequest $path")
        if ("mraid.js" == path) {
            Logger.debug(TAG, "include mraid.js")
            // Readiness is set before the script is read, so it stays set even if reading fails.
            adController.setReady(true)
            try {
                return WebResourceResponse("text/html", "UTF-8", loadMraidStream())
            } catch (e: IOException) {
                // Returning null lets the WebView request the file itself.
                return null
            }
        }
        return null
    }

    companion object {
        private const val TAG = "VponWebViewClient"
    }
}
