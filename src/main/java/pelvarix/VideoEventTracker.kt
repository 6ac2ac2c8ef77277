package pelvarix

import android.content.Context
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.PlayerState

/**
 * The URL of the native video ad being tracked.
 */
class VideoTrackingData(val adUrl: String?)

/**
 * Takes a native video's player events from its web view's bridge, passes each to the Open
 * Measurement session's media events (when the ad has one) and to the onVideo... hook a
 * controller overrides to tell the app.
 */
open class VideoEventTracker(
    val publisherContext: Context?,
    private val videoEvents: OmController.SessionListener?,
    val trackingData: VideoTrackingData
) : VideoEventListener {

    /**
     * Called from onStart; it forwards as the media start.
     */
    open fun onVideoProgress(duration: Float, volume: Float) {
        // A null videoEvents makes every forward here a no-op.
        videoEvents?.notifyStart(duration, volume)
    }

    open fun onVideoPaused() {
        videoEvents?.notifyPause()
    }

    open fun onVideoResumed() {
        videoEvents?.notifyResume()
    }

    open fun onVideoCompleted() {
        videoEvents?.notifyComplete()
    }

    /**
     * Passes whatever volume the bridge reports, muted or not.
     */
    open fun onVideoMuteChanged(volume: Long) {
        videoEvents?.notifyVolumeChange(volume)
    }

    // The click itself reaches the session through onUserInteraction.
    open fun onClickThrough() {
        Logger.debug("VideoEventTracker", "call to action of ${trackingData.adUrl}")
    }

    override fun onPlayerStateChanged(newState: PlayerState?) {
        // Null states are dropped, since notifyPlayerStateChange takes a non-null PlayerState.
        if (newState != null) {
            videoEvents?.notifyPlayerStateChange(newState)
        }
    }

    override fun onStart(duration: Float, volume: Float) = onVideoProgress(duration, volume)

    override fun onPause() = onVideoPaused()

    override fun onResume() = onVideoResumed()

    /**
     * A replay is reported as a resume; the session gets no second start.
     */
    override fun replay() = onVideoResumed()

    override fun onComplete() = onVideoCompleted()

    override fun onVolumeChange(volume: Long) = onVideoMuteChanged(volume)

    override fun onCallToAction() = onClickThrough()

    /**
     * Quartiles and buffering have no overridable hook; they go only to the session.
     */
    override fun onFirstQuartile() {
        videoEvents?.notifyFirstQuartile()
    }

    override fun onMidPoint() {
        videoEvents?.notifyMidpoint()
    }

    override fun onThirdQuartile() {
        videoEvents?.notifyThirdQuartile()
    }

    override fun onBufferStart() {
        videoEvents?.notifyBufferStart()
    }

    override fun onBufferFinished() {
        videoEvents?.notifyBufferFinish()
    }

    override fun onUserInteraction(interactionType: InteractionType) {
        videoEvents?.notifyUserInteraction(interactionType)
    }
}
