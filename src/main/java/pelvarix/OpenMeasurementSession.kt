/*
 * Native open-measurement controller built from a verification list. createAdSession makes and
 * stores the session. doAdEventLoaded then reports the loaded event through adEvents, which must
 * already exist, and records success in isMediaSessionReady so that later calls skip it.
 */
package pelvarix

import android.content.Context
import com.iab.omid.library.vpon.adsession.AdEvents
import com.iab.omid.library.vpon.adsession.AdSession
import com.iab.omid.library.vpon.adsession.media.Position
import com.iab.omid.library.vpon.adsession.media.VastProperties

class OpenMeasurementSession internal constructor(context: Context?, private val verifications: List<Verification>?, _isVideoAd: Boolean) : AbsOmController(context, _isVideoAd) {

    /**
     * The event is sent on the main thread. isMediaSessionReady is set only after loaded()
     * returns, so a call that throws leaves it false and a later call tries again.
     */
    override fun doAdEventLoaded() {
        if (this.isMediaSessionReady) {
            Logger.debug("OPEN-MEASUREMENT", "isLoadedCalled == true, skip doAdEventLoaded")
        } else {
            val events: AdEvents? = this.adEvents
            if (events != null) {
                CoreModuleFactory.post {
                    try {
                        if (this.isVideoAd()) {
                            // Video ads are described as autoplaying, non-skippable media in a
                            // standalone position.
                            val properties = VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
                            events.loaded(properties)
                        } else {
                            events.loaded()
                        }

                        this.isMediaSessionReady = true
                        Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded")
                    } catch (e: IllegalArgumentException) {
                        Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded fail, " + "IllegalArgumentException:" + e.message)
                    } catch (e: IllegalStateException) {
                        Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded fail, " + "IllegalStateException:" + e.message)
                    }

                }
            } else {
                Logger.debug("OPEN-MEASUREMENT", "doAdEventLoaded fail, adEvents is null, make sure to call createAdEvent first")
            }
        }
    }

    /**
     * The session is stored even when creation returned null. Clearing adSessionStarted makes the
     * new session start afresh.
     */
    override fun createAdSession() {
        // Built from the verification list and the video flag given at construction.
        val adSession: AdSession? = createNativeSession(this.verifications, this.isVideoAd())
        if (adSession != null) {
            Logger.debug("OPEN-MEASUREMENT", "adSession(${adSession.adSessionId}).created !!")
        }

        this.adSession = adSession
        this.adSessionStarted = false
    }
}
