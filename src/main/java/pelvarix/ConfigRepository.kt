/*
 * Keeps a configuration downloaded from a server in shared preferences and decides when to fetch
 * it again. init creates the single instance. The config getter takes a lock and checks whether
 * the saved next-update time has passed; if so, it records the next slot and starts a background
 * download, then returns the parsed stored JSON. Downloads overwrite the stored JSON, and parsing
 * turns it into a PostConfig holding bid rates, viewability timing and ad-choices entries, or a
 * fallback when the JSON is invalid. nextUpdateTime lives in the companion and is reset to 0 once
 * due.
 */
package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ConfigRepository(context: Context) {
    /**
     * The context is held weakly while the instance sits in a static field; prefs is read once at
     * construction and stays null if the context is already gone.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    private val prefs: SharedPreferences? = contextRef.get()?.getSharedPreferences("_vpon_post_config", Context.MODE_PRIVATE)

    val isUpdateDue: Boolean
        get() {
            // Zero means the time is not loaded yet or was just used up, so the saved mark is
            // read; with no saved mark it stays 0 and any current time counts as due.
            if (nextUpdateTime == 0L) {
                val prefs = prefs
                nextUpdateTime = prefs?.getLong("_vpon_post_config_next_update_time_mark", 0L) ?: 0L
            }
            val nextUpdateDate = Date(nextUpdateTime)
            val currentDate = Date(System.currentTimeMillis())
            val dateFormat: DateFormat = SimpleDateFormat("yyyy MM dd HH:mm:ss", Locale.TAIWAN)
            Logger.info(
                "ConfigRepository",
                "currentDate:" + dateFormat.format(currentDate) + ", nextUpdateDate:" + dateFormat.format(nextUpdateDate)
            )
            // Once due, the in-memory time is cleared so the next call reloads whatever mark the
            // caller has saved since.
            val isUpdateDue = System.currentTimeMillis() > nextUpdateTime
            if (isUpdateDue) {
                nextUpdateTime = 0
            }
            return isUpdateDue
        }

    // Next 08:00 or 16:00 after now
    fun calculateNextUpdateTime(): Long {
        // At 10:30 this returns 16:00 the same day and at 17:00 it returns 08:00 the next day. At
        // exactly 08:00:00.000 the difference is 0, not positive, so 16:00 is chosen.
        val calendar = Calendar.getInstance()
        val currentTime = calendar.timeInMillis
        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        var scheduledTime = calendar.timeInMillis
        if (scheduledTime - currentTime > 0) {
            return scheduledTime
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 16)
            scheduledTime = calendar.timeInMillis
            if (scheduledTime - currentTime > 0) {
                return scheduledTime
            }
            calendar.set(Calendar.HOUR_OF_DAY, 8)
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            scheduledTime = calendar.timeInMillis
            return scheduledTime
        }
    }

    fun fetchConfig() {
        // Each call starts a new thread, so the caller returns before the download finishes.
        object : Thread() {
            override fun run() {
                downloadConfig(this@ConfigRepository, "https://m.adnetwork.example/sdk/android/config.json")
            }
        }.start()
    }

    fun saveNextUpdateMark() {
        val nextUpdateMark = calculateNextUpdateTime()
        val prefs = prefs
        prefs?.edit()?.putLong("_vpon_post_config_next_update_time_mark", nextUpdateMark)?.apply()
    }

    companion object {
        private var nextUpdateTime: Long = 0L
        private var instance: ConfigRepository? = null
        private var cachedConfig: PostConfig? = null

        val config: PostConfig?
            get() {
                synchronized(this) {
                    Logger.info("ConfigRepository", "config getter triggered")
                    val repository = instance ?: run {
                        Logger.info("ConfigRepository", "call ConfigRepository.init first")
                        return null
                    }
                    // The mark is saved before the fetch starts, so the next call reads a future
                    // time and does not start a second download; this call still returns the older
                    // stored JSON.
                    if (repository.isUpdateDue) {
                        repository.saveNextUpdateMark()
                        Logger.info("ConfigRepository", "try update config from server")
                        repository.fetchConfig()
                    }
                    if (cachedConfig != null) {
                        Logger.info("ConfigRepository", "parse config exist, return old")
                        return cachedConfig
                    }
                    val prefs = repository.prefs
                    val json = prefs?.getString("_vpon_post_config_json", "") ?: ""
                    return parseConfig(json)
                }
            }

        fun parseConfig(json: String): PostConfig {
            try {
                val jsonConfig = JSONObject(json)
                Logger.info("ConfigRepository", "jsonConfig : $jsonConfig")
                var jsonArray: JSONArray
                val bidList: MutableList<AdBidRate> = ArrayList()
                val adChoicesList: MutableList<AdChoicesItem> = ArrayList()
                if (jsonConfig.has("white_list")) {
                    jsonArray = jsonConfig.getJSONArray("white_list")
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        // Each entry needs both bid and allowPercentage; if either is missing, a
                        // JSONException is thrown and the whole parse falls back.
                        val bid = jsonArray.getJSONObject(i).getString("bid")
                        val allowPercentage = jsonArray.getJSONObject(i).getDouble("allowPercentage")
                        bidList.add(AdBidRate(bid, allowPercentage))
                        i++
                    }
                }
                val viewabilityDetection: ViewabilityConfig
                if (jsonConfig.has("viewability_detection")) {
                    val jsonViewabilityDetection = jsonConfig.getJSONObject("viewability_detection")
                    // The interval is multiplied by 1000 to get milliseconds, e.g. 1.5 becomes
                    // 1500; without the key, the fixed defaults are used.
                    val durationMillis = (jsonViewabilityDetection.getDouble("interval") * 1000).toLong()
                    val numberOfChecks = jsonViewabilityDetection.getInt("times")
                    viewabilityDetection = ViewabilityConfig(durationMillis, numberOfChecks)
                } else {
                    viewabilityDetection = ViewabilityConfig(76L, 13)
                }
                Logger.info("ConfigRepository", "viewabilityDetection:$viewabilityDetection")
                if (jsonConfig.has("ad_choices")) {
                    jsonArray = jsonConfig.getJSONArray("ad_choices")
                    var i = 0
                    val len = jsonArray.length()
                    while (i < len) {
                        // bid is optional in an ad-choices entry and becomes null when absent,
                        // while position and link are required.
                        val bid = if (jsonArray.getJSONObject(i).has("bid")) {
                            jsonArray.getJSONObject(i).getString("bid")
                        } else {
                            null
                        }
                        val position = jsonArray.getJSONObject(i).getString("position")
                        val link = jsonArray.getJSONObject(i).getString("link")
                        adChoicesList.add(AdChoicesItem(bid, position, link))
                        i++
                    }
                }
                Logger.info("ConfigRepository", "parse config from json success")
                return PostConfig(bidList, adChoicesList, viewabilityDetection)
            } catch (e: JSONException) {
                Logger.info("ConfigRepository", "parse config from json fail", e)
            }
            // The fallback for any JSONException has no bid rates and a single ad-choices entry,
            // and leaves the viewability timing to PostConfig's two-argument form.
            val adChoices: MutableList<AdChoicesItem> = ArrayList()
            adChoices.add(AdChoicesItem(null, "ur", "https://www.adnetwork.example/zh-hant/privacy-policy/"))
            return PostConfig(ArrayList(), adChoices)
        }

        fun init(context: Context) {
            // Only the first call creates the instance; later calls keep it, even when they pass
            // another context.
            if (instance == null) {
                instance = ConfigRepository(context)
                Logger.info("ConfigRepository", "init ConfigRepository")
            } else {
                Logger.info("ConfigRepository", "ConfigRepository already init")
            }
        }

        private fun downloadConfig(repository: ConfigRepository, urlString: String) {
            try {
                // On any exception the stored JSON stays as it was, and because the mark is
                // already saved, there is no retry until the next slot.
                val json: String = CoreModuleFactory.fetch(repository.contextRef.get(), urlString)
                val prefs = repository.prefs
                prefs?.edit()?.putString("_vpon_post_config_json", json)?.apply()
                cachedConfig = null
                Logger.info("ConfigRepository", "saveConfigFromServer json:$json")
            } catch (e: Exception) {
                Logger.info("ConfigRepository", "saveConfigFromServer fail, exception:$e")
            }
        }
    }
}
