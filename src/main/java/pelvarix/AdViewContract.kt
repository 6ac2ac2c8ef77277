/*
 * Declares what an ad view offers for a response type T: fetch an ad with request parameters and a
 * Retrofit callback over the raw body, then receive and render the data, report errors by code,
 * and expose context, view and ad data.
 */
package pelvarix

import android.app.Activity
import android.content.Context
import android.view.View
import com.vpon.ads.VponAdListener
import com.vpon.ads.VponAdRequest
import okhttp3.ResponseBody
import retrofit2.Callback

interface AdViewContract<T> : AdLifecycleEvents {
    interface AdResponseCallback<T> : Callback<ResponseBody>

    fun getContext(): Context?

    fun requestAd(vponRequestParams: AdRequestParams, responseCallback: AdResponseCallback<T>)

    fun setAdListener(vponAdListener: VponAdListener?)

    fun onAdDataReceived(response: T)

    fun notifyError(errorCode: VponAdRequest.VponErrorCode)

    fun attachActivity(activity: Activity?)

    fun getView(): View?

    fun isAdReady(): Boolean

    fun renderAd(response: T)

    val adData: T?

    fun loadUrl(url: String?)
}
