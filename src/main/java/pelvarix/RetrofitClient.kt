/*
 * Wraps a Retrofit builder over an OkHttp client with a UserAgentInterceptor, a CookieStore,
 * three-second connect and read timeouts, and redirects not followed. A companion keeps one shared
 * instance and replaces it whenever a different user agent is requested. Each request builds a
 * fresh service whose base URL is the scheme and host of the target, then fetches the full URL
 * either synchronously or through an enqueued callback. Setup and call failures are logged and
 * yield null or no call at all.
 */
package pelvarix

import android.net.Uri
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.Url
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody

class RetrofitClient @Throws(KeyManagementException::class, KeyStoreException::class, NoSuchAlgorithmException::class)
constructor(userAgent:String) {

    companion object{
        @Volatile
        private lateinit var singletonInstance: RetrofitClient
        /**
         * Set by each constructor run, so it always names the user agent of the most recently
         * built instance, which getOrCreateInstance compares against.
         */
        private var userAgent:String?=null

        private fun verifyHostname(host: String?, session: SSLSession?): Boolean {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session)
        }

        // Rebuilds the client whenever the user agent changes.
        @Throws(NoSuchAlgorithmException::class, KeyStoreException::class, KeyManagementException::class)
        fun getOrCreateInstance(userAgent: String): RetrofitClient {
            return synchronized(this) {
                // Example: calls with "A", "A", then "B" build an instance, reuse it, then build a
                // new one. Callers still holding the first instance keep using it.
                if (!::singletonInstance.isInitialized || this.userAgent != userAgent) {
                    singletonInstance = RetrofitClient(userAgent)
                    Logger.info("RetrofitClient","create a new instance")
                }
                singletonInstance
            }
        }

    }

    /**
     * Delegates to the platform's default HTTPS hostname verifier.
     */
    private val hostnameVerifier = HostnameVerifier { host, session -> verifyHostname(host, session)  }

    /**
     * When the JVM property local.server (e.g. http://127.0.0.1:8090) is set, each request goes to
     * that base instead of its own scheme, host and port; path and query are kept.
     */
    private val localServerInterceptor = Interceptor { chain ->
        val request = chain.request()
        // Read on every request, so setting or clearing the property takes effect without
        // rebuilding the client.
        val base = System.getProperty("local.server")?.let { HttpUrl.parse(it) }
        if (base == null) {
            chain.proceed(request)
        } else {
            val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
            chain.proceed(request.newBuilder().url(url).build())
        }
    }

    /**
     * Each request sets a base URL on this same builder before building a service from it.
     */
    private var retrofitBuilder: Retrofit.Builder? =
        null

    init {
        RetrofitClient.userAgent = userAgent
        retrofitBuilder = Retrofit.Builder()
        val interceptor = UserAgentInterceptor(userAgent)
        val cookieJar = CookieStore()
        retrofitBuilder?.client(createHttpClient(interceptor, cookieJar))
    }

    interface ApiService {
        @GET
        fun fetch(@Url url: String?): Call<ResponseBody>
    }

    /**
     * Returns null when the builder is absent or when building or executing fails. A non-success
     * status or an unfollowed redirect still comes back as a Response.
     */
    fun getResponseSync(url: String?): Response<ResponseBody>? {
        return if (retrofitBuilder == null) {
            null
        } else try {
            // Retrofit needs a base URL even though @Url carries the full address. A null url
            // gives an empty base, which baseUrl rejects, so that case ends in the catch.
            val apiService = retrofitBuilder?.baseUrl(getBaseUrl(url))
                ?.build()?.create(ApiService::class.java)
            apiService!!.fetch(url).execute()
        } catch (ex: Exception) {
            Logger.info("RetrofitClient","Response<ResponseBody> getResponse(String url) fail");
            null
        }

    }

    @Throws(NoSuchAlgorithmException::class, KeyStoreException::class, KeyManagementException::class)
    fun createHttpClient(interceptor: Interceptor, cookieJar: CookieJar): OkHttpClient {
        // Interceptors run in the order added, so the user-agent interceptor sees the request
        // before the local-server rewrite changes its URL.
        return OkHttpClient
            .Builder()
            .addInterceptor(interceptor)
            .addInterceptor(localServerInterceptor)
            .followRedirects(false)
            .cookieJar(cookieJar)
            .connectTimeout(
                3000L,
                TimeUnit.MILLISECONDS
            )
            .hostnameVerifier(hostnameVerifier)
            .readTimeout(
                3000L,
                TimeUnit.MILLISECONDS
            )
            .build()
    }

    fun getBaseUrl(url: String?): String {
        if (url == null) {
            return ""
        }
        val uri = Uri.parse(url)
        return uri.scheme + "://" + uri.host
    }

    /**
     * Asynchronous counterpart of getResponseSync. If setup fails, it logs and the callback is
     * never invoked.
     */
    fun getResponse(
        url: String?,
        callback: Callback<ResponseBody>
    ) {
        if (retrofitBuilder == null) {
            return
        }
        try {
            val apiService = retrofitBuilder
                ?.baseUrl(getBaseUrl(url))
                ?.build()
                ?.create(ApiService::class.java)
            val call = apiService!!.fetch(url)
            call.enqueue(callback)
        } catch (ex: Exception) {
            Logger.info("RetrofitClient","getResponse(String url, Callback<ResponseBody> callback) fail");
        }
    }
}
