/*
 * Answers permission questions for the app's own package through PackageManager. Each property
 * checks one or two permission names and returns either a boolean or a summed level, all through
 * isPermissionGranted. The context is held weakly, so once it is collected every check answers
 * false.
 */
package pelvarix

import android.content.Context
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

class PermissionHelper(context: Context?) {
    private val contextRef: WeakReference<Context> = WeakReference(context)

    /**
     * Read adds 1 and write adds 2, giving 0 to 3: write alone returns 2 and both return 3.
     */
    val storagePermissionLevel: Int
        get() {
            var score = isPermissionGranted(true, "android.permission.READ_EXTERNAL_STORAGE")
            val readLevel = if (score) 1 else 0
            score = isPermissionGranted(true, "android.permission.WRITE_EXTERNAL_STORAGE")
            return readLevel + (if (score) 2 else 0)
        }

    /**
     * Coarse adds 1 and fine adds 2, so 2 means fine alone and 3 means both.
     */
    val locationPermissionLevel: Int
        get() {
            var fineLevel = 0
            var coarseLevel = 0
            var granted = isPermissionGranted(true, "android.permission.ACCESS_COARSE_LOCATION")
            if (granted) {
                coarseLevel = 1
            }

            granted = isPermissionGranted(true, "android.permission.ACCESS_FINE_LOCATION")
            if (granted) {
                fineLevel = 2
            }

            return coarseLevel + fineLevel
        }

    val hasChangeWifiPermission: Boolean
        get() {
            return isPermissionGranted(true, "android.permission.CHANGE_WIFI_STATE")
        }

    val hasNetworkStatePermission: Boolean
        get() {
            return isPermissionGranted(true, "android.permission.ACCESS_NETWORK_STATE")
        }

    val hasBasicPhoneStatePermission: Boolean
        get() {
            return isPermissionGranted(true, "android.permission.READ_BASIC_PHONE_STATE")
        }

    val hasPhoneStatePermission: Boolean
        get() {
            return isPermissionGranted(true, "android.permission.READ_PHONE_STATE")
        }

    val hasWifiStatePermission: Boolean
        get() {
            return isPermissionGranted(true, "android.permission.ACCESS_WIFI_STATE")
        }

    companion object

    /**
     * With needAll true, every listed permission must be granted; with false, one is enough. With
     * no permissions listed, both modes return true, since 0 granted equals 0 listed. A missing
     * context, package manager or package name, or any exception, returns false.
     */
    fun isPermissionGranted(needAll: Boolean, vararg permissions: String): Boolean {
        try {
            var context = contextRef.get()
            var packageManager: PackageManager? = null
            if (context != null) {
                packageManager = context!!.packageManager
            }

            if (packageManager != null) {
                context = contextRef.get()
                var pkgName: String? = null
                if (context != null) {
                    pkgName = context!!.packageName
                }

                if (pkgName != null) {
                    var grantedCounts = 0
                    var i = 0
                    val grantedPerms = permissions.size

                    while (i < grantedPerms) {
                        val permission = permissions[i]
                        Logger.debug("PermissionHelper", "packageManager.checkPermission(" + permission + ", " + pkgName + ") : " + packageManager.checkPermission(permission, pkgName))
                        if (packageManager.checkPermission(permission, pkgName) == PackageManager.PERMISSION_GRANTED) {
                            grantedCounts++
                        }

                        ++i
                    }

                    val permissionLength = permissions.size
                    Logger.debug("PermissionHelper", "grantedCounts : $grantedCounts")
                    Logger.debug("PermissionHelper", "permissionLength : $permissionLength")
                    // For example, with 1 of 2 granted, needAll false returns true from the first
                    // branch, while needAll true fails the count check and returns false.
                    return if (grantedCounts > 0 && !needAll) {
                        true
                    } else {
                        grantedCounts == permissionLength
                    }

                }
            }

            return false
        } catch (e: Exception) {
            Logger.debug("PermissionHelper", "isPermissionGranted exception, return false")
            return false
        }

    }
}
