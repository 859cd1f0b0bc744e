package io.privonor.wave

import android.app.Application
import android.os.Build

/**
 * Contains information about the current process.
 */
internal object ProcessInfo {

    /**
     * Check if the fully qualified package name is external to the current package.
     *
     * @param fqPackageName Fully qualified package name to will be checked.
     * @return true if the fqPackageName starts with java or android, or does NOT contain the
     * package name of the current process; false if that package name is unknown.
     */
    fun isExternalPackage(fqPackageName: String): Boolean {
        // Names from java or android are always treated as external packages
        if (fqPackageName.startsWith("java") || fqPackageName.startsWith("android")) {
            return true
        }

        // Prefers the app context's package name. Falls back to the process name when not
        // initialized or when the context is null.
        val str: String? = try {
            (if (AdServiceLocator.instance.isInitialized()) {
                // Package name of the application context handed over by the client app.
                AdServiceLocator.instance.getApplicationContext()?.packageName
            } else {
                null
            }) ?: currentProcessName()
        } catch (e: Exception) {
            PrivonorLogger.logException("tryOptional WARNING", e)
            if (AdServiceLocator.instance.isInitialized()) {
                AdServiceLocator.instance.sessionManager.sendSentryError(
                    "TRY_OPTIONAL",
                    e,
                    Severity.WARNING
                )
            } else {
                PrivonorLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            // Any failure leaves the package unknown, so the check answers false.
            null
        }
        if (str == null) {
            return false
        }
        // Substring match: "com.app.sub" contains "com.app", so it counts as internal.
        return !fqPackageName.contains(str)
    }
    /**
     * @return Name of the current process.
     */

    fun currentProcessName(): String? {
        // Application.getProcessName() exists from API 28. Older versions reach ActivityThread by
        // reflection.
        val currentProcessName: String? = if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            try {
                Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentProcessName")
                    .invoke(null) as String
            } catch (e: Exception) {
                PrivonorLogger.logException("tryOptional WARNING", e)
                if (AdServiceLocator.instance.isInitialized()) {
                    AdServiceLocator.instance.sessionManager.sendSentryError(
                        "TRY_OPTIONAL",
                        e,
                        Severity.WARNING
                    )
                } else {
                    PrivonorLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                null
            }
        }
        return if (currentProcessName == null) {
            null
        } else {
            // Drops the secondary-process suffix: "com.app:remote" becomes "com.app".
            currentProcessName.split(":").getOrNull(0)
        }
    }
}
