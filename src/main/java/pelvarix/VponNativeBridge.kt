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
        val dispatcher = CoreModuleFactory
        // Posting keeps listener callbacks off the JavaScript thread and in the order the page
        // sent them.
        dispatcher.post {
            videoEventHandler.onUserInteraction(InteractionType.CLICK)
        }
    }

    @JavascriptInterface
    fun performCallToAction() {
        val dispatcher = CoreModuleFactory
        // The call-to-action is reported before the click, both inside one posted block, so they
        // stay adjacent and ordered.
        dispatcher.post {
            videoEventHandler.onCallToAction();
            videoEventHandler.onUserInteraction(InteractionType.CLICK);
        }
    }

    @JavascriptInterface
    fun onStart(duration: Float, volume: Float) {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onStart(duration, volume);
        }
    }

    @JavascriptInterface
    fun onFirstQuartile() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onFirstQuartile();
        }
    }

    @JavascriptInterface
    fun onMidPoint() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onMidPoint();
        }
    }

    @JavascriptInterface
    fun onThirdQuartile() {

        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onThirdQuartile();
        }
    }

    @JavascriptInterface
    fun onComplete() {

        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onComplete();
        }
    }

    /**
     * Same effect as onVolumeChange; both names are exposed to page script.
     */
    @JavascriptInterface
    fun volumeChange(volume:Long) {

        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onVolumeChange(volume);
        }
    }


    // Always reported as a click, whatever type the page passes.
    @JavascriptInterface
    fun onAdUserInteraction(interactionType: InteractionType?) {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onUserInteraction(InteractionType.CLICK);
        }
    }

    @JavascriptInterface
    fun onBufferStart() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onBufferStart()
        }
    }

    @JavascriptInterface
    fun onBufferFinished() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onBufferFinished()
        }
    }

    @JavascriptInterface
    fun onPause() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onPause()
        }
    }

    @JavascriptInterface
    fun onResume() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onResume()
        }
    }

    @JavascriptInterface
    fun onVolumeChange(volume:Long) {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.onVolumeChange(volume);
        }

    }

    @JavascriptInterface
    fun onPlayerStateChanged(jsonString:String?) {
        val dispatcher = CoreModuleFactory
        // Only the exact strings "fullscreen" and "normal" map to a state; null or any other value
        // posts nothing.
        var state:PlayerState?=null

        if(jsonString == "fullscreen"){
            state = PlayerState.FULLSCREEN
        }else if(jsonString == "normal"){
            state = PlayerState.NORMAL
        }

        state?.let {
            dispatcher.post {
                videoEventHandler.onPlayerStateChanged(it);
            }
        }
    }

    @JavascriptInterface
    fun onReplay() {
        val dispatcher = CoreModuleFactory
        dispatcher.post {
            videoEventHandler.replay();
        }
    }

    /**
     * Unlike the other handlers this runs directly on the calling JavaScript thread, without
     * posting.
     */
    @JavascriptInterface
    fun onClose() {
        vponAdController.onCollapse();
    }

}
