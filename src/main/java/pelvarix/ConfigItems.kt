package pelvarix

/**
 * A license key (bid) of the config's white list with its allowed percentage.
 */
data class AdBidRate(val bid: String, val allowPercentage: Double)

/**
 * Where the AdChoices button goes (position ul, ll, ur or lr) and the page it opens, for one
 * license key (bid), or for every other key when bid is null.
 */
data class AdChoicesItem(val bid: String?, val position: String, val link: String)

/**
 * The viewability check's sampling: one sample every interval ms, times samples for an impression.
 */
data class ViewabilityConfig(val interval: Long, val times: Int)
