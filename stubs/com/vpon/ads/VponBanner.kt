// Stand-in for the Vpon SDK's VponBanner (com.vpon.ads; not served on Maven Central): the banner
// view an app adds to its layout. Loading is handed to pelvarix's BannerAdController, which puts
// the ad's web view inside this view.
package com.vpon.ads

import android.content.Context
import android.widget.RelativeLayout
import pelvarix.BannerAdController
import pelvarix.RequestCallback

class VponBanner(context: Context, val licenseKey: String?, val adSize: VponAdSize?) : RelativeLayout(context) {
    private val controller = BannerAdController(this)

    fun setAdListener(adListener: VponAdListener?) {
        controller.setAdListener(adListener)
    }

    // A banner asks again after the controller's delay.
    fun loadAd(adRequest: VponAdRequest) {
        adRequest.requestParams.isRefresh = true
        controller.requestAd(adRequest.requestParams, RequestCallback(controller))
    }

    // The banner takes the size its ad size names, in dp.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        super.onMeasure(MeasureSpec.makeMeasureSpec(((adSize?.width ?: 0) * density).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(((adSize?.height ?: 0) * density).toInt(), MeasureSpec.EXACTLY))
    }

    fun destroy() {
        controller.onDestroy()
    }
}
