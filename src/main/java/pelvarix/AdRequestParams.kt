package pelvarix

import com.vpon.pojo.VponObstructView

/**
 * What an ad request carries besides the license key: the friendly obstruction views and whether
 * a banner asks again after BannerAdController's delay.
 */
class AdRequestParams {
    var obstructViews: MutableList<VponObstructView>? = null
    /**
     * Defaults to false, marking a first request rather than a repeat.
     */
    var isRefresh = false
}
