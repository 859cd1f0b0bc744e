/*
 * Reads this app's version name and manifest meta-data from PackageManager. Both lookups catch
 * every exception and log a warning. They report the failure through the error reporter once
 * AdServiceLocator is initialized, or log a setup reminder otherwise. They then return an empty
 * string or null instead of throwing.
 */
package io.privonor.wave

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

class PackageInfoReader(
    val context: Context,
    val sharedPref: ProgrammaticRefPrefs,
) {

    /** Set on the thread that reports a failed lookup: the report's tags read versionName again. */
    private val reporting = ThreadLocal<Boolean>()

    val versionName: String
        get() {
            try {
                // A package whose versionName is null also yields an empty string.
                return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                WaveLogger.warning("tryOptional WARNING", e)
                // Failures are reported only once the service locator is initialized. Before that,
                // only the setup reminder is logged. The report's own lookup is not reported again.
                if (AdServiceLocator.isInitialized()) {
                    // If the flag is already set, this failure happened inside the report, so it
                    // is only logged. The finally block removes the flag even when report throws,
                    // so later failures on this thread are reported again.
                    if (reporting.get() == null) {
                        reporting.set(true)
                        try {
                            AdServiceLocator.errorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
                        } finally {
                            reporting.remove()
                        }
                    }
                } else {
                    WaveLogger.error("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                return ""
            }
        }

    /** The SDK's name in the app info of requests. */
    fun getSdkName(): String = "io.privonor.wave"

    fun readMetaData(key: String): String? {
        try {
            val applicationInfo: ApplicationInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    context.packageManager.getApplicationInfo(
                        context.packageName,
                        PackageManager.GET_META_DATA
                    )
                }
            val metaData: Bundle? = applicationInfo.metaData
            // Null when the app declares no meta-data, the key is missing, or its value is not a
            // string.
            return metaData?.getString(key, null)
        } catch (e: Exception) {
            WaveLogger.warning("tryOptional WARNING", e)
            if (AdServiceLocator.isInitialized()) {
                AdServiceLocator.errorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                WaveLogger.error("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            return null
        }
    }
}
