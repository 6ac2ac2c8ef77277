/*
 * Thin wrappers over android.util.Log, one per level; each returns Log's int result, and every
 * level but verbose takes an optional throwable that is null by default.
 */
package pelvarix

import android.util.Log

/**
 * The package's log, written through android.util.Log.
 */
object Logger {
    fun debug(tag: String, msg: String, tr: Throwable? = null) = Log.d(tag, msg, tr)
    fun verbose(tag: String, msg: String) = Log.v(tag, msg)
    fun info(tag: String, msg: String, tr: Throwable? = null) = Log.i(tag, msg, tr)
    fun warn(tag: String, msg: String, tr: Throwable? = null) = Log.w(tag, msg, tr)
    fun error(tag: String, msg: String, tr: Throwable? = null) = Log.e(tag, msg, tr)
}
