/*
 * Wraps one Open Measurement ad session for an ad: it builds either an HTML session around a
 * WebView or a native session with verification scripts, then drives that session from ad
 * lifecycle events and player callbacks. onAdEvent is the entry point: AD_LOADED starts the
 * session, AD_IMPRESSION records an impression, and AD_DESTROYED finishes it. The flags
 * sessionFinished, adSessionStarted and impressionFired gate the later calls, so events sent after
 * a finish are dropped. Obstructions passed to setObstructions are attached only to a session
 * built after they are set.
 */
package pelvarix

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import com.iab.omid.library.vpon.Omid
import com.iab.omid.library.vpon.adsession.AdEvents
import com.iab.omid.library.vpon.adsession.AdSession
import com.iab.omid.library.vpon.adsession.AdSessionConfiguration
import com.iab.omid.library.vpon.adsession.AdSessionContext
import com.iab.omid.library.vpon.adsession.CreativeType
import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose
import com.iab.omid.library.vpon.adsession.ImpressionType
import com.iab.omid.library.vpon.adsession.Owner
import com.iab.omid.library.vpon.adsession.Partner
import com.iab.omid.library.vpon.adsession.VerificationScriptResource
import com.iab.omid.library.vpon.adsession.media.InteractionType
import com.iab.omid.library.vpon.adsession.media.MediaEvents
import com.iab.omid.library.vpon.adsession.media.PlayerState
import com.vpon.ads.VponAdRequest
import com.vpon.pojo.VponObstructView
import java.lang.ref.WeakReference
import java.net.URL
import java.util.regex.Pattern

/**
 * Holds the context weakly, so the controller does not keep it alive; the constructor's isVideoAd
 * is only reported back by isVideoAd(), because the session builders take their own flag.
 */
abstract class AbsOmController(context: Context?, private val isVideoAd: Boolean) : OmController,
    OmController.SessionListener, AdEventObserver {
    companion object {
        /**
         * Allows letters, digits and spaces only, with at least one character; isValidDescription
         * adds the 50-character limit.
         */
        private val descriptionPattern: Pattern = Pattern.compile("^[a-zA-Z0-9 ]+$")
    }

    /**
     * If the context is gone, activateOmid fails on !!; inside the session builders that exception
     * is caught, and they return null.
     */
    private val contextRef = WeakReference(context)
    /**
     * The partner is created on first use and shared by both session builders.
     */
    private val partnerLazy = lazy { Partner.createPartner("Vpon", "v5.6.7") }
    val partner: Partner
        get() = partnerLazy.value

    /**
     * createNativeSession assigns this, and the block posted by doAdSessionFinish clears it;
     * createWebViewSession only returns its session without storing it here.
     */
    var adSession: AdSession? = null
    protected var mediaEvents: MediaEvents? = null
    var sessionFinished = false
    var isMediaSessionReady = false
    protected var adSessionConfiguration: AdSessionConfiguration? = null
    /**
     * This is the caller's own list, not a copy, so clearObstructions empties the caller's list
     * too.
     */
    private var obstructViews: MutableList<VponObstructView>? = null
    var adSessionStarted = false
    /**
     * This is never reset, so registerAdView acts once per controller, even if a later session is
     * created.
     */
    private var adViewRegistered = false
    /**
     * Only createAdEvents assigns this; while it is null, doImpression does nothing after passing
     * its checks.
     */
    var adEvents: AdEvents? = null
        private set
    var impressionFired = false

    /**
     * The application context is passed so that activation does not hold an Activity.
     */
    fun activateOmid() {
        Omid.activate(contextRef.get()!!.applicationContext)
    }

    /**
     * A null result makes createNativeSession return null, because a native session cannot be
     * built without the service script.
     */
    fun getServiceJs(): String? =
        Logger.run {
            debug("AbsOmController", "getServiceJs invoked!!")
            ResourcesHelper(contextRef.get()).getOpenMeasurementServiceJs()
        }

    override fun isVideoAd(): Boolean = isVideoAd

    override fun isAdSessionStarted(): Boolean = adSessionStarted

    override fun clearObstructions() {
        obstructViews?.clear()
    }

    override fun setObstructions(obstructViews: MutableList<VponObstructView>?) {
        this.obstructViews = obstructViews
    }

    /**
     * Every notify method follows this pattern: it forwards to mediaEvents only while the session
     * is not finished, and the call is dropped silently when mediaEvents is null, as on web video
     * sessions or before the first native start.
     */
    override fun notifyBufferStart() {
        if (!sessionFinished) {
            mediaEvents?.bufferStart()
        }
    }

    override fun notifyMidpoint() {
        if (!sessionFinished) {
            mediaEvents?.midpoint()
        }
    }

    override fun notifyStart(duration: Float, volume: Float) {
        if (!sessionFinished) {
            mediaEvents?.start(duration, volume)
        }
    }

    override fun notifyFirstQuartile() {
        if (!sessionFinished) {
            mediaEvents?.firstQuartile()
        }
    }

    override fun notifyPause() {
        if (!sessionFinished) {
            mediaEvents?.pause()
        }
    }

    override fun notifyUserInteraction(interactionType: InteractionType) {
        if (!sessionFinished) {
            mediaEvents?.adUserInteraction(interactionType)
        }
    }

    override fun notifyComplete() {
        if (!sessionFinished) {
            mediaEvents?.complete()
        }
    }

    override fun notifyResume() {
        if (!sessionFinished) {
            mediaEvents?.resume()
        }
    }

    override fun notifyVolumeChange(volume: Long) {
        if (!sessionFinished) {
            // The Long volume is converted to Float for the media events call, so 1 becomes 1.0f.
            mediaEvents?.volumeChange(volume.toFloat())
        }
    }

    override fun notifyBufferFinish() {
        if (!sessionFinished) {
            mediaEvents?.bufferFinish()
        }
    }

    override fun notifyThirdQuartile() {
        if (!sessionFinished) {
            mediaEvents?.thirdQuartile()
        }
    }

    override fun notifyPlayerStateChange(playerState: PlayerState) {
        if (!sessionFinished) {
            mediaEvents?.playerStateChange(playerState)
        }
    }

    /**
     * A null description counts as valid. "Skip button" passes, while "skip-button" or any
     * 51-character string fails and is logged. The builders then attach the obstruction with a
     * null description instead of dropping it.
     */
    fun isValidDescription(description: String?): Boolean {
        if (description != null) {
            val matcher = descriptionPattern.matcher(description)
            if (description.length > 50 || !matcher.matches()) {
                Logger.error("AbsOmController", "addFriendlyObstruction description format is illegal!!!"
                        + " description limit at 50 characters and characters contain only `A-z`,`0-9` or a space")
                return false
            }
        }
        return true
    }

    /**
     * This does nothing while there is no session. The registered flag is set only after a real
     * registration, so a call made before the session exists does not block a later one.
     */
    override fun registerAdView(adView: View?) {
        with(Logger) {
            debug("AbsOmController", "adView is null ? ${adView == null}")
            adSession?.also {
                if (!adViewRegistered) {
                    debug("OPEN-MEASUREMENT", "adSession(${it.adSessionId}).registerAdView")
                    it.registerAdView(adView)
                    adViewRegistered = true
                }
            }
        }
    }

    /**
     * AD_LOADED starts the session before doAdEventLoaded so the session is live when that runs; other
     * event types are ignored.
     */
    override fun onAdEvent(type: AdEventType) {
        when (type) {
            AdEventType.AD_LOADED -> {
                startAdSession()
                doAdEventLoaded()
            }
            AdEventType.AD_IMPRESSION -> doImpression()
            AdEventType.AD_DESTROYED -> doAdSessionFinish()
            else -> {}
        }
    }

    /**
     * Creates AdEvents at most once per controller. When the library throws
     * IllegalArgumentException or IllegalStateException, the failure is only logged and adEvents
     * stays null, so a later call may try again.
     */
    override fun createAdEvents() {
        adSession?.also {
            if (adEvents == null) {
                try {
                    adEvents = AdEvents.createAdEvents(it)
                    val adSessionId = adSession?.adSessionId
                    Logger.debug("AbsOmController", "createAdEvent success, adSessionId($adSessionId)")
                } catch (e: IllegalArgumentException) {
                    val adSessionId = adSession?.adSessionId
                    Logger.debug("AbsOmController", "createAdEvent fail, IllegalArgumentException:${e.message}"
                            + ", adSessionId($adSessionId)")
                } catch (e: IllegalStateException) {
                    val adSessionId = adSession?.adSessionId
                    Logger.debug("AbsOmController", "createAdEvent fail, IllegalStateException:${e.message}"
                            + ", adSessionId($adSessionId)")
                }
            } else {
                val adSessionId = adSession?.adSessionId
                Logger.debug("AbsOmController", "adEvents already created, skip createAdEvent()"
                        + ", adSessionId($adSessionId)")
            }
        } ?: run {
            // adSession is null on this branch, so the logged id is always null.
            val adSessionId = adSession?.adSessionId
            Logger.debug("AbsOmController", "createAdEvent fail, adSession null, adSessionId($adSessionId)")
        }
    }

    /**
     * A finished session is left alone. Otherwise the session is started on the main thread,
     * either directly or through a post.
     */
    override fun startAdSession() {
        adSession?.let { session ->
            if (!sessionFinished) {
                // Media events must be created before start(), so only on the first start, and
                // only when the configuration names the native side as media-events owner; the web
                // view video path gives that role to JavaScript, so mediaEvents stays null there.
                if (!adSessionStarted && adSessionConfiguration!!.isNativeMediaEventsOwner) {
                    mediaEvents = MediaEvents.createMediaEvents(session)
                }
                // When the start is posted, both flags below are set at once, before the posted
                // start has actually run.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    session.start()
                } else {
                    // Start the session on the main thread
                    Handler(Looper.getMainLooper()).post {
                        adSession!!.start()
                    }
                }
            } else {
                return
            }
            Logger.debug("OPEN-MEASUREMENT", "adSession(${session.adSessionId}).start !!")
            sessionFinished = false
            adSessionStarted = true
        }
    }

    /**
     * The checks run in a fixed order. An impression is sent only when native code owns
     * impressions: native sessions and web display sessions qualify, but web video sessions do
     * not, because their configuration gives impressions to JavaScript.
     */
    override fun doImpression() {
        if (!adSessionStarted) {
            Logger.debug("OPEN-MEASUREMENT", "skip doImpression, _isAdSessionStart == false"
                    + ", make sure to call doAdSessionStart first, adSessionId(${adSession?.adSessionId})")
            return
        }
        if (sessionFinished) {
            Logger.debug("OPEN-MEASUREMENT", "skip doImpression, isAdSessionFinished == true"
                    + ", adSession is already finished, adSessionId(${adSession?.adSessionId})")
            return
        }
        if (adSessionConfiguration == null) {
            Logger.debug("OPEN-MEASUREMENT", "skip doImpression"
                    + ", adSessionConfiguration == null, adSessionId(${adSession?.adSessionId})")
            return
        }
        if (adSessionConfiguration?.isNativeImpressionOwner == false) {
            Logger.debug("OPEN-MEASUREMENT", "skip doImpression"
                    + ", isNativeImpressionOwner == false, adSessionId(${adSession?.adSessionId})")
            return
        }
        if (impressionFired) {
            Logger.debug("OPEN-MEASUREMENT", "skip doImpression, isImpressionFired == true"
                    + ", adSessionId(${adSession?.adSessionId})")
            return
        }
        // impressionOccurred runs inside the block handed to CoreModuleFactory.post.
        // impressionFired becomes true only after that call returns without an
        // IllegalStateException.
        adEvents?.run {
            CoreModuleFactory.post {
                try {
                    impressionOccurred()
                    impressionFired = true
                    val adSessionId = adSession?.adSessionId
                    Logger.debug("OPEN-MEASUREMENT", "doImpression success, adSessionId($adSessionId)")
                } catch (e: IllegalStateException) {
                    val adSessionId = adSession?.adSessionId
                    Logger.debug("OPEN-MEASUREMENT", "doImpression fail, IllegalStateException:${e.message}"
                            + ", adSessionId($adSessionId)")
                }
            }
        }
    }

    /**
     * The finish, the nulling of adSession and the finished flag all happen inside the posted
     * block. Until that block runs, notify calls and doImpression still pass the sessionFinished
     * check.
     */
    override fun doAdSessionFinish() {
        adSession?.run {
            CoreModuleFactory.post {
                Logger.debug("OPEN-MEASUREMENT", "adSession($adSessionId).finish invoked!!")
                finish()
                adSession = null
                sessionFinished = true
            }
        } ?: run {
            Logger.debug("AbsOmController", "skip doAdSessionFinish, adSession == null")
        }
    }

    /**
     * Maps the request's purposes one to one. Any value beyond the four listed ones falls back to
     * OTHER.
     */
    fun toOmidPurpose(purpose: VponAdRequest.FriendlyObstructionPurpose): FriendlyObstructionPurpose =
        when (purpose) {
            VponAdRequest.FriendlyObstructionPurpose.VIDEO_CONTROLS -> FriendlyObstructionPurpose.VIDEO_CONTROLS
            VponAdRequest.FriendlyObstructionPurpose.CLOSE_AD -> FriendlyObstructionPurpose.CLOSE_AD
            VponAdRequest.FriendlyObstructionPurpose.NOT_VISIBLE -> FriendlyObstructionPurpose.NOT_VISIBLE
            VponAdRequest.FriendlyObstructionPurpose.OTHER -> FriendlyObstructionPurpose.OTHER
            else -> FriendlyObstructionPurpose.OTHER
        }

    /**
     * For video, impressions and media events belong to JavaScript and the creative type is
     * DEFINED_BY_JAVASCRIPT. For display, native code owns impressions and no side owns media
     * events. The configuration is stored in the field for startAdSession and doImpression, but
     * the session itself is only returned.
     */
    fun createWebViewSession(
        webView: WebView?,
        isVideoAd: Boolean
    ): AdSession? =
        Logger.run {
            debug("AbsOmController", "getWebViewAdSession invoked!!")
            debug("AbsOmController", "webView is null ? ${webView == null}")
            // Without a WebView, no configuration is built and the earlier configuration field is
            // kept.
            if (webView == null) {
                debug("AbsOmController", "getWebViewAdSession return null, webView null")
                null
            } else {
                try {
                    activateOmid()
                    val creativeType = if (isVideoAd) CreativeType.DEFINED_BY_JAVASCRIPT else CreativeType.HTML_DISPLAY
                    adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        creativeType,
                        ImpressionType.UNSPECIFIED,
                        if (isVideoAd) Owner.JAVASCRIPT else Owner.NATIVE,
                        if (isVideoAd) Owner.JAVASCRIPT else Owner.NONE, false
                    )
                    val context = AdSessionContext.createHtmlAdSessionContext(partner, webView, null, null)
                    AdSession.createAdSession(adSessionConfiguration, context)?.apply {
                        obstructViews?.forEach { obstructView ->
                            val description: String? = if (isValidDescription(obstructView.description)) {
                                obstructView.description
                            } else {
                                null
                            }
                            addFriendlyObstruction(
                                obstructView.obstructView,
                                toOmidPurpose(obstructView.purpose),
                                description
                            )
                        }
                    }
                } catch (e: Exception) {
                    null
                }
            }
        }

    /**
     * Builds one script resource for each resource URL of each verification, but only when both
     * vendorKey and verificationParams are non-empty. A malformed URL is logged and skipped. For
     * example, with two verifications where one has an empty vendorKey, only the other one's URLs
     * are kept, and an empty result becomes null.
     */
    fun getVerificationResources(
        verifications: List<Verification>?,
        isVideo: Boolean
    ): MutableList<VerificationScriptResource>? =
        mutableListOf<VerificationScriptResource>().also { list ->
            verifications?.forEach { verification ->
                val vendorKey = verification.vendorKey
                val verificationParameters = verification.verificationParams
                verification.verificationResources?.forEach { resource ->
                    try {
                        val resourceURL = URL(resource)
                        if (!vendorKey.isNullOrEmpty() && !verificationParameters.isNullOrEmpty()) {
                            val scriptResource = VerificationScriptResource
                                .createVerificationScriptResourceWithParameters(vendorKey, resourceURL, verificationParameters)
                            list.add(scriptResource)
                        }
                    } catch (iex: Exception) {
                        iex.message?.let { Logger.error("AbsOmController", it, iex) }
                    }
                }
            }
        }.also {
            if (it.size == 0) {
                Logger.debug("AbsOmController", "getVerificationScriptResources return null")
            }
        }.takeIf {
            it.size > 0
        }

    /**
     * For video, the creative type is VIDEO and native code owns both impressions and media
     * events. For display, the type is NATIVE_DISPLAY and the media owner is null.
     */
    fun createNativeSession(
        verifications: List<Verification>?,
        isVideoAd: Boolean
    ): AdSession? =
        try {
            activateOmid()
            val videoEventsOwner = if (isVideoAd) Owner.NATIVE else null
            Logger.debug("AbsOmController", "videoEventsOwner is null ? ${videoEventsOwner == null}")
            // The configuration field is replaced before the checks below, so it changes even when
            // this method returns null.
            adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                if (isVideoAd) CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY,
                ImpressionType.UNSPECIFIED, Owner.NATIVE, videoEventsOwner, false
            )
            val serviceJs = getServiceJs()
            val list = getVerificationResources(verifications, isVideoAd)
            // A missing service script or an empty verification list both lead to null, and then
            // no session is stored.
            if (list == null || serviceJs == null) {
                Logger.debug("AbsOmController", "getNativeSession return null")
                null
            } else {
                val context = AdSessionContext.createNativeAdSessionContext(partner, serviceJs, list, null, null)
                adSession = AdSession.createAdSession(adSessionConfiguration, context)
                obstructViews?.forEach { obstructView ->
                    val description = if (isValidDescription(obstructView.description)) {
                        obstructView.description
                    } else {
                        null
                    }
                    // Obstructions are added right after creation; with an invalid description
                    // they are added with null instead.
                    adSession?.addFriendlyObstruction(obstructView.obstructView, toOmidPurpose(obstructView.purpose), description)
                }
                adSession
            }
        } catch (e: Exception) {
            null
        }
}
