package pelvarix

import com.vpon.ads.VponAdRequest
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.Call
import retrofit2.Response

/**
 * Hands the ad network's answer to its controller: a body becomes the AdData of
 * onAdDataReceived; an empty or unsuccessful answer is NO_FILL, one that is not an ad
 * INTERNAL_ERROR and a failed request NETWORK_ERROR, each told on the main thread.
 */
class RequestCallback(private val controller: AbsAdController) : AdViewContract.AdResponseCallback<AdData> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // string() reads the body once; it is kept so the log below can show it.
        val body = response.body()?.string()
        if (!response.isSuccessful || body.isNullOrEmpty()) {
            fail(VponAdRequest.VponErrorCode.NO_FILL)
            return
        }
        try {
            // Only JSONException is caught; anything else the controller throws goes up.
            controller.onAdDataReceived(AdData(body))
        } catch (e: JSONException) {
            Logger.error("RequestCallback", "not an ad: $body", e)
            fail(VponAdRequest.VponErrorCode.INTERNAL_ERROR)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Logger.error("RequestCallback", "ad request failed", t)
        fail(VponAdRequest.VponErrorCode.NETWORK_ERROR)
    }

    private fun fail(errorCode: VponAdRequest.VponErrorCode) {
        // Posted so notifyError runs on the main thread, whatever thread the answer came on.
        CoreModuleFactory.post { controller.notifyError(errorCode) }
    }
}
