package pelvarix

/**
 * Holds an ad type with its verification entries. The companion keys are short wire names for
 * serialised fields.
 */
class AdVerifications(
    var adType: String,
    val verifications: List<Verification> ) {

    companion object {
        val dataKey = "d"

        val dataVersionKey = "dv"

        val nameKey = "n"

        val nameVersionKey = "nv"

        /**
         * Shares the value "v" with valueKey, so the two must be read in separate objects.
         */
        val versionKey = "v"

        val typeKey = "t"

        val keyKey = "k"

        val platformKey = "p"

        val urlKey = "u"

        val valueKey = "v"


        private const val VENDOR_KEY = "vendor"
        private const val API_FRAMEWORK_KEY = "apiFramework"
        private const val OMID_KEY = "omid"
        private const val JAVASCRIPT_RESOURCE_KEY = "JavaScriptResource"
        private const val VERIFICATION_PARAMETERS_KEY = "VerificationParameters"
    }
}
