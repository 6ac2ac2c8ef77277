/*
 * Carries a bid-rate whitelist, ad choices entries and optional viewability settings.
 */
package pelvarix

data class PostConfig(

    val whiteList: List<AdBidRate>,

    val adChoicesInfoList: List<AdChoicesItem>,

    val viewabilityDetection : ViewabilityConfig? = null
)
