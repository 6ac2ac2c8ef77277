/*
 * Exposed to the ad page's JavaScript: each annotated method can be called from script and
 * forwards a playback or interaction event to the VideoEventListener. WebView invokes these
 * methods off the UI thread. Most of them therefore hand the listener call to
 * CoreModuleFactory.post. getLastViewablePercentage and onClose instead touch the controller on
 * the calling thread.
 */
package pelvarix

import android.webkit.JavascriptInterface
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState

class VponNativeBridge(
    private val vponAdController: AdController,
    private val videoEventHandler:VideoEventListener
) {

    companion object {
        const val TAG = "VponNativeBridgeImpl"
        const val EMPTY = ""
    }

    @JavascriptInterface
    fun getLastViewablePercentage():Double {
        return vponAdController.exposurePercent
    }

    @JavascriptInterface
    fun onClick() {
        CoreModuleFactory.post {
            videoEventHandler.onUserInteraction(InteractionType.CLICK)
        }
    }

    @JavascriptInterface
    fun performCallToAction() {
        CoreModuleFactory.post {
            videoEventHandler.onCallToAction();
            videoEventHandler.onUserInteraction(InteractionType.CLICK);
        }
    }

    @JavascriptInterface
    fun onStart(duration: Float, volume: Float) {
        CoreModuleFactory.post {
            videoEventHandler.onStart(duration, volume);
        }
    }

    @JavascriptInterface
    fun onFirstQuartile() {
        CoreModuleFactory.post {
            videoEventHandler.onFirstQuartile();
        }
    }

    @JavascriptInterface
    fun onMidPoint() {
        CoreModuleFactory.post {
            videoEventHandler.onMidPoint();
        }
    }

    @JavascriptInterface
    fun onThirdQuartile() {
        CoreModuleFactory.post {
            videoEventHandler.onThirdQuartile();
        }
    }

    @JavascriptInterface
    fun onComplete() {
        CoreModuleFactory.post {
            videoEventHandler.onComplete();
        }
    }

    @JavascriptInterface
    fun volumeChange(volume:Long) {
        CoreModuleFactory.post {
            videoEventHandler.onVolumeChange(volume);
        }
    }


    // Always reported as a click, whatever type the page passes.
    @JavascriptInterface
    fun onAdUserInteraction(interactionType: InteractionType?) {
        CoreModuleFactory.post {
            videoEventHandler.onUserInteraction(InteractionType.CLICK);
        }
    }

    @JavascriptInterface
    fun onBufferStart() {
        CoreModuleFactory.post {
            videoEventHandler.onBufferStart()
        }
    }

    @JavascriptInterface
    fun onBufferFinished() {
        CoreModuleFactory.post {
            videoEventHandler.onBufferFinished()
        }
    }

    @JavascriptInterface
    fun onPause() {
        CoreModuleFactory.post {
            videoEventHandler.onPause()
        }
    }

    @JavascriptInterface
    fun onResume() {
        CoreModuleFactory.post {
            videoEventHandler.onResume()
        }
    }

    @JavascriptInterface
    fun onVolumeChange(volume:Long) {
        CoreModuleFactory.post {
            videoEventHandler.onVolumeChange(volume);
        }

    }

    @JavascriptInterface
    fun onPlayerStateChanged(jsonString:String?) {
        var state:PlayerState?=null

        if(jsonString == "fullscreen"){
            state = PlayerState.FULLSCREEN
        }else if(jsonString == "normal"){
            state = PlayerState.NORMAL
        }

        state?.let {
            CoreModuleFactory.post {
                videoEventHandler.onPlayerStateChanged(it);
            }
        }
    }

    @JavascriptInterface
    fun onReplay() {
        CoreModuleFactory.post {
            videoEventHandler.replay();
        }
    }

    @JavascriptInterface
    fun onClose() {
        vponAdController.onCollapse();
    }

}
