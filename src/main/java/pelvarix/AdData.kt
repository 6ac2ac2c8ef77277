package pelvarix

import org.json.JSONObject

/**
 * One ad as the ad network answers it, a JSON object kept as payload: "bannerUrl" is the page a
 * banner or interstitial loads, "url" a native ad's URL whose query holds its fields,
 * "controllerKey" the key VponAdActivity finds the controller by, "requestId" the request's id,
 * "mediaKey" the AdMetadata key and "om" the Open Measurement verifications. The viewability
 * check keeps its largest and last exposure here.
 */
class AdData(val payload: String) {
    /**
     * Must stay above the fields, which read it while the object is built. A payload that is not a
     * JSON object throws JSONException here, which RequestCallback reports as INTERNAL_ERROR.
     */
    private val json = JSONObject(payload)
    val bannerUrl: String? = text("bannerUrl")
    val url: String? = text("url")
    val controllerKey: String? = text("controllerKey")
    var requestId: String? = text("requestId")
    /**
     * Always built, even without a mediaKey; its mediaKey is then null.
     */
    val metadata: AdMetadata? = AdMetadata(text("mediaKey"), null)
    val verifications: AdVerifications? = json.optJSONObject("om")?.let { AdVerifications.parse(it) }
    var maxExposure = 0
        private set
    var lastExposure = 0
        private set

    fun updateMaxExposure(exposure: Int) {
        maxExposure = exposure
    }

    fun updateLastExposure(exposure: Int) {
        lastExposure = exposure
    }

    /**
     * A missing key and an empty value both come back as null.
     */
    private fun text(key: String): String? = json.optString(key).ifEmpty { null }
}
