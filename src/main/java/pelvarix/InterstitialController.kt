/*
 * Runs a full-screen ad: it loads the ad into a web view, shows it in a separate activity and
 * passes lifecycle events to listeners. The static load creates a controller, wraps it in an ad
 * object, attaches a LoadAdListener and requests an ad. onAdReceived then builds the container, a
 * fresh web view and a viewability tracker, and marks the controller ready. showAd works once per
 * controller: it registers the controller under the ad's key and starts the activity with that
 * key. Closing goes through onDestroy, which finishes the activity and reports the close before
 * the base teardown.
 */
package pelvarix

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.RelativeLayout
import com.vpon.ads.R
import com.vpon.ads.VponAdActivity
import com.vpon.ads.VponAdListener
import com.vpon.ads.VponAdRequest
import com.vpon.ads.VponFullScreenContentCallback
import com.vpon.ads.VponInterstitialAd
import com.vpon.ads.VponInterstitialAdLoadCallback
import com.vpon.pojo.VponObstructView

internal class InterstitialController(context: Context, licenseKey: String?) : AbsAdController(context, licenseKey) {
    /**
     * Receives show failures from showAd and the events LoadAdListener forwards; while it is null,
     * those events are dropped.
     */
    var fullScreenCallback: VponFullScreenContentCallback? = null

    init {
        // The web view is built on the main thread. If construction throws, the controller
        // is marked no-fill, so a later requestAd returns before touching the ad session.
        CoreModuleFactory.post {
            try {
                this.vponWebView = VponWebView(this@InterstitialController)
            } catch (e: Exception) {
                Logger.error("VponInterstitialController", "webView construct fail")
                this.isNoFill = true
            }

        }
        this.pageSession = this.vponWebView
    }

    /**
     * After the base handling, onAdOpened is reported under listenerLock; LoadAdListener turns it
     * into onAdShowedFullScreenContent.
     */
    override fun onViewVisible() {
        super.onViewVisible()
        Logger.debug("VPON-AD-LIFECYCLE", "###onAdOpened invoked!!")
        synchronized(listenerLock) {
            if (adListener != null) {
                adListener!!.onAdOpened()
            }
        }
    }

    override fun getPlatform(): String {
        return JsBridgeNames.platformTag
    }

    /**
     * Inflates the layout with no parent and wires its default close button to onCloseClicked; the
     * cast and !! require the layout root to be a RelativeLayout that holds that button.
     */
    private fun createContainerView(): ViewGroup {
        val view =
            LayoutInflater.from(getContext()).inflate(R.layout.vpon_interstitial_ad_container, null, false)
        val container = view as RelativeLayout
        container.findViewById<View>(R.id.vpon_interstitial_default_close_btn)!!
            .setOnClickListener { view: View ->
                this.onCloseClicked(view)
            }
        return container
    }

    fun showAd() {
        Logger.debug("VponInterstitialController", "showInterstitialAd invoked!!")
        // isAvailable is cleared before the data check, so a show that fails on missing data (code
        // 0) still uses up the single show, and any later call reports code 1.
        if (isAvailable) {
            isAvailable = false
            if (adData == null) {
                this.fullScreenCallback?.onAdFailedToShowFullScreenContent(0)
                Logger.error("VponInterstitialController", "showInterstitialAd invoked, but ad data null")
                return
            }

            // Image loading is unblocked only at show time, on the main thread, and only
            // if the web view exists.
            CoreModuleFactory.post {
                val temp = vponWebView
                if (null != temp) {
                    temp.setBlockLoadImage(false)
                }
            }
            viewabilityTracker?.startMeasuring()
            // registered under the same key that is handed to the activity below
            registerController(this.adData?.controllerKey, this)

            val activityIntent = Intent()
            // setFlags replaces any earlier flags, then NEW_TASK is added, because starting an
            // activity from a context that is not an activity requires it.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // VponAdActivity looks up this controller with this key, so it must match the key
            // passed to registerController.
            activityIntent.putExtra("k3y_vp0n_controller_", this.adData?.controllerKey)
            activityIntent.setClass(getContext()!!, VponAdActivity::class.java)
            getContext()!!.startActivity(activityIntent)
            // startActivity returns before the activity is on screen, so observers hear AD_SHOW
            // early.
            this.notifyObservers(AdEventType.AD_SHOW)
        } else {
            this.fullScreenCallback?.onAdFailedToShowFullScreenContent(1)
            Logger.error("VponInterstitialController", "InterstitialAd had been fired only once")
        }
    }

    private fun onCloseClicked(view: View) {
        Logger.debug("VponInterstitialController", "close clicked!!")
        this.onDestroy()
    }

    /**
     * Finishes the host activity if one is set and reports onAdClosed, which LoadAdListener maps
     * to onAdDismissedFullScreenContent; the base teardown runs last.
     */
    override fun onDestroy() {
        this.activity?.finish()
        synchronized(listenerLock) {
            if (this.adListener != null) {
                Logger.debug("VPON-AD-LIFECYCLE", "###onAdClosed invoked!!")
                adListener!!.onAdClosed()
            }
        }
        super.onDestroy()
    }

    override fun getPlacementType(): String {
        return "mraid.PLACEMENT_TYPE.INTERSTITIAL"
    }

    override fun requestAd(vponRequestParams: AdRequestParams, callback: AdViewContract.AdResponseCallback<AdData>) {
        super.requestAd(vponRequestParams, callback)
        // Only a controller whose web view was built goes on to clear adSession for the new
        // request.
        if (isNoFill) {
            return
        }

        this.adSession = null
    }

    override fun onAdReceived(vponAdData: AdData) {
        super.onAdReceived(vponAdData)
        // Each received ad gets a new container and a new web view, created after reset.
        val container: ViewGroup = createContainerView()
        super.attachAdView(container)
        this.reset()
        this.vponWebView = VponWebView(this)
        this.pageSession = this.vponWebView
        if (this.vponWebView != null) {
            this.loadAdUrl(this.vponWebView, vponAdData)
            val viewParent: ViewParent? = vponWebView?.parent
            val isViewParentViewGroup: Boolean = viewParent is ViewGroup
            Logger.debug("VponInterstitialController", "viewParent instanceOf ViewGroup ? $isViewParentViewGroup")
            // A view can have only one parent and addView throws otherwise, so the web view is
            // first removed from any current parent.
            if (isViewParentViewGroup) {
                (viewParent as ViewGroup).removeView(this.vponWebView)
            }

            // Index 0 draws the web view first, so the layout's close button stays on top of it.
            container.addView(this.vponWebView, 0)
        }

        // setReady(true) comes last, after the view and the tracker both exist.
        this.viewabilityTracker = InterstitialExposureListener(adView, obstructViews, licenseKey)
        this.setReady(true)
    }

    companion object {
        /**
         * Results reach adLoadCallback through LoadAdListener, which passes on the ad object that
         * wraps this controller.
         */
        fun load(
            context: Context,
            licenseKey: String,
            adRequest: VponAdRequest,
            adLoadCallback: VponInterstitialAdLoadCallback
        ) {
            val controller = InterstitialController(context, licenseKey)
            val ad: VponInterstitialAd = VponInterstitialAd(controller)
            controller.setAdListener(LoadAdListener(adLoadCallback, ad, controller))
            controller.requestAd(adRequest.requestParams, RequestCallback(controller))
        }

        /**
         * Load results go to the load callback. Click, impression, open and close go to the
         * controller's fullScreenCallback, which is read at event time, so a callback set after
         * loading still gets them.
         */
        class LoadAdListener(
            private val callback: VponInterstitialAdLoadCallback,
            private val ad: VponInterstitialAd,
            private val controller: InterstitialController
        ) : VponAdListener() {
            override fun onAdClicked() {
                super.onAdClicked()
                controller.fullScreenCallback?.onAdClicked()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                controller.fullScreenCallback?.onAdDismissedFullScreenContent()
            }

            override fun onAdImpression() {
                super.onAdImpression()
                controller.fullScreenCallback?.onAdImpression()
            }

            override fun onAdOpened() {
                super.onAdOpened()
                controller.fullScreenCallback?.onAdShowedFullScreenContent()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                callback.onAdLoaded(ad)
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                callback.onAdFailedToLoad(mapErrorCode(errorCode))
            }

            // unknown codes are reported as network errors
            fun mapErrorCode(errorCode: Int): VponAdRequest.VponErrorCode {
                // For example, 3 becomes NO_FILL, 99 becomes EXCEED_ENDURANCE and 4 falls to the
                // default.
                return when (errorCode) {
                    0 -> VponAdRequest.VponErrorCode.INTERNAL_ERROR
                    1 -> VponAdRequest.VponErrorCode.INVALID_REQUEST
                    2 -> VponAdRequest.VponErrorCode.NETWORK_ERROR
                    3 -> VponAdRequest.VponErrorCode.NO_FILL
                    99 -> VponAdRequest.VponErrorCode.EXCEED_ENDURANCE
                    else -> VponAdRequest.VponErrorCode.NETWORK_ERROR
                }
            }

        }
    }

    /**
     * Adds nothing to AdViewExposureListener; showAd starts its measuring.
     */
    inner class InterstitialExposureListener(adView: View?, friendlyObstructionViews: List<VponObstructView>?, licenseKey: String?) :
        AdViewExposureListener(adView, friendlyObstructionViews, licenseKey)
}
