/*
 * Base class that keeps only a weak reference to a Context and builds a PermissionHelper from it
 * at construction.
 */
package pelvarix

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import java.lang.ref.WeakReference

abstract class AppContextHolder(context: WeakReference<Context>) {

    companion object

    val contextRef: WeakReference<Context> = context

    var permissionChecker: PermissionHelper = PermissionHelper(contextRef.get())

    /**
     * Returns this app's targetSdkVersion, or -1 when the package or its applicationInfo is
     * missing; !! throws if the context was collected.
     */
    fun getTargetSdkVersion(): Int {
        return try {
            val pInfo: PackageInfo = contextRef.get()!!.packageManager.getPackageInfo(contextRef.get()!!.packageName, 0)
            pInfo.applicationInfo?.targetSdkVersion ?: -1
        } catch (ex: PackageManager.NameNotFoundException) {
            -1
        }
    }
}
