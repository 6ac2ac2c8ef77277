package pelvarix

import android.content.Context
import android.content.SharedPreferences
import java.lang.ref.WeakReference

/**
 * Keeps the advertising id, the app set id and its scope in SharedPreferences (sp), with the
 * context they are fetched with; the subclass says how each is fetched and when it is due.
 */
abstract class AdIdStore {
    /**
     * Weak, so the store never keeps a context alive; null until set.
     */
    var contextRef: WeakReference<Context>? = null
    var sp: SharedPreferences? = null

    abstract fun shouldUpdateAdId(): Boolean
    abstract fun hasAdId(): Boolean
    /**
     * Null when no id comes back.
     */
    abstract fun fetchGoogleAdId(): String?
    abstract fun getIdentity(): VponAdInfo
    abstract fun hasAppSetId(): Boolean
    abstract fun fetchAppSetId(): String?
    abstract fun hasAppScope(): Boolean
    abstract fun getAppScope(): String?
    abstract fun shouldUpdateAppSetId(): Boolean
    abstract fun updateAppScopeAndSetId()
    /**
     * Unlike the other getters, never null.
     */
    abstract fun getCtid(): String
}
