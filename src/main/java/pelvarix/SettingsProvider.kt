/*
 * Supplies the last known device location, gated by location permission, through a single shared
 * instance made by obtain.
 */
package pelvarix

import android.content.Context
import android.location.Location
import android.location.LocationManager
import java.lang.ref.WeakReference

class SettingsProvider(context: Context?) : AppContextHolder(WeakReference(context)) {

    private val locationManager: LocationManager?

    init {
        // The service is looked up once. A null context or a result that is not a LocationManager
        // leaves it null, and location then always returns null.
        locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
    }

    val location: Location?
        get() {
            if (this.locationManager != null) {
                val score = permissionChecker.locationPermissionLevel
                if (score > 0) {
                    Logger.debug("VponLocation", "getLastKnownLocation.score-1 : $score")
                    // A level of 2 or more uses the passive provider and a level of 1 uses the
                    // network provider; 0 falls through to null.
                    val provider = if (score >= 2) "passive" else "network"
                    return this.locationManager.getLastKnownLocation(provider)
                }
            }

            Logger.debug("VponLocation", "getLastKnownLocation.score-0 : 0")
            return null
        }

    companion object {
        @Volatile
        private lateinit var singletonInstance: SettingsProvider

        /**
         * The first call creates the instance under the lock, and the context passed by any later
         * call is ignored.
         */
        fun obtain(context: Context?): SettingsProvider {
            return synchronized(this) {
                if (!::singletonInstance.isInitialized) {
                    singletonInstance = SettingsProvider(context)
                }
                singletonInstance
            }
        }
    }
}
