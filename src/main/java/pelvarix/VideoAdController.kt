/*
 * Declares only a nested callback for the events a native video player reports: start with its
 * duration and volume, the quartiles, pause, buffering, volume, user interaction and state
 * changes.
 */
package pelvarix

import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState

/**
 * A native video ad's player, as its web view's script reports it.
 */
interface VideoAdController {

    interface VideoAdCallback {
        fun onStart(duration: Float, volume: Float)
        fun onFirstQuartile()
        fun onMidPoint()
        fun onThirdQuartile()
        fun onComplete()
        fun onPause()
        fun onResume()
        fun onBufferStart()
        fun onBufferFinished()
        fun onVolumeChange(volume: Long)
        fun onUserInteraction(interactionType: InteractionType)
        /**
         * The state may arrive as null; VideoEventTracker's method of the same name passes on only
         * a non-null state.
         */
        fun onPlayerStateChanged(newState: PlayerState?)
    }
}
