// Stand-in for the Vpon SDK's VponBanner (com.vpon.ads; not served on Maven Central): the banner
// view an app adds to its layout. Loading is handed to pelvarix's BannerAdController, which puts
// the ad's web view inside this view.
package com.vpon.ads

import android.content.Context
import android.widget.RelativeLayout

class VponBanner(context: Context, val licenseKey: String?, val adSize: VponAdSize?) : RelativeLayout(context) {
    private var adListener: VponAdListener? = null

    fun setAdListener(adListener: VponAdListener?) {
        this.adListener = adListener
    }

    fun loadAd(adRequest: VponAdRequest) {
    }

    fun destroy() {
        removeAllViews()
    }
}
