package pelvarix

import android.view.View
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.vpon.pojo.VponObstructView

/**
 * An Open Measurement session for one ad: created with its friendly obstructions, started with the
 * ad view registered, told the ad loaded and the impression, then finished. A video ad's player
 * events go to its SessionListener.
 */
interface OmController {
    fun isVideoAd(): Boolean
    fun isAdSessionStarted(): Boolean
    fun clearObstructions()
    /**
     * Set before createAdSession, which creates the session with these obstructions.
     */
    fun setObstructions(obstructViews: MutableList<VponObstructView>?)
    fun registerAdView(adView: View?)
    fun createAdSession()
    fun createAdEvents()
    /**
     * Register the ad view first; the session starts with it.
     */
    fun startAdSession()
    fun doAdEventLoaded()
    fun doImpression()
    fun doAdSessionFinish()

    /**
     * Mirrors VideoAdCallback; VideoEventTracker forwards each callback here.
     */
    interface SessionListener {
        fun notifyStart(duration: Float, volume: Float)
        fun notifyFirstQuartile()
        fun notifyMidpoint()
        fun notifyThirdQuartile()
        fun notifyComplete()
        fun notifyPause()
        fun notifyResume()
        fun notifyBufferStart()
        fun notifyBufferFinish()
        fun notifyVolumeChange(volume: Long)
        fun notifyUserInteraction(interactionType: InteractionType)
        fun notifyPlayerStateChange(playerState: PlayerState)
    }
}
