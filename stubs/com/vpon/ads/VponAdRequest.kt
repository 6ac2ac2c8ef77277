// Stand-in for the Vpon SDK's request and listener API (com.vpon.ads; the SDK is not served on
// Maven Central): VponAdRequest with its builder and codes, VponAdSize, VponAdListener and the
// interstitial callbacks. Only the members pelvarix and the app call.
package com.vpon.ads

import pelvarix.AdRequestParams

class VponAdRequest private constructor() {
    val requestParams = AdRequestParams()

    class Builder {
        fun build(): VponAdRequest = VponAdRequest()
    }

    enum class VponErrorCode(val errorCode: Int, val errorDescription: String) {
        INTERNAL_ERROR(0, "Internal error"),
        INVALID_REQUEST(1, "Invalid request"),
        NETWORK_ERROR(2, "Network error"),
        NO_FILL(3, "No fill"),
        EXCEED_ENDURANCE(99, "Exceed endurance")
    }

    enum class FriendlyObstructionPurpose {
        VIDEO_CONTROLS,
        CLOSE_AD,
        NOT_VISIBLE,
        OTHER
    }
}

/** A banner's size in dp; toString gives "WIDTHxHEIGHT". */
class VponAdSize(val width: Int, val height: Int) {
    override fun toString(): String = "${width}x$height"

    companion object {
        @JvmField
        val BANNER = VponAdSize(320, 50)

        @JvmField
        val IAB_MRECT = VponAdSize(300, 250)
    }
}

/** Ad events of a banner, interstitial or native ad; override the ones wanted. */
open class VponAdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}

abstract class VponInterstitialAdLoadCallback {
    abstract fun onAdLoaded(interstitialAd: VponInterstitialAd)
    abstract fun onAdFailedToLoad(errorCode: VponAdRequest.VponErrorCode)
}

open class VponFullScreenContentCallback {
    open fun onAdFailedToShowFullScreenContent(errorCode: Int) {}
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}
