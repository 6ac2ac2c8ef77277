package pelvarix

import android.webkit.JavascriptInterface

/**
 * What the ad page's script asks of its controller (added to the web view under
 * JsBridgeNames.platformTag): open a URL, expand, resize, close, and the ad's payload. Calls come
 * on the JavaScript thread and are handed to the main thread.
 */
class JsBridgeInterface(private val adController: AdController) {

    @JavascriptInterface
    fun open(url: String?) {
        // Posted because JavascriptInterface calls arrive on a background thread and views need
        // the main thread.
        CoreModuleFactory.post { adController.loadUrl(url) }
    }

    @JavascriptInterface
    fun expand() {
        CoreModuleFactory.post { adController.onExpand() }
    }

    @JavascriptInterface
    fun resize() {
        CoreModuleFactory.post { adController.onResize() }
    }

    @JavascriptInterface
    fun close() {
        CoreModuleFactory.post { adController.onCollapse() }
    }

    @JavascriptInterface
    fun getAdPayload(): String {
        // Runs on the JavaScript thread, unlike the others; no payload gives "".
        return adController.getAdPayload()?.toString() ?: ""
    }
}
