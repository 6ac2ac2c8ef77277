/*
 * Supplies ad HTML and script text. Each getter prefers a copy cached in SharedPreferences and
 * otherwise falls back to a bundled asset or a network fetch. First, a needs-update check asks
 * whether a day has passed since the stored check time. If so, the getter starts a background
 * thread with an updater runnable, which fetches the URL and, when the body is non-empty, writes
 * the body and the current time in one edit. The getter then reads the stored pair without waiting
 * for that thread, so a fresh download normally shows up only on a later call. The native video
 * and open measurement getters share one preferences file, and the MRAID getter uses another.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ResourcesHelper(context: Context?) {
    /**
     * Held weakly so this helper does not keep the context alive. Once the context is collected,
     * the preferences lookup yields null, every update check reports an update as due, and the
     * cached reads fall to their defaults.
     */
    private val contextRef = WeakReference(context)

    companion object{

    }

    /**
     * Returns the cached template only when both the check time and the body are set, since the
     * updater writes them together. Otherwise it reads the bundled asset. With null preferences
     * both reads take their defaults, so the asset path is taken.
     */
    fun getNativeVideoHtml() :String? {
        Logger.info("ResourcesHelper","getNativeVideoHtmlResource invoked!!");
        val sharedPreferences = contextRef.get()
            ?.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE)
        if (needsNativeVideoHtmlUpdate(sharedPreferences)) {
            // Fire and forget: the value returned below comes from the store as it is now, not
            // from this thread's download.
            Thread(
                NativeVideoHtmlUpdater(
                    sharedPreferences,
                    "https://m.adsdk.example/tpl/nativead-video-tpl-v2.html"
                )
            ).start()
        } else {
            Logger.error("ResourcesHelper","getNativeVideoHtmlResource.doesn't need update this time");
        }
        val lastTimeMark = sharedPreferences?.getLong("_vpon_native_video_html_last_check_time", 0) ?: 0L
        Logger.info("ResourcesHelper","getNativeVideoHtmlResource.lastTimeMark : $lastTimeMark");

        val htmlResource = sharedPreferences?.getString("_vpon_native_video_html", "") ?: ""
        Logger.info("ResourcesHelper","getNativeVideoHtmlResource.htmlResource : $htmlResource");
        // A zero timestamp means no successful download has been stored yet.
        return if (lastTimeMark != 0L && htmlResource.isNotEmpty()) {
            Logger.info("ResourcesHelper","------> getNativeVideoHtmlResource from sharedPreference");
            htmlResource
        } else {
            CoreModuleFactory.readAsset(contextRef.get(),"vpon_native_video.html")
        }
    }


    /**
     * Same flow as getNativeVideoHtml, but it uses the script keys and falls back to a different
     * bundled asset.
     */
    fun getOpenMeasurementServiceJs(): String?{
        Logger.info("ResourcesHelper","getOpenMeasurementServiceResource invoked!!");
        val sharedPreferences = contextRef.get()
            ?.getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE)
        if (needsJsUpdate(sharedPreferences)) {
            Thread(
                ServiceJsUpdater(
                    sharedPreferences,
                    "https://m.adnetwork.example/om/omsdk-latest.js"
                )
            ).start()
        } else {
            Logger.error("ResourcesHelper","getOpenMeasurementServiceResource.doesn't need update this time");
        }
        val lastTimeMark = sharedPreferences?.getLong("_vpon_JS_last_check_time", 0) ?: 0L
        Logger.info("ResourcesHelper","getOpenMeasurementServiceResource.lastTimeMark : $lastTimeMark");

        val serviceJs = sharedPreferences?.getString("_vpon_Js", "") ?: ""
        Logger.info("ResourcesHelper","getOpenMeasurementServiceResource.serviceJs : $serviceJs");
        return if (lastTimeMark != 0L && serviceJs.isNotEmpty()) {
            Logger.info("ResourcesHelper","------> getOpenMeasurementServiceResource from sharedPreference");
            serviceJs
        } else {
            CoreModuleFactory.readAsset(contextRef.get(),"vpon_omsdk-v1.js")
        }
    }



    @Throws(IOException::class)
    fun getMraidJs(): String?{
        Logger.info("ResourcesHelper","getMraidJsResource invoked!!");
        // This preferences file is separate, so the script keys written here do not collide with
        // the open measurement entries stored under the same key names.
        val sharedPreferences = contextRef.get()
            ?.getSharedPreferences("_vp0n_mraid", Context.MODE_PRIVATE)
        if (needsJsUpdate(sharedPreferences)) {
            // Formats today's date as year, month and day digits and appends it as the query of
            // the URL that the background thread fetches and stores.
            val date = SimpleDateFormat(
                "yyyyMMdd", Locale.TAIWAN).format(Calendar.getInstance().time
            )
            Thread(
                ServiceJsUpdater(
                    sharedPreferences,
                   "https://m.adsdk.example/sdk/sdk-a-mraid3.js?"+date
                )
            ).start()

            // When an update is due this returns a synchronous network fetch of the URL without
            // the day stamp, while the background thread stores the stamped copy; a failed fetch
            // falls back to the stored copy below.
            CoreModuleFactory.fetchUrl(contextRef.get(),"https://m.adsdk.example/sdk/sdk-a-mraid3.js")?.let { return it }
        } else {
            Logger.error("ResourcesHelper","getMraidJsResource.doesn't need update this time");
        }

        val lastTimeMark = sharedPreferences?.getLong("_vpon_JS_last_check_time", 0) ?: 0L
        Logger.info("ResourcesHelper","getMraidJsResource.lastTimeMark : $lastTimeMark");

        // Nullable because the network fallback below can return null, and that null is passed
        // straight to the caller.
        var mraidJs: String? = sharedPreferences?.getString("_vpon_Js", "") ?: ""
        Logger.info("ResourcesHelper","getMraidJsResource.mraidJs : $mraidJs");
        if(lastTimeMark != 0L && mraidJs != null && mraidJs.isNotEmpty()) {
            Logger.info("ResourcesHelper","------> getMraidJsResource from sharedPreference");

        } else {
            // When nothing is cached, the fallback is a network fetch rather than a bundled asset,
            // so this path can block and can return null.
            mraidJs = CoreModuleFactory
                .fetchUrl(contextRef.get(),"https://m.adsdk.example/sdk/sdk-a-mraid3.js")
        }
        return mraidJs
    }

    // Checked at most once a day.
    fun needsNativeVideoHtmlUpdate(sharedPreferences: SharedPreferences?): Boolean {
        if (sharedPreferences == null) {
            return true
        }
        // A missing time reads as 0, so a store that was never updated is always due, as is a null
        // store.
        val lastUpdateTime =
            sharedPreferences.getLong("_vpon_native_video_html_last_check_time", 0)
        Logger.info("ResourcesHelper","native-video-html-lastTimeMark : $lastUpdateTime");
        // Example: if a body was stored at 10:00, a call at 09:59 the next day returns false and a
        // call at 10:00 returns true.
        return if (System.currentTimeMillis() - lastUpdateTime < DateUtils.DAY_IN_MILLIS) {
            false
        } else true
    }

    // Checked at most once a day.
    fun needsJsUpdate(sharedPreferences: SharedPreferences?): Boolean {
        if (sharedPreferences == null) {
            return true
        }
        val lastTimeMark = sharedPreferences.getLong("_vpon_JS_last_check_time", 0)
        Logger.info("ResourcesHelper","js-lastTimeMark : $lastTimeMark");
        return if (System.currentTimeMillis() - lastTimeMark < DateUtils.DAY_IN_MILLIS) {
            false
        } else true
    }



    /**
     * Inner class so it can reach contextRef for the fetch. An IOException or an empty body leaves
     * the old pair and its time untouched, so the next getter call still finds the update due and
     * starts another fetch.
     */
    inner class NativeVideoHtmlUpdater(
        private val preferences: SharedPreferences?,
        private val htmlUrl: String
    ) : Runnable {
        private val tag = "UpdateNativeVideoHtmlRunnable"
        override fun run() {
            try {

                val response = CoreModuleFactory.fetchUrl(contextRef.get(),htmlUrl)
                    Logger.info(tag,"bodyResponse.body.string : $response");

                    // Writes the time and the body in one edit, so a stored timestamp is never
                    // paired with a missing body from this runnable.
                    if (response != null && response.length > 0) {
                        preferences?.edit()
                            ?.putLong(
                                "_vpon_native_video_html_last_check_time",
                                System.currentTimeMillis()
                            )
                            ?.putString(
                                "_vpon_native_video_html",
                                response
                            )
                            ?.apply()
                        Logger.info(tag,"------> htmlContent updated!!");
                    }


            } catch (ignore: IOException) {
            }
        }
    }

    /**
     * Writes to whichever preferences object it is given, so the same class serves both the open
     * measurement file and the MRAID file under identical key names.
     */
    inner class ServiceJsUpdater(
        private val preferences: SharedPreferences?,
        private val jsUrl: String
    ) : Runnable {
        private val tag = "UpdateServiceJsRunnable"

        override fun run() {
            try {

                val response = CoreModuleFactory.fetchUrl(contextRef.get(),jsUrl)
                    Logger.info(tag, "bodyResponse.body.string : $response")

                    if (response != null && response.length > 0) {
                        preferences?.edit()
                            ?.putLong(
                                "_vpon_JS_last_check_time",
                                System.currentTimeMillis()
                            )
                            ?.putString(
                                "_vpon_Js",
                                response
                            )
                            ?.apply()
                        Logger.info(tag,"------> serviceJs updated!!");
                    }

            } catch (ignore: IOException) {
            }
        }
    }

}
