package pelvarix

import android.util.Log

/**
 * The package's log, written through android.util.Log. Its files call it in several forms
 * (Logger.x, Logger.writer.x, Logger.logWriter.x); writer and logWriter are the Logger itself.
 * log and debug write at debug level, logError at error level.
 */
object Logger {
    val writer: Logger
        get() = this

    val logWriter: Logger
        get() = this

    fun log(tag: String, msg: String, tr: Throwable? = null) = Log.d(tag, msg, tr)
    fun debug(tag: String, msg: String) = Log.d(tag, msg)
    fun verbose(tag: String, msg: String) = Log.v(tag, msg)
    fun info(tag: String, msg: String, tr: Throwable? = null) = Log.i(tag, msg, tr)
    fun warn(tag: String, msg: String, tr: Throwable? = null) = Log.w(tag, msg, tr)
    fun error(tag: String, msg: String, tr: Throwable? = null) = Log.e(tag, msg, tr)
    fun logError(tag: String, msg: String, tr: Throwable? = null) = Log.e(tag, msg, tr)
    fun v(tag: String, msg: String) = Log.v(tag, msg)
    fun d(tag: String, msg: String) = Log.d(tag, msg)
    fun i(tag: String, msg: String) = Log.i(tag, msg)
    fun e(tag: String, msg: String, tr: Throwable) = Log.e(tag, msg, tr)
}

/** CookieStore's name for the Logger. */
typealias LogFacade = Logger
