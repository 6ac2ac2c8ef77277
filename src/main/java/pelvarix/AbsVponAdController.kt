/*
 * Base for ad controllers that measure how much of an ad view is on screen and turn that into an
 * impression. An inner exposure listener, hooked to the view's ViewTreeObserver, writes the
 * visible percent and rects into fields that a Timer task samples on its own thread. Once enough
 * samples are above 50%, the task records exposure data in the ad data and calls onImpression,
 * which passes AD_IMPRESSION to the registered observers. requestAd clears the timer, listeners
 * and session before each new ad, and onDestroy releases them. A static map passes controllers
 * between callers by transaction id.
 */
package pelvarix

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.view.View
import com.vpon.ads.VponAdListener
import com.vpon.ads.VponAdRequest
import com.vpon.consent.VponUCB
import com.vpon.pojo.VponObstructView
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class AbsVponAdController<T>(context: Context, licenseKey: String?) : AdViewContract<T> {
    var licenseKey: String?

    // guards the ad listener and its callbacks
    val listenerLock = Any()
    /**
     * Held while exposure values are written into the ad data and while the timer task calls
     * onImpression.
     */
    val exposureLock = Any()
    /**
     * Weak so the controller does not keep the context alive; getContext returns null once it has
     * been collected.
     */
    val contextRef = WeakReference(context)
    /**
     * Monitor the timer task waits on before firing the impression when skipWait is false.
     */
    val waitLock = Any()

    var visibleRect = Rect()

    var adRect = Rect()
    /**
     * These helpers are obtained while the constructor's context parameter still holds the context
     * strongly, so the weak reference is still set when they read it.
     */
    val deviceInfo = DeviceInfo.obtain(contextRef.get())
    val networkScanner = NetworkScanner.obtain(contextRef.get())
    val settingsHelper = SettingsProvider.obtain(contextRef.get())
    val consentManager = VponUCB.getInstance(contextRef.get())

    var adSession: OmController? = null
    var obstructViews: MutableList<VponObstructView>? = null
        private set
    var activity: Activity? = null
        private set

    var adView: View? = null

    /**
     * When true the impression fires as soon as enough samples are collected; when false the timer
     * task first blocks on waitLock.
     */
    var skipWait = false
    var adReady = false

    /**
     * Latest percent written by the exposure listener; the timer task counts a tick only when this
     * is above 50.
     */
    var viewablePercent = 0.0

    var viewabilityTimer: Timer? = null

    var adListener: VponAdListener? = null
        private set
    var viewabilityTracker: AbsExposureListener? = null
    /**
     * Keeps the scroll and layout listeners from being added twice to the ViewTreeObserver.
     */
    private var trackingAttached = false

    /**
     * The license key line is logged only for a non-null key.
     */
    init {
        this.licenseKey = licenseKey
        Logger.info("SDK-VERSION", "v5.6.7")
        Logger.info("BUILD-DATE", "20240731")
        val key = this.licenseKey
        if (key != null) {
            Logger.info("LICENSE-KEY", key)
        }
    }

    /**
     * Timer delay and period in milliseconds, and the sample count used when followMRCRule is
     * true; both are read when a check starts, so changes apply only to the next one. With 76 and
     * 13, an impression needs 13 ticks above 50%, not necessarily in a row, so it comes at least
     * 13 × 76 = 988 ms after the start.
     */
    var checkInterval = 76L
    var requiredSamples = 13
    /**
     * Copy-on-write so notification can iterate while other threads add or remove; duplicates are
     * kept and each entry is notified.
     */
    private val observers = CopyOnWriteArrayList<AdEventObserver>()

    override fun getContext(): Context? {
        return contextRef.get()
    }

    override fun getView(): View? {
        return adView
    }

    open fun attachAdView(adView: View?) {
        this.adView = adView
    }

    open fun startViewabilityCheck(followMRCRule: Boolean) {
        Logger.verbose(TAG, "doViewabilityCheck invoked")
        // Only one timer per ad; a second call while one exists is ignored even if followMRCRule
        // differs. A new ad's request and the controller's release cancel it.
        if (viewabilityTimer != null) {
            Logger.verbose(TAG, "doViewabilityCheck.checkViewableTimer is not null, skip")
            return
        }
        val timer = Timer()
        viewabilityTimer = timer
        val viewabilityCheckTask = ViewabilityCheckTask(followMRCRule, this)
        timer.schedule(viewabilityCheckTask, checkInterval, checkInterval)
    }

    //region AdView
    override fun isAdReady(): Boolean {
        Logger.verbose(TAG, "isAdReady ? $adReady")
        return adReady
    }

    override fun attachActivity(activity: Activity?) {
        this.activity = activity
    }

    /**
     * adReady is cleared before anything is released; releaseResources does not unregister
     * observers, so the ones still registered receive AD_DESTROYED.
     */
    override fun onDestroy() {
        adReady = false
        releaseResources()
        notifyObservers(AdEventType.AD_DESTROYED)
    }

    override fun onImpression() {
        notifyObservers(AdEventType.AD_IMPRESSION)
    }

    /**
     * Base step for each new ad: clears the previous ad's session, listeners and timer, then keeps
     * the obstruct views for the new one.
     */
    override fun requestAd(vponRequestParams: AdRequestParams, callback: AdViewContract.AdResponseCallback<T>) {
        resetVariables()
        obstructViews = vponRequestParams.obstructViews
    }

    /**
     * The session is unregistered before it is dropped, so it gets no events meant for the next
     * ad.
     */
    open fun resetVariables() {
        Logger.verbose(TAG, "resetVariables invoked!!")
        removeObserver(adSession as AdEventObserver?)
        adSession = null
        setViewabilityListenersEnabled(false)
        viewabilityTimer?.cancel()
        viewabilityTimer = null
    }

    /**
     * Runs under listenerLock so it cannot interleave with setAdListener swapping the listener.
     */
    fun onAdLoaded() {
        synchronized(listenerLock) {
            Logger.verbose(TAGLifeCycle, "onAdLoaded invoked")
            adListener?.onAdLoaded()
        }
    }

    override fun setAdListener(adListener: VponAdListener?) {
        synchronized(listenerLock) {
            this.adListener = adListener
        }
    }

    /**
     * Observers are notified while listenerLock is still held, so a setAdListener call from
     * another thread waits until they return.
     */
    fun onAdFailedToLoad(vponErrorCode: VponAdRequest.VponErrorCode) {
        synchronized(listenerLock) {
            Logger.verbose(TAGLifeCycle, "onAdFailedToLoad(" + vponErrorCode.errorDescription + ") invoked!!")
            adListener?.onAdFailedToLoad(vponErrorCode.errorCode)
            notifyObservers(AdEventType.AD_FAILED_TO_LOAD)
        }
    }

    /**
     * The session is finished only when the subclass reports one; the timer is cancelled and
     * nulled so a later startViewabilityCheck can create a new one.
     */
    open fun releaseResources() {
        obstructViews?.clear()
        viewabilityTimer?.cancel()
        viewabilityTimer = null
        if (hasAdSession()) {
            adSession?.doAdSessionFinish()
        }
    }

    abstract fun hasAdSession(): Boolean

    /**
     * Samples the controller's visible percent once per period. With followMRCRule it needs
     * controller.requiredSamples ticks above 50%; without it, one such tick is enough.
     */
    class ViewabilityCheckTask(followMRCRule: Boolean, controller: AbsVponAdController<*>) : TimerTask() {
        private var exposureCount = 0
        private val requiredSamples: Int
        private val effectiveExposures = ArrayList<Int>()
        private val controller: AbsVponAdController<*>

        override fun run() {
            val percentText = String.format(Locale.TAIWAN, "%.2f", controller.viewablePercent)
            Logger.verbose(TAG, "doViewabilityCheck.run(" + percentText + "%:" + exposureCount + ") invoked")
            // only samples with more than half of the ad visible count toward the impression
            if (controller.viewablePercent > 50.0) {
                // Stored percents are truncated, so 73.9 is kept as 73; no more than
                // requiredSamples values are stored.
                if (exposureCount < requiredSamples) {
                    effectiveExposures.add(controller.viewablePercent.toInt())
                }
                exposureCount++
            }
            // Each stored sample comes with an increment, so when the count is reached the list
            // holds requiredSamples entries; the highest and the last go into the ad data.
            if (exposureCount == requiredSamples) {
                if (controller.adData is AdData) {
                    synchronized(controller.exposureLock) {
                        val adData = controller.adData as AdData
                        adData.updateMaxExposure(Collections.max(effectiveExposures))
                        adData.updateLastExposure(effectiveExposures[effectiveExposures.size - 1])
                    }
                }
                if (controller.skipWait) {
                    synchronized(controller.exposureLock) { controller.onImpression() }
                } else {
                    // Blocks the Timer's single thread on waitLock until it is notified, so no
                    // other tick runs meanwhile; an interruption drops the impression.
                    synchronized(controller.waitLock) {
                        try {
                            (controller.waitLock as java.lang.Object).wait()
                            synchronized(controller.exposureLock) { controller.onImpression() }
                        } catch (ignore: InterruptedException) {
                        }
                    }
                }
            }
        }

        init {
            this.controller = controller
            // Read once at creation, so later changes to the controller's requiredSamples do not
            // affect a running check.
            requiredSamples = if (followMRCRule) controller.requiredSamples else 1
        }
    }

    /**
     * Does nothing while the view or the tracker is missing. Disabling always stops measuring and
     * removes both listeners; exceptions, such as the IllegalStateException a dead
     * ViewTreeObserver throws, are swallowed.
     */
    open fun setViewabilityListenersEnabled(enable: Boolean) {
        val adView = adView ?: return
        val viewabilityTracker = viewabilityTracker ?: return
        try {
            val observer = adView.viewTreeObserver
            if (enable) {
                if (!trackingAttached) {
                    trackingAttached = true
                    observer.addOnScrollChangedListener(viewabilityTracker)
                    observer.addOnGlobalLayoutListener(viewabilityTracker)
                }
            } else {
                trackingAttached = false
                viewabilityTracker.stopMeasuring()
                observer.removeOnScrollChangedListener(viewabilityTracker)
                observer.removeOnGlobalLayoutListener(viewabilityTracker)
            }
        } catch (ignore: Exception) {
        }
    }

    // endregion
    // region Observable
    open fun removeObserver(observer: AdEventObserver?) {
        if (observer != null) {
            observers.remove(observer)
        }
    }

    open fun addObserver(observer: AdEventObserver?) {
        if (observer != null) {
            observers.add(observer)
        }
    }

    /**
     * Runs on the calling thread with no lock; observers added or removed meanwhile, from any
     * thread, are left out of this pass.
     */
    open fun notifyObservers(event: AdEventType) {
        for (observer in observers) {
            observer.onAdEvent(event)
        }
    }

    // endregion
    open fun registerController(txId: String?, controller: AdViewContract<*>) {
        if (txId != null) {
            pendingControllers[txId] = controller
        }
    }

    /**
     * Refuses to open the URL when the ad view or its direct parent has alpha below 0.5; views
     * higher up are not checked. Example: a view alpha of 0.4 returns before any intent is built.
     */
    override fun loadUrl(url: String?) {
        if (adView != null) {
            if (adView!!.alpha < 0.5) {
                Logger.verbose(TAG, "ad view adView.getAlpha() < 0.5, don't open url")
                return
            } else {
                if (adView!!.parent is View) {
                    val parent = adView!!.parent as View
                    if (parent.alpha < 0.5) {
                        Logger.verbose(TAG, "ad view adView.parent.getAlpha() < 0.5, don't open url")
                        return
                    }
                }
            }
        }
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // NEW_TASK is needed because the held context may not be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A null url leaves the intent with no data.
        intent.data = url?.let { Uri.parse(it) }
        val currentContext = contextRef.get()
        if (currentContext != null) {
            try {
                currentContext.startActivity(intent)
                // The ad is closed only after startActivity succeeds; a missing context, or no app
                // for the URL, leaves it open.
                onClose()
            } catch (e: ActivityNotFoundException) {
                Logger.verbose(TAG, "startActivityFail, no activity for $url")
            }
        } else {
            Logger.verbose(TAG, "startActivityFail, context null")
        }
    }

    /**
     * Hook run when the exposure listener reports the view exposed; it does nothing by default.
     */
    open fun onViewVisible() {}

    /**
     * Inner so it writes directly into this controller's percent and rect fields, which the timer
     * task reads.
     */
    open inner class AdViewExposureListener(adView: View?,
                                            obstructViews: List<VponObstructView>?,
                                            licenseKey: String?) : AbsExposureListener(adView, obstructViews, licenseKey) {
        override fun onViewabilityChanged(percent: Double, localVisibleRect: Rect, obstructRects: Rect?, localAdRect: Rect) {
            viewablePercent = percent
            this@AbsVponAdController.visibleRect = localVisibleRect
            adRect = localAdRect
        }

        override fun onExposed() {
            Logger.verbose(TAGExposure, "onAdViewVisible invoked!!")
            onViewVisible()
        }
    }

    /**
     * Retrofit callback that only logs: the HTTP code at info or debug level depending on
     * logAtInfo, and a failure at error level only when it has a message.
     */
    class ResponseCallback(private val tag: String, private val logAtInfo: Boolean) : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (logAtInfo) {
                Logger.info(tag, "response.code : " + response.code())
            } else {
                Logger.debug(tag, "response.code : " + response.code())
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            val message = t.message
            if (message != null) {
                Logger.error(tag, message, t)
            }
        }

        companion object
    }

    companion object {
        private const val TAG = "AbsVponAdController"
        private const val TAGLifeCycle = "VPON-AD-LIFECYCLE"
        private const val TAGExposure = "AbsExposureListener"
        /**
         * Shared across all controllers and threads, keyed by transaction id; registerController
         * fills it and takeController empties it.
         */
        private val pendingControllers = ConcurrentHashMap<String, AdViewContract<*>>()

        /**
         * Removes the entry as it is read, so each txId can be taken only once; later calls, and a
         * null txId, return null.
         */
        fun takeController(txId: String?): AdViewContract<*>? {
            val controller = txId?.let { pendingControllers.remove(it) }
            return controller
        }
    }
}
