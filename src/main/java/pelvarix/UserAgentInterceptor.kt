/*
 * Replaces any user-agent header on each outgoing OkHttp request with the string given at
 * construction, then passes the rebuilt request down the chain.
 */
package pelvarix

import okhttp3.Interceptor
import okhttp3.Response

class UserAgentInterceptor(private val userAgent: String) : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val requestBuilder = request.newBuilder()
      .removeHeader("user-agent")
      .addHeader("user-agent", userAgent)
    val originalRequest = requestBuilder.build()
    return chain.proceed(originalRequest)
  }
}
