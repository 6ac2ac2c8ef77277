// Stand-in for the Open Measurement SDK's media events (com.iab.omid.library.vpon.adsession.media;
// not served on Maven Central): each event of a video ad is recorded in its AdSession's events.
package com.iab.omid.library.vpon.adsession.media

import com.iab.omid.library.vpon.adsession.AdSession

enum class InteractionType { CLICK }

enum class PlayerState { NORMAL, FULLSCREEN }

enum class Position { STANDALONE }

class VastProperties private constructor(val isAutoPlay: Boolean, val position: Position) {
    companion object {
        @JvmStatic
        fun createVastPropertiesForNonSkippableMedia(isAutoPlay: Boolean, position: Position) = VastProperties(isAutoPlay, position)
    }
}

class MediaEvents private constructor(private val session: AdSession) {
    /**
     * Duration and volume go unchecked here, whereas the SDK rejects a non-positive duration or a
     * volume outside 0 to 1.
     */
    fun start(duration: Float, volume: Float) = session.checkLive("start $duration $volume")
    fun firstQuartile() = session.checkLive("firstQuartile")
    fun midpoint() = session.checkLive("midpoint")
    fun thirdQuartile() = session.checkLive("thirdQuartile")
    fun complete() = session.checkLive("complete")
    fun pause() = session.checkLive("pause")
    fun resume() = session.checkLive("resume")
    fun bufferStart() = session.checkLive("bufferStart")
    fun bufferFinish() = session.checkLive("bufferFinish")
    fun volumeChange(volume: Float) = session.checkLive("volumeChange $volume")
    fun adUserInteraction(interactionType: InteractionType) = session.checkLive("adUserInteraction $interactionType")
    fun playerStateChange(playerState: PlayerState) = session.checkLive("playerStateChange $playerState")

    companion object {
        @JvmStatic
        fun createMediaEvents(session: AdSession): MediaEvents = MediaEvents(session)
    }
}
