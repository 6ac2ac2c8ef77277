package pelvarix

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.IOException

/**
 * Runs blocks on the main looper and reads the package's assets and URLs. Fetches go through the
 * shared RetrofitClient (KeyStoreFactory) with the web view's user agent.
 */
object CoreModuleFactory {

    // Always queued, so the block runs after the caller's current work even on the main thread.
    fun post(block: () -> Unit) {
        // A new Handler each call, but every post lands on the one main queue, in posting order.
        Handler(Looper.getMainLooper()).post { block() }
    }

    // Runs at once when already on the main thread.
    fun runOnMainThread(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            post(block)
        }
    }

    fun readAsset(context: Context?, fileName: String): String? {
        return try {
            // Null with a null context; use closes the stream after reading.
            context?.assets?.open(fileName)?.bufferedReader()?.use { it.readText() }
        } catch (e: IOException) {
            Logger.warn("CoreModuleFactory", "asset $fileName not read", e)
            null
        }
    }

    /**
     * Blocks until the answer is in; null when the request fails or the answer is not a success.
     */
    @Throws(IOException::class)
    fun fetchUrl(context: Context?, url: String): String? {
        // Must run off the main thread, since it waits on the network.
        return KeyStoreFactory.create(context).getResponseSync(url)?.body()?.string()
    }

    @Throws(IOException::class)
    fun fetch(context: Context?, url: String): String {
        // Turns fetchUrl's null into an exception so callers always get a body.
        return fetchUrl(context, url) ?: throw IOException("no answer from $url")
    }

    fun userAgent(context: Context?): String {
        // Without a context, falls back to the JVM's http.agent, then to empty.
        return if (context != null) AdWebView.buildUserAgent(context) else System.getProperty("http.agent") ?: ""
    }
}
