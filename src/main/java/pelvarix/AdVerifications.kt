package pelvarix

import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds an ad type with its verification entries. The companion holds the short wire values of
 * the ad types and the short names of serialised fields.
 */
class AdVerifications(
    var adType: String,
    val verifications: List<Verification> ) {

    companion object {
        val webType = "d"

        val webVideoType = "dv"

        val nativeType = "n"

        val nativeVideoType = "nv"

        /**
         * Shares the value "v" with valueKey, so the two must be read in separate objects.
         */
        val videoType = "v"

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

        /**
         * Reads {"t": ad type, "v": [{"vendor", "VerificationParameters", "JavaScriptResource":
         * [{"apiFramework": "omid", "u": script URL}]}]}; scripts of another framework are left out.
         */
        fun parse(json: JSONObject): AdVerifications {
            val verifications = ArrayList<Verification>()
            val items = json.optJSONArray(valueKey) ?: JSONArray()
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                val scripts = item.optJSONArray(JAVASCRIPT_RESOURCE_KEY) ?: JSONArray()
                val resources = ArrayList<String>()
                for (j in 0 until scripts.length()) {
                    val script = scripts.getJSONObject(j)
                    if (script.optString(API_FRAMEWORK_KEY) == OMID_KEY) {
                        resources.add(script.optString(urlKey))
                    }
                }
                verifications.add(Verification(item.optString(VENDOR_KEY), item.optString(VERIFICATION_PARAMETERS_KEY), resources))
            }
            return AdVerifications(json.optString(typeKey), verifications)
        }
    }
}
