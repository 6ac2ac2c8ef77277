// Stand-in for the Vpon SDK's VponInterstitialAd (com.vpon.ads; not served on Maven Central):
// load hands the request to pelvarix's InterstitialController, show opens the loaded ad.
package com.vpon.ads

import android.app.Activity
import android.content.Context
import pelvarix.InterstitialController

class VponInterstitialAd internal constructor(private val controller: InterstitialController) {

    fun setFullScreenContentCallback(callback: VponFullScreenContentCallback?) {
        controller.fullScreenCallback = callback
    }

    // The ad opens in VponAdActivity, started from the controller's context.
    fun show(activity: Activity?) {
        controller.showAd()
    }

    companion object {
        @JvmStatic
        fun load(context: Context, licenseKey: String, adRequest: VponAdRequest, adLoadCallback: VponInterstitialAdLoadCallback) {
            InterstitialController.load(context, licenseKey, adRequest, adLoadCallback)
        }
    }
}
