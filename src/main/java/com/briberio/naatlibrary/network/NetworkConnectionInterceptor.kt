/*
 * OkHttp interceptor that fails each request before it is sent when the device lacks a validated
 * internet connection. It asks ConnectivityManager for the active network's capabilities. On
 * failure it throws NoConnectivityException, an IOException, so callers see the failure through
 * OkHttp's normal error path.
 */
package com.briberio.naatlibrary.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectionInterceptor(context: Context) : Interceptor {

    /**
     * Stores only the application context, so the interceptor does not keep a reference to the
     * context it was given.
     */
    private val applicationContext: Context = context.applicationContext

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isInternetAvailable()) {
            throw NoConnectivityException()
        }
        return chain.proceed(chain.request())
    }

    private fun isInternetAvailable(): Boolean { // Check if there's an internet connection
        var result = false
        val connectivityManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.run {
            connectivityManager.activeNetwork?.run {
                connectivityManager.getNetworkCapabilities(this)?.run {
                    // Both capabilities are required, because INTERNET alone can be true on a
                    // network the system has not validated, such as a captive portal.
                    result = when {
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && // Check internet capability and that it is validated
                        hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) -> true
                        else -> false
                    }
                }
            }
        }
        return result
    }

    class NoConnectivityException : IOException(){ // Provide custom message for the exception
        override val message: String
            get() = "No Internet Connection"
    }
}
