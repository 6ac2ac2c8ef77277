/*
 * Holds an advertising id and its limit-tracking flag as a value. Equality and hash use both
 * fields, so instances with the same id and flag are equal.
 */
package pelvarix

class VponAdInfo(val adId: String, isLimitTracking: Boolean) {
    val limitTracking: Boolean

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is VponAdInfo) return false
        val vponAdInfo = o
        if (adId != vponAdInfo.adId) return false
        return limitTracking == vponAdInfo.limitTracking
    }

    override fun hashCode(): Int {
        var result = adId.hashCode()
        // With the same adId, a true flag hashes one higher than a false one.
        result = 31 * result + if (limitTracking) 1 else 0
        return result
    }

    override fun toString(): String {
        return "VponAdInfo(adId=$adId, isLimitTracking=$limitTracking)"
    }

    init {
        limitTracking = isLimitTracking
    }
}
