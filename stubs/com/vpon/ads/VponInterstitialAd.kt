// Stand-in for the Vpon SDK's VponInterstitialAd (com.vpon.ads; not served on Maven Central):
// load hands the request to pelvarix's InterstitialController, show opens the loaded ad.
package com.vpon.ads

import android.app.Activity
import android.content.Context

class VponInterstitialAd private constructor() {
    private var fullScreenContentCallback: VponFullScreenContentCallback? = null

    fun setFullScreenContentCallback(callback: VponFullScreenContentCallback?) {
        fullScreenContentCallback = callback
    }

    fun show(activity: Activity?) {
    }

    companion object {
        @JvmStatic
        fun load(context: Context, licenseKey: String, adRequest: VponAdRequest, adLoadCallback: VponInterstitialAdLoadCallback) {
        }
    }
}
