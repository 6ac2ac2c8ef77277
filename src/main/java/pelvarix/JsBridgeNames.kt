/*
 * Holds shared bridge values: mutable platform and flag strings, and the optional ad features with
 * their string names.
 */
package pelvarix

interface JsBridgeNames {

    companion object MraidDefaults {

        var platformTag = "_vpon_android"
        var enabledFlag: String? = "1"
        var disabledFlag: String? = "0"
    }

    enum class MraidFeature(private val feature: String) {
        SMS("sms"),
        TEL("tel"),
        CALENDAR("calendar"),
        STORE_PICTURE("storePicture"),
        INLINE_VIDEO("inLineVideo"),
        VPAID("vpaid"),
        LOCATION("location");

        override fun toString(): String {
            return this.feature
        }

        companion object {
            /**
             * Exact, case-sensitive linear match on the name: "inLineVideo" gives INLINE_VIDEO and
             * "inlinevideo" gives null. Null or empty input returns null without scanning.
             */
            fun fromValue(value: String?): MraidFeature? {
                var found: MraidFeature? = null

                if (value != null && value.length != 0) {

                    for (e in values()) {
                        if (e.feature == value) {
                            found = e
                            break
                        }
                    }

                }
                return found
            }

        }
    }

}
