package pelvarix

import android.content.Context
import android.net.ConnectivityManager

/**
 * The device's active network. Needs ACCESS_NETWORK_STATE.
 */
class NetworkScanner(context: Context?) {
    /**
     * Null with a null context; every query then answers -1.
     */
    private val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    /**
     * 0 for wifi, 1 for any other network, -1 with none.
     */
    @Suppress("DEPRECATION")
    fun getActiveNetworkType(): Int {
        // No manager and no active network both give -1.
        val info = connectivityManager?.activeNetworkInfo ?: return -1
        return if (info.type == ConnectivityManager.TYPE_WIFI) 0 else 1
    }

    companion object {
        fun obtain(context: Context?): NetworkScanner = NetworkScanner(context)
    }
}
