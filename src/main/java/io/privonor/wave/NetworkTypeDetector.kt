package io.privonor.wave

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager

/**
 * Utility object for detecting the type of cellular network connection.
 */
object NetworkTypeDetector {

    /**
     * Determines the type of cellular network connection (e.g., 2G, 3G, 4G)
     * based on the underlying data or network type reported by [TelephonyManager].
     *
     * @param context The Android context used to access system services.
     * @return The corresponding [ConnectionType] for the current cellular connection,
     * or [ConnectionType.CELL_UNKNOWN] if the telephony service is unavailable,
     * the type is not mapped, or an exception occurs.
     */
    fun getCellNetworkType(context: Context): ConnectionType {
        val ignoredExceptions = listOf(SecurityException::class.java)
        val severity = ReportLevel.WARNING
        val connectionType = try {
            // A missing telephony service returns CELL_UNKNOWN straight from the try, with no
            // report.
            val telephonyManager =
                context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                    ?: return ConnectionType.CELL_UNKNOWN
            // dataNetworkType needs API 24; older devices fall back to networkType.
            when (
                if (Build.VERSION.SDK_INT >= 24) telephonyManager.dataNetworkType
                else telephonyManager.networkType
            ) {
                TelephonyManager.NETWORK_TYPE_GPRS,
                TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA,
                TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN,
                TelephonyManager.NETWORK_TYPE_GSM -> ConnectionType.CELL_2G

                TelephonyManager.NETWORK_TYPE_UMTS,
                TelephonyManager.NETWORK_TYPE_EVDO_0,
                TelephonyManager.NETWORK_TYPE_EVDO_A,
                TelephonyManager.NETWORK_TYPE_HSDPA,
                TelephonyManager.NETWORK_TYPE_HSPA,
                TelephonyManager.NETWORK_TYPE_HSUPA,
                TelephonyManager.NETWORK_TYPE_EHRPD,
                TelephonyManager.NETWORK_TYPE_EVDO_B,
                TelephonyManager.NETWORK_TYPE_TD_SCDMA,
                TelephonyManager.NETWORK_TYPE_HSPAP -> ConnectionType.CELL_3G

                // IWLAN is counted as 4G.
                TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_IWLAN -> ConnectionType.CELL_4G

                else -> ConnectionType.CELL_UNKNOWN
            }
        } catch (e: Exception) {
            // Reported unless the exception is an instance of an ignored type
            if (!ignoredExceptions.any { it.isAssignableFrom(e.javaClass) }) {
                // A SecurityException, such as from a missing phone-state permission, skips this
                // block and only yields CELL_UNKNOWN.
                val container = DependencyContainer
                if (container.isInitialized()) {
                    container.errorReporter().report("TRY_OPTIONAL", e, severity)
                } else {
                    PrivonorLogger.logError("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
            }
            null
        }
        // The value is null only when an exception was caught.
        return connectionType ?: ConnectionType.CELL_UNKNOWN
    }
}
