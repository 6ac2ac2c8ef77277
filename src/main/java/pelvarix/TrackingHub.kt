package pelvarix

import android.content.Context
import okhttp3.ResponseBody
import retrofit2.Callback

/**
 * Sends tracking requests (third-party tracking, AdChoices clicks) with the client that
 * KeyStoreFactory makes; the answer goes to the callback.
 */
object TrackingHub {
    /**
     * A new Sender each call, wrapping the given client.
     */
    fun withKeyStore(client: RetrofitClient): Sender = Sender(client)

    class Sender(private val client: RetrofitClient) {
        fun send(url: String, callback: Callback<ResponseBody>) {
            client.getResponse(url, callback)
        }
    }
}

/**
 * The shared RetrofitClient, with the user agent of the given context's web view. Building its
 * TLS setup may throw NoSuchAlgorithmException, KeyStoreException or KeyManagementException.
 */
object KeyStoreFactory {
    /**
     * Each call asks for the shared client; the context only supplies the user agent.
     */
    fun create(context: Context?): RetrofitClient = RetrofitClient.getOrCreateInstance(CoreModuleFactory.userAgent(context))
}
