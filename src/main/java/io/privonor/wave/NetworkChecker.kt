/*
 * Reports whether the device has an active network, and returns false when there is none or when
 * the check itself throws.
 */
package io.privonor.wave

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

object NetworkChecker {
    fun isNetworkAvailable(context: Context): Boolean {
        var networkAvailable: Boolean? = null
        @Suppress("TooGenericExceptionCaught", "SwallowedException")
        try {
            @Suppress("DEPRECATION")
            val networkInfo: Boolean? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val networkCapabilities2: NetworkCapabilities? =
                    (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { connManager ->
                        val active = connManager.activeNetwork
                        connManager.getNetworkCapabilities(active)
                    }
                networkCapabilities2 != null &&
                    (
                        networkCapabilities2.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities2.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities2.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                            networkCapabilities2.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
                        )
            } else {
                (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).let { connManager2 ->
                    connManager2.activeNetworkInfo?.isConnected
                }
            }
            networkAvailable = networkInfo
        } catch (e: Exception) {
            // Any exception is logged. If SdkComponents is initialized, it is also reported as a
            // warning; otherwise the log asks the caller to run PrivonorWave.initialize.
            PrivonorLogger.logError("tryOptional WARNING", e)
            if (SdkComponents.isInitialized) {
                SdkComponents.errorReporter.report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
        // A null result becomes false, whether it comes from no active network on older releases
        // or from a caught exception.
        return networkAvailable ?: false
    }
}
