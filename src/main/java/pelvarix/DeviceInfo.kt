/*
 * Gathers device, app, screen, network and advertising values from Android system services through
 * one shared instance returned by obtain. The context is held weakly, so once it is collected the
 * context-based getters fall back to empty, zero or null values. Advertising, app scope and app
 * set identifiers come from an AdIdRepository, and the refresh methods update them there when they
 * are missing or stale. The Wi-Fi MAC is found by turning the Wi-Fi IP into an InetAddress and
 * matching it against the network interfaces. The override network type is read in the background
 * by a listener on a short-lived looper thread.
 */
package pelvarix

import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import java.lang.ref.WeakReference
import java.math.BigInteger
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.ByteOrder
import java.util.ArrayList
import java.util.Collections
import java.util.Locale

class DeviceInfo(context: Context?) : AppContextHolder(WeakReference(context)) {

  companion object {
    @Volatile
    private lateinit var singletonInstance: DeviceInfo

    /**
     * The first caller's context is kept for the life of the process, and contexts passed on later
     * calls are ignored; the lock makes concurrent first calls create only one instance.
     */
    fun obtain(context: Context?): DeviceInfo {
      synchronized(this) {
        if (!::singletonInstance.isInitialized) {
          singletonInstance = DeviceInfo(context)
        }
        return singletonInstance
      }
    }
  }

  /**
   * Property initializers and the init block run in declaration order, so these managers are
   * resolved before initPackageInfo runs, while the key strings and the listener below are not yet
   * set during init.
   */
  private var provider = AdIdRepository(contextRef.get())

  var windowManager: WindowManager? = contextRef.get()?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
  var connectivityManager =
    contextRef.get()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
  var wifiManager: WifiManager? =
    contextRef.get()?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
  private var telephonyManager =
    contextRef.get()?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
  var accountManager =
    contextRef.get()?.getSystemService(Context.ACCOUNT_SERVICE) as? AccountManager
  private var packageName: String? = null
  private var appIdentifier: String? = null
  /**
   * This is written by the listener's thread and read by the caller of getOverrideNetworkType, so
   * it is volatile; it stays 0 until a first reading arrives.
   */
  @Volatile private var overrideNetworkType: Int = 0
  // the looper of the thread the last getOverrideNetworkType started
  @Volatile private var displayInfoLooper: Looper? = null
  init {
    initPackageInfo()

    overrideNetworkType = 0
  }
  private val advertisingIdKey = "_vpon_advertisingId"
  private val limitAdTrackingKey = "_vpon_limit_ad_tracking"
  private val lastCheckTimeKey = "_vpon_last_check_time"

  private val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
    // Takes a single reading, then unregisters itself and ends the thread started by
    // getOverrideNetworkType.
    override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
      Logger.debug("PhoneStateListener", "onDisplayInfoChanged")
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        overrideNetworkType = telephonyDisplayInfo.overrideNetworkType
      }
      telephonyManager?.listen(this, LISTEN_NONE)
      displayInfoLooper?.quit()
    }
  }

  fun getAdvertisingId():String {
    return provider.getIdentity().adId
  }

  /**
   * Returns an empty string when the weakly held context has been collected.
   */
  fun getAndroidId():String?{
    val id =
      if (contextRef.get() != null) {
        Settings.Secure.getString(
          contextRef.get()!!.contentResolver,
          Settings.Secure.ANDROID_ID
        )
      } else {
        ""
      }
    return id
  }

  fun getAppScope(): String? =
    provider.getAppScope()

  fun getAppSetId(): String? =
    provider.fetchAppSetId()

  /**
   * Before P this reads versionCode. From P on it narrows longVersionCode to Int, which keeps only
   * its low 32 bits. An unknown package or a null packageName gives 0.
   */
  fun getAppVersionCode(): Int {
    return try {
      val packageInfo =
        packageName?.let {
          contextRef.get()!!.packageManager.getPackageInfo(it, 0)
        }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo?.longVersionCode?.toInt() ?: 0
      } else {
        @Suppress("DEPRECATION")
        packageInfo?.versionCode ?: 0
      }
    } catch (e: PackageManager.NameNotFoundException) {
      0
    }
  }

  fun getCtid(): String =
    provider.getCtid()

  @SuppressLint("HardwareIds")
  fun getDeviceIdentifier(): String? {
    if (!permissionChecker.hasPhoneStatePermission){
      return ""
    }
    var identifier: String? = ""
    telephonyManager?.apply {
      val phoneType = phoneType
      identifier = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
          ""
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
          when (phoneType) {
            TelephonyManager.PHONE_TYPE_GSM -> imei
            TelephonyManager.PHONE_TYPE_CDMA -> meid
            else -> ""
          }
        else ->
          @Suppress("DEPRECATION")
          deviceId
      }
    }
    return identifier
  }

  fun getOrientation(): Int = contextRef.get()?.resources?.configuration?.orientation ?: 0

  /**
   * packageName must be set before getAppVersionCode runs, because that method looks up this
   * package. With version 12 the result is "12.android." followed by the package name.
   */
  fun initPackageInfo() {
    packageName = contextRef.get()?.packageName
    appIdentifier = "${getAppVersionCode()}.android.$packageName"
  }

  fun getDisplayMetrics(): DisplayMetrics = DisplayMetrics().also {
    windowManager?.defaultDisplay?.getMetrics(it)
  }

  fun getAppPackageName(): String? = packageName

  /**
   * Converts the display size from pixels to density-independent units. For example, 1080 px at
   * density 2.625 is 411.4, which rounds to 411. Without a WindowManager the result is (0, 0).
   */
  fun getScreenSize(): Point {
    val point = Point()
    windowManager?.apply {
      defaultDisplay.getSize(point)
      val disMetrics = getDisplayMetrics()
      point.x = Math.round(point.x / disMetrics.density)
      point.y = Math.round(point.y / disMetrics.density)
    }
    return point
  }

  fun getAppIdentifier(): String? = appIdentifier

  /**
   * Returns an empty string without Wi-Fi and network state permission, without a WifiManager, or
   * when the active type is not 0.
   */
  fun getWifiMacAddress(): String {
    if (!permissionChecker.hasWifiStatePermission){return ""}
    if (!permissionChecker.hasNetworkStatePermission){return ""}
    wifiManager?.let {
      // only when the active network type is 0 (wifi)
      if (NetworkScanner.obtain(contextRef.get()).getActiveNetworkType() == 0) {
        try {
          // WifiManager packs the IPv4 address with its first octet in the low byte. On a
          // little-endian device the bytes are reversed, so a.b.c.d becomes the big-endian int
          // whose four bytes are a, b, c, d for getByAddress.
          val ipAddr = it.connectionInfo.ipAddress
          val ip = InetAddress.getByAddress(
            BigInteger.valueOf(
              (if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) Integer.reverseBytes(ipAddr) else ipAddr).toLong()
            ).toByteArray()
          )
          val macAddress = findMacAddress(ip)

          // Index 1 is the MAC that findMacAddress adds after the interface name. If no interface
          // matched, the list is empty, and the thrown index exception is turned into an empty
          // string below.
          return macAddress[1]
        } catch (e: Exception) {
          return ""
        }

      }

    }
    return ""
  }
  @SuppressLint("MissingPermission")
  fun getMacAddress(): String {
    // The colons are removed and the letters upper-cased, so "0a:1b:2c:3d:4e:5f" becomes
    // "0A1B2C3D4E5F".
    return getWifiMacAddress().let {
      Logger.debug("VponDevice", "mac : $it")
      it?.replace(Regex(":"), "")?.uppercase(Locale.getDefault()) ?: ""
    }
  }

  fun getSdkInt(): Int{
    return Build.VERSION.SDK_INT
  }

  @TargetApi(Build.VERSION_CODES.R)
  fun getOverrideNetworkType(): String {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && telephonyManager!= null && permissionChecker.hasPhoneStatePermission){
      val thread = Thread(Runnable {
        telephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        // the earlier thread's registration is gone, so its looper ends here
        displayInfoLooper?.quit()
        Looper.prepare()
        displayInfoLooper = Looper.myLooper()
        telephonyManager!!.listen(phoneStateListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
        Looper.loop()
      })
      thread.start()
    }

    return overrideNetworkType.toString()
  }

  fun getLocale(): String = Locale.getDefault().toString()

  fun getNullAdvertisingId(): String = "00000000-0000-0000-0000-000000000000"

  /**
   * Reports tracking as limited when the repository has no advertising ID yet.
   */
  fun isLimitAdTrackingEnabled(): Boolean =
    if (provider.hasAdId()) provider.getIdentity().limitTracking else true

  /**
   * Updates app scope and app set ID together when either one is missing or the repository marks
   * the set ID as stale.
   */
  fun refreshAdvertisingId() {
    if (!provider.hasAppScope() ||
      !provider.hasAppSetId() ||
      provider.shouldUpdateAppSetId()
    ){
      provider.updateAppScopeAndSetId()
    }
  }

  /**
   * Fetches a fresh advertising ID, which carries the limit-tracking flag, when none is held or it
   * is stale.
   */
  fun refreshLimitAdTracking() {
    if (!provider.hasAdId() ||
      provider.shouldUpdateAdId()
    ) {
      provider.fetchGoogleAdId()
    }
  }

  /**
   * The result holds the matching interface's display name, then its MAC. It is empty when nothing
   * matches, when the interface has no hardware address, or when enumeration throws. The search
   * stops at the first matching address of an interface.
   */
  private fun findMacAddress(inputAddr: InetAddress): ArrayList<String> {
    val resultSet = ArrayList<String>()
    try {
      val list = Collections.list(NetworkInterface.getNetworkInterfaces())
      for (niItem in list) {
        val addressList = Collections.list(niItem.inetAddresses)

        for (niIaItem in addressList) {
          if (niIaItem == inputAddr) {
            val hardwareAddress = niItem.hardwareAddress ?: continue

            StringBuilder().apply {
              hardwareAddress.forEach {
                val write: Int = it.toInt()
                val withoutSign = write and 0xFF
                // Byte values 0 to 9 get a leading zero. Values 10 to 15 are written as a single
                // hex digit, which makes the string shorter than 17 characters and sends it to
                // padMacAddress.
                if (withoutSign / 10 == 0) {
                  append("0")
                  append(Integer.toHexString(withoutSign))
                  append(":")
                } else {
                  append(Integer.toHexString(withoutSign))
                  append(":")
                }
              }
              if (isNotEmpty()) {
                deleteCharAt(length - 1)
              }

              resultSet.add(niItem.displayName)
              // Six two-digit groups and five colons make 17 characters.
              var macAddress = if (this.toString().length == 17) {
                this.toString()
              } else {
                this.toString().padMacAddress()
              }
              resultSet.add(macAddress)
            }
            break
          }
        }
      }
    } catch (e: Exception) {
    }
    return resultSet
  }

  private fun filterAppDetectionBlocks(mAppDetectionBlocks: List<String>): List<String> {
    return ArrayList()
  }

  /**
   * Drops trailing empty groups, prefixes "0" to single-character groups and rejoins the groups
   * with colons. For example, "a:1b" becomes "0a:1b", and a string with only empty groups becomes
   * empty.
   */
  private fun String.padMacAddress(): String {
    val filterMacAddress =
      mutableListOf<String>().apply {
        var macAddressArr: List<String> = split(":")
        val lastIndex = macAddressArr.indexOfLast { it.isNotEmpty() }
        val realValueList = macAddressArr.subList(0, lastIndex + 1)

        if (realValueList.size > 0) {
          macAddressArr.subList(0, lastIndex + 1).forEach {
            if (it.length == 1) {
              add("0$it")
            } else {
              add(it)
            }
          }
        }
      }
    return TextUtils.join(":", filterMacAddress)
  }
}
