// Stand-in for the Vpon SDK's native ad API (com.vpon.ads; not served on Maven Central):
// VponNativeAd hands loading to pelvarix's NativeAdController, which fills in the fields parsed
// from the ad (title, body, call to action, icon, cover, rating); registerViewForInteraction hands
// the app's ad view to the controller for clicks, exposure and the AdChoices button.
// VponMediaView is the cover's place in that view.
package com.vpon.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.vpon.pojo.MediaContent
import pelvarix.NativeAdController
import pelvarix.RequestCallback

class VponNativeAd(context: Context, licenseKey: String?) : NativeAdFields() {
    private val controller = NativeAdController(context, licenseKey)

    var mediaContent: MediaContent? = null
        set(value) {
            field = value
            controller.setMediaContent(value)
        }

    fun setAdListener(adListener: VponAdListener?) {
        controller.setAdListener(adListener)
    }

    fun withNativeAdLoadedListener(listener: OnNativeAdLoadedListener?): VponNativeAd {
        controller.setOnNativeAdLoadedListener(listener)
        return this
    }

    fun loadAd(adRequest: VponAdRequest) {
        controller.loadAd(adRequest.requestParams, RequestCallback(controller), this)
    }

    // Clicks, exposure and the AdChoices button of the app's view that shows this ad.
    fun registerViewForInteraction(adView: View) {
        controller.attachAdView(adView)
    }

    fun destroy() {
        controller.onDestroy()
    }

    /** An icon or cover image: its URL and size in pixels. */
    class Image(val url: String, val width: Int, val height: Int)

    /** A native ad's fields alone, for a caller that keeps no VponNativeAd. */
    class NativeAdData : NativeAdFields()

    abstract class OnNativeAdLoadedListener {
        abstract fun onNativeAdLoaded(nativeAd: VponNativeAd)
        open fun onNativeAdLoaded(nativeAdData: NativeAdData) {}
    }
}

/** Where a native ad's cover goes inside the app's ad view. */
class VponMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)

/** The fields of a native ad, as the ad's URL gives them. */
abstract class NativeAdFields {
    private var title: String? = null
    private var body: String? = null
    private var callToAction: String? = null
    private var socialContent: String? = null
    private var icon: VponNativeAd.Image? = null
    private var coverImage: VponNativeAd.Image? = null
    private var ratingValue = 0.0
    private var ratingScale = 0.0
    var coverUrl: String? = null
        private set

    fun getTitle(): String? = title
    fun setTitle(title: String) { this.title = title }
    fun getBody(): String? = body
    fun setBody(body: String) { this.body = body }
    fun getCallToAction(): String? = callToAction
    fun setCallToAction(callToAction: String) { this.callToAction = callToAction }
    fun getSocialContent(): String? = socialContent
    fun setSocialContent(socialContent: String) { this.socialContent = socialContent }
    fun getIcon(): VponNativeAd.Image? = icon
    fun setIcon(width: Int, height: Int, url: String) { icon = VponNativeAd.Image(url, width, height) }
    fun getCoverImage(): VponNativeAd.Image? = coverImage
    fun setCoverImage(width: Int, height: Int, url: String) { coverImage = VponNativeAd.Image(url, width, height) }
    fun setCoverUrl(url: String) { coverUrl = url }
    fun getRatingValue(): Double = ratingValue
    fun getRatingScale(): Double = ratingScale
    fun setRating(scale: Double, value: Double) {
        ratingScale = scale
        ratingValue = value
    }
}
