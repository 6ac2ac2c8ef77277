// Stand-in for the Open Measurement SDK's ad session API (com.iab.omid.library.vpon.adsession;
// not served on Maven Central): partner, session configuration and context, sessions and their
// ad events. It measures nothing: every session made is kept in AdSession.sessions, and each
// records in its events what it is told (registerAdView, obstruction, start, loaded, impression,
// media events, finish), refusing an impression outside a started, unfinished session.
package com.iab.omid.library.vpon.adsession

import android.view.View
import android.webkit.WebView
import com.iab.omid.library.vpon.Omid
import com.iab.omid.library.vpon.adsession.media.VastProperties
import java.net.URL
import java.util.Collections
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

enum class CreativeType { DEFINED_BY_JAVASCRIPT, HTML_DISPLAY, NATIVE_DISPLAY, VIDEO }

enum class ImpressionType { UNSPECIFIED }

enum class Owner { NATIVE, JAVASCRIPT, NONE }

enum class FriendlyObstructionPurpose { VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String): Partner = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String, val resourceUrl: URL, val verificationParameters: String) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String, resourceUrl: URL, verificationParameters: String) =
            VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)
    }
}

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner?
) {
    val isNativeImpressionOwner: Boolean
        get() = impressionOwner == Owner.NATIVE

    val isNativeMediaEventsOwner: Boolean
        get() = mediaEventsOwner == Owner.NATIVE

    companion object {
        /**
         * The impression type and isolateVerificationScripts are ignored here, so the
         * configuration keeps only creative type and owners; the SDK's factory keeps them in the
         * configuration.
         */
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner?,
            isolateVerificationScripts: Boolean
        ) = AdSessionConfiguration(creativeType, impressionOwner, mediaEventsOwner)
    }
}

class AdSessionContext private constructor(
    val partner: Partner,
    val webView: WebView?,
    val verificationScriptResources: List<VerificationScriptResource>
) {
    companion object {
        /**
         * contentUrl and customReferenceData are ignored and no verification scripts are kept,
         * whereas the SDK's HTML context holds both values.
         */
        @JvmStatic
        fun createHtmlAdSessionContext(partner: Partner, webView: WebView, contentUrl: String?, customReferenceData: String?) =
            AdSessionContext(partner, webView, emptyList())

        /**
         * The script in omidJsScriptContent is dropped and no web view is set, whereas the SDK's
         * native context keeps the script.
         */
        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJsScriptContent: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?
        ) = AdSessionContext(partner, null, ArrayList(verificationScriptResources))
    }
}

class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    val adSessionId: String = UUID.randomUUID().toString()
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    private var started = false
    private var finished = false

    /**
     * Only records an event and does not keep the view, unlike the SDK, whose session tracks the
     * registered ad view.
     */
    fun registerAdView(adView: View?) {
        record("registerAdView")
    }

    fun addFriendlyObstruction(view: View, purpose: FriendlyObstructionPurpose, detailedReason: String?) {
        record("obstruction $purpose")
    }

    fun start() {
        started = true
        record("start")
    }

    fun finish() {
        finished = true
        record("finish")
    }

    internal fun checkLive(event: String) {
        if (!started || finished) {
            throw IllegalStateException("$event outside a started session")
        }
        record(event)
    }

    internal fun record(event: String) {
        events.add(event)
    }

    companion object {
        @JvmField
        val sessions: MutableList<AdSession> = CopyOnWriteArrayList()

        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration?, context: AdSessionContext): AdSession? {
            check(Omid.isActive) { "Omid not activated" }
            requireNotNull(configuration) { "no configuration" }
            val session = AdSession(configuration, context)
            sessions.add(session)
            return session
        }
    }
}

class AdEvents private constructor(private val session: AdSession) {
    fun impressionOccurred() {
        session.checkLive("impression")
    }

    fun loaded() {
        session.record("loaded")
    }

    fun loaded(vastProperties: VastProperties) {
        session.record("loaded " + vastProperties.position)
    }

    companion object {
        @JvmStatic
        fun createAdEvents(session: AdSession): AdEvents = AdEvents(session)
    }
}
