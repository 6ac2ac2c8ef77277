/*
 * Drives Open Measurement for ads shown in a WebView. createAdSession builds a WebView session and
 * clears the started flag. Once the session has been started elsewhere, doAdEventLoaded sends the
 * loaded event once, and only for non-video ads. Without a WebView the session cannot work, which
 * is logged at construction.
 */
package pelvarix

import android.content.Context
import android.webkit.WebView

class DisplayAdOmController(context: Context?, private val webView: WebView?, isVideoAd: Boolean) :
  AbsOmController(context, isVideoAd) {
  init {
    adSession = null
    if (webView == null) {
      Logger.debug("AbsOmController", "construct DisplayAdOmController webview is null, om will not work")
    }
  }

  override fun doAdEventLoaded() {
    // Three guards apply in turn: the session must be started, the ad must not be a video ad, and
    // loaded must not have succeeded already. Each skipped case is only logged.
    if (isAdSessionStarted()) {
      if (!isVideoAd()) {
        if (!isMediaSessionReady) {
          adEvents?.let {
            // The event is posted to the main thread. The ready flag is set only after
            // loaded() succeeds, so a failed attempt can be retried.
            CoreModuleFactory.post {
              try {
                it.loaded()
                isMediaSessionReady = true
                Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded")
              } catch (ex: IllegalArgumentException) {
                Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalArgumentException:${ex.message}")
              } catch (ex: IllegalStateException) {
                Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded fail, IllegalStateException:${ex.message}")
              }
            }
          } ?: Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded fail, adEvents is null, make sure to call createAdEvent first")
        } else {
          Logger.debug("OPEN-MEASUREMENT", "isLoadedCalled == true, skip doAdEventLoaded")
        }
      } else {
        Logger.debug("OPEN-MEASUREMENT", "is video ad, skip doAdEventLoaded")
      }
    } else {
      Logger.debug("OPEN-MEASUREMENT", "skip doAdEventLoaded, _isAdSessionStart == false, make sure to call doAdSessionStart first, adSessionId(${adSession?.adSessionId}")
    }
  }

  /**
   * A new session starts out not started, so doAdEventLoaded is skipped until the session is
   * started again.
   */
  override fun createAdSession() {
    adSession = createWebViewSession(webView, isVideoAd())
    adSession?.let {
      Logger.debug("OPEN-MEASUREMENT", "adSession(${it.adSessionId}).created !!")
    }
    adSessionStarted = false
  }
}
