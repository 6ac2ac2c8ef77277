/*
 * Provides the WebView that shows an ad and passes lifecycle events into the page's script.
 * Construction applies the settings, a content description, a full-size layout and a hidden
 * vertical scrollbar. Each fire method logs, then hands a guarded call on window._internal_android
 * to runScript, which posts it to the main thread. loadUrl remembers the last address so that a
 * repeat gets a cache-defeating query parameter, and the companion builds a user-agent string with
 * non-printable characters escaped.
 */
package pelvarix

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

open class AdWebView(context: Context) : WebView(context), AdController.WebViewEvents {
    private var mLastUrl: String = "about:blank"

    init {
        configureSettings()
        contentDescription = "VponWebView"
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        isVerticalScrollBarEnabled = false
    }

    /**
     * Posting to the main looper lets any thread trigger a script, since WebView calls belong on
     * that thread; the null callback drops the script's result.
     */
    open fun runScript(script: String) {
        Handler(Looper.getMainLooper()).post { evaluateJavascript(script, null) }
    }

    override fun firePause() {
        Logger.info("VponWebView", "firePauseEvent")
        runScript("javascript:try{window._internal_android.onPause();}catch(e){console.log(e);}")
    }

    override fun fireImpression() {
        Logger.info("VponWebView", "fireImpressionEvent")
        runScript("javascript:try{window._internal_android.onImpression();}catch(e){console.log(e);}")
    }

    override fun fireResume() {
        Logger.info("VponWebView", "fireResumeEvent")
        runScript("javascript:try{window._internal_android.onResume();}catch(e){console.log(e);}")
    }

    override fun fireShow() {
        Logger.info("VponWebView", "fireShowEvent")
        runScript("javascript:try{window._internal_android.onShow();}catch(e){console.log(e);}")
    }

    /**
     * Network images start blocked and stay blocked until setBlockLoadImage(false) runs; file and
     * content access are off, while script, DOM storage, geolocation and autoplay without a
     * gesture are on.
     */
    fun configureSettings() {
        setInitialScale(0)
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setSupportZoom(true)
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.domStorageEnabled = true
        settings.allowFileAccess = false
        settings.allowContentAccess = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.setGeolocationEnabled(true)
        settings.databaseEnabled = true
        settings.blockNetworkImage = true
    }

    /**
     * Besides dropping the cache and history, this turns network image blocking back on.
     */
    fun clearWebData() {
        clearCache(true)
        clearHistory()
        setBlockLoadImage(true)
    }

    override fun loadUrl(url: String) {
        Logger.info("VponWebView", "loadUrl($url) invoked!!")
        // Loading the same URL again gets a timestamp parameter so it is fetched anew
        if (mLastUrl.equals(url)) {
            val uri = Uri.parse(url).buildUpon()
            uri.appendQueryParameter("_dynamic", System.currentTimeMillis().toString())
            super.loadUrl(uri.toString())
        } else {
            super.loadUrl(url)
            mLastUrl = url
        }
    }

    fun setBlockLoadImage(block: Boolean) {
        settings.blockNetworkImage = block
    }

    companion object {
        fun buildUserAgent(context: Context): String {
            val userAgent: String? = try {
                WebSettings.getDefaultUserAgent(context)
            } catch (e: Exception) {
                // If the platform call throws, the JVM property is used instead; if that is null,
                // only the suffix is returned.
                System.getProperty("http.agent")
            }
            var mobileUserAgent = StringBuilder()
            if (userAgent != null) {
                var index = 0
                val length = userAgent.length
                while (index < length) {
                    val nextChar = userAgent.get(index)
                    if (nextChar.toInt() > 0x1f && nextChar.toInt() < 127) {
                        mobileUserAgent.append(nextChar)
                    } else {
                        mobileUserAgent.append(String.format("\\u%04x", nextChar.toInt()))
                    }

                    index++
                }
            }

            mobileUserAgent.append("(Mobile; pelvarix-sdk-a-v5.6.7)")
            return mobileUserAgent.toString()
        }
    }
}
