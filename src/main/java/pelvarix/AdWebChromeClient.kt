package pelvarix

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/**
 * Puts the ad page's console messages in the log.
 */
class AdWebChromeClient : WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger.debug("AdWebChromeClient", consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")")
        // True marks the message handled, so the web view does not log it again.
        return true
    }
}
