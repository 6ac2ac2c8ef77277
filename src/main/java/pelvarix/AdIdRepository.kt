/*
 * Keeps advertising identifiers in private shared preferences and refreshes them on worker
 * threads. resolveGoogleAdId serves the cached advertising id while it is under a day old.
 * Otherwise it starts UpdateAdIdRunnable and joins it, and the runnable writes the id, the
 * limit-tracking flag and a check time back to the same preferences. App set ids work the other
 * way: fetchAppSetId never waits. It starts UpdateAppScopeAndSetIdRunnable and returns null, and
 * the scope and id become readable on later calls once the Play services task succeeds. All
 * methods go through the inherited sp and contextRef set in init, so a null context leaves lookups
 * empty or defaulted.
 */
package pelvarix

import android.content.Context
import android.os.Looper
import android.text.format.DateUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * The context is held weakly, and sp is null when the context is null.
 */
class AdIdRepository(context: Context?) : AdIdStore() {

    init {
        contextRef = WeakReference<Context>(context)
        sp = context?.getSharedPreferences("_vpon_advertisingId", Context.MODE_PRIVATE)
    }

    override fun shouldUpdateAdId(): Boolean {
        var lastTimeMark: Long = 0
        if (sp != null) {
            lastTimeMark = sp!!.getLong("_vpon_last_check_time", 0)
            Logger.debug(TAG, "getAdidThread.lastTimeMark : $lastTimeMark")
        }
        // This is true once a full day has passed since the stored check time. With nothing stored
        // the mark is 0, so the first call asks for a refresh. For example, a mark of 1,000 ms and
        // a clock of 86,401,000 ms differ by exactly DAY_IN_MILLIS, so it returns true.
        return System.currentTimeMillis() - lastTimeMark >= DateUtils.DAY_IN_MILLIS
    }

    override fun hasAdId(): Boolean {
        // Only a non-empty stored id counts, and a null sp means no id.
        if (sp != null && "" != sp!!.getString("_vpon_advertisingId", "")) {
            Logger.debug(TAG, "Ad Id Available")
            return true
        }
        Logger.debug(TAG, "Ad Id not Available")
        return false
    }

    override fun hasAppSetId(): Boolean {
        if (sp != null && "" != sp!!.getString("_vpon_app_set_id", "")) {
            Logger.debug(TAG, "App set id Available")
            return true
        }
        return false
    }

    override fun fetchAppSetId(): String? {
        try {
            Class.forName("com.google.android.gms.appset.AppSet")
        } catch (e: ClassNotFoundException) {
            Logger.debug(TAG, "com.google.android.gms.appset.AppSet not found")
            return null
        }
        // When the scope is missing or the id is a day old, this starts a background refresh and
        // returns null instead of the stale value. The id appears only on a later call, after the
        // success listener has stored it.
        if (!hasAppScope() || shouldUpdateAppSetId()) {
            updateAppScopeAndSetId()
            return null
        }
        val appSetId = appSetIdFromSP
        Logger.debug(TAG, "app set id : " + (appSetId ?: "null"))
        return appSetId
    }

    override fun getCtid(): String {
        var ctid: String? = null
        if (sp != null) {
            ctid = sp!!.getString("_vpon_ctid", null)
        }
        // The id is created once and persisted as v1_ followed by a random UUID, a dot and the
        // creation time in milliseconds. Without preferences, a new one is made on every call.
        if (ctid == null) {
            ctid = "v1_" + UUID.randomUUID() + "." + System.currentTimeMillis()
            sp?.edit()?.putString("_vpon_ctid", ctid)?.apply()
        }
        return ctid
    }

    override fun getAppScope(): String? {
        try {
            Class.forName("com.google.android.gms.appset.AppSet")
        } catch (e: ClassNotFoundException) {
            Logger.debug(TAG, "com.google.android.gms.appset.AppSet not found")
            return null
        }
        val appScope = appScopeFromSP
        Logger.debug(TAG, "app scope : " + (appScope ?: "null"))
        return appScope
    }

    /**
     * This uses the same one-day rule as shouldUpdateAdId, but on the app set id's own check time,
     * which only the app set success listener writes.
     */
    override fun shouldUpdateAppSetId(): Boolean {
        var lastTimeMark: Long = 0
        if (sp != null) {
            lastTimeMark = sp!!.getLong("_vpon_app_set_id_last_check_time", 0)
            Logger.debug(TAG, "getAdidThread.lastTimeMark : $lastTimeMark")
        }
        return System.currentTimeMillis() - lastTimeMark >= DateUtils.DAY_IN_MILLIS
    }

    override fun hasAppScope(): Boolean {
        if (sp != null && "" != sp!!.getString("_vpon_app_scope", "")) {
            Logger.debug(TAG, "App scope Available")
            return true
        }
        return false
    }

    /**
     * Nothing joins this thread, and its results reach callers only through the preferences.
     */
    override fun updateAppScopeAndSetId() {
        Logger.debug(TAG, "updateAppScopeAndSetId invoked!!")
        val runnable = UpdateAppScopeAndSetIdRunnable()
        val appScopeThread = Thread(runnable)
        appScopeThread.start()
    }

    /**
     * Blocks the caller until the worker finishes. If the wait is interrupted, null is returned
     * while the worker keeps running.
     */
    override fun fetchGoogleAdId(): String? {
        Logger.debug(TAG, "updateGoogleAdId invoked!!")
        val runnable = UpdateAdIdRunnable()
        val adIdThread = Thread(runnable)
        adIdThread.start()
        var adId: String? = null
        try {
            // Wait for the background lookup, which must not run on the main thread
            adIdThread.join()
            adId = runnable.adId
        } catch (ignored: InterruptedException) {
        }
        return adId
    }

    /**
     * Kotlin evaluates arguments left to right, so the limit-tracking flag is read after any
     * refresh has written it; apply updates the in-memory preferences at once.
     */
    override fun getIdentity(): VponAdInfo = VponAdInfo(resolveGoogleAdId(), isLimitAdTrackingEnabled())

    /**
     * Returns an empty string rather than null when the advertising id client is absent or no id
     * could be obtained.
     */
    fun resolveGoogleAdId(): String {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
        } catch (e: ClassNotFoundException) {
            val message = e.message
            if (message != null) {
                Logger.debug(TAG, message, e)
            }
            return "".also { Logger.debug(TAG, "google ad id return blank string, AdvertisingIdClient not found") }
        }
        val adId = when {
            // The cached id is used only when present and checked within the last day; otherwise a
            // blocking fetch runs.
            hasAdId() && !shouldUpdateAdId() -> getAdIdFromSP()
            else -> fetchGoogleAdId()
        }
        Logger.debug(TAG, "google ad id : ${adId ?: ""}")
        return adId ?: ""
    }

    fun getAdIdFromSP(): String? {
        Logger.debug(TAG, "getAdIdFromSP invoked!!")
        return if (sp == null) {
            null
        } else sp!!.getString("_vpon_advertisingId", "")
    }

    val appScopeFromSP: String?
        get() {
            Logger.debug(TAG, "getAppScopeFromSP invoked!!")
            return if (sp == null) {
                null
            } else sp!!.getString("_vpon_app_scope", null)
        }

    val appSetIdFromSP: String?
        get() {
            Logger.debug(TAG, "getAppSetIdFromSP invoked!!")
            return if (sp == null) {
                null
            } else sp!!.getString("_vpon_app_set_id", null)
        }

    fun isLimitAdTrackingEnabled(): Boolean {
        return if (sp == null) {
            // Defaults to true, so tracking counts as limited until a fetch has stored the real
            // flag.
            true
        } else sp!!.getBoolean("_vpon_limit_ad_tracking", true)
    }

    /**
     * Runs on the thread started by fetchGoogleAdId, and adId is the only result the caller reads.
     */
    inner class UpdateAdIdRunnable : Runnable {
        val tag = "UpdateAdIdRunnable"
        /**
         * The worker writes this and the caller reads it after join.
         */
        @Volatile
        var adId: String? = null
        override fun run() {
            Logger.debug(tag, "updateAdIdThread invoked!!")
            Logger.debug(tag, "getAdidThread.sp is null ? " + (sp == null))
            try {
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
            } catch (e: ClassNotFoundException) {
                val message = e.message
                if (message != null) {
                    Logger.debug(tag, message, e)
                }
                return
            }
            Logger.debug(tag, "getAdidThread:enter update AdInfo process...")
            if (contextRef?.get() == null) return
            // A plain Thread has no Looper, so when fetchGoogleAdId starts this runnable the check
            // is false and the lookup proceeds. getAdvertisingIdInfo must not be called on the
            // main thread.
            val isOnMainThread = Looper.myLooper() == Looper.getMainLooper()
            if (!isOnMainThread) {
                try {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(
                        contextRef!!.get()!!
                    )
                    adId = adInfo.id
                    Logger.debug(tag, ">>>> getAdidThread.adid : $adId")
                    val isLimitTracking = adInfo.isLimitAdTrackingEnabled
                    Logger.debug(tag, ">>>> getAdidThread.isLimitTracking ? $isLimitTracking")
                    // When the id is null nothing is stored, not even the check time, so the next
                    // resolve retries the fetch.
                    if (sp != null && adId != null) {
                        sp!!.edit()
                            .putString("_vpon_advertisingId", adId)
                            .putBoolean("_vpon_limit_ad_tracking", isLimitTracking)
                            .putLong("_vpon_last_check_time", System.currentTimeMillis())
                            .apply()
                        Logger.debug(tag, "UpdateAdIdRunnable done")
                    } else {
                        Logger.debug(tag, "UpdateAdIdRunnable fail")
                        Logger.debug(
                            tag,
                            "SP == null :" + (sp == null) + " adId ==" + (adId == null)
                        )
                    }
                } catch (e: IOException) {
                    // These failures come from the lookup before adId is assigned, so adId stays
                    // null and the stored values are untouched.
                    Logger.error(tag, e.toString())
                } catch (e: GooglePlayServicesNotAvailableException) {
                    Logger.error(tag, e.toString())
                } catch (e: GooglePlayServicesRepairableException) {
                    Logger.error(tag, e.toString())
                } catch (e: IllegalStateException) {
                    Logger.error(tag, e.toString())
                }
            }
        }
    }


    /**
     * run only registers a success listener on the Play services task and then returns. The
     * listener writes the scope and id later.
     */
    inner class UpdateAppScopeAndSetIdRunnable : Runnable {
        val tag = "UpdateAppScopeAndSetIdRunnable"

        @Volatile
        var appSetId: String? = null

        @Volatile
        var appScope: String? = null

        override fun run() {
            Logger.debug(tag, "UpdateAppScopeAndSetIdRunnable invoked!!")
            Logger.debug(tag, "getAppSetIdThread.sp is null ? " + (sp == null))


            try {
                Class.forName("com.google.android.gms.appset.AppSet")
            } catch (e: ClassNotFoundException) {
                Logger.debug(tag, "com.google.android.gms.appset.AppSet not found")
                return
            }
            Logger.debug(tag, "getAppSetIdThread:enter update id process...")

            // As in UpdateAdIdRunnable, the new thread has no Looper, so this check passes when
            // updateAppScopeAndSetId starts it.
            val isOnMainThread = Looper.myLooper() == Looper.getMainLooper()

            if (!isOnMainThread)
              // Any exception while building the client or task is swallowed, leaving the old
              // values and check time in place.
              try {
                contextRef?.get()?.run {
                    AppSet.getClient(this).run {
                        // The listener is added without an executor, so Play services runs it on
                        // the main thread after this worker has finished.
                        appSetIdInfo.addOnSuccessListener {
                            // The scope is an int constant stored as its decimal string.
                            appScope = it.scope.toString()
                            appSetId = it.id
                            // The check time is written only together with both values, so a
                            // failed attempt is retried on the next fetch.
                            if (sp != null && appScope != null && appSetId != null) {
                                sp!!.edit()
                                    .putString("_vpon_app_scope", appScope)
                                    .putString("_vpon_app_set_id", appSetId)
                                    .putLong(
                                        "_vpon_app_set_id_last_check_time",
                                        System.currentTimeMillis()
                                    )
                                    .apply()
                                Logger.debug(tag, "UpdateAppScopeAndSetIdRunnable done")
                            } else {
                                Logger.debug(tag, "UpdateAppScopeAndSetIdRunnable fail")
                                Logger.debug(
                                    tag,
                                    "SP == null :" + (sp == null) + " appSetId ==" + (appSetId == null)
                                )
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }

        }
    }

    companion object {
        const val TAG = "AdIdRepository"
    }
}
