package io.privonor.wave

/**
 * Runs [block] and returns its value, or null when it throws. The failure is logged and, once the
 * SDK is initialized, reported as a TRY_OPTIONAL warning.
 */
internal inline fun <T> tryOptional(block: () -> T): T? =
    try {
        block()
    } catch (e: Exception) {
        PrivonorLogger.logWarning("tryOptional WARNING", e)
        if (AdServiceLocator.isInitialized()) {
            AdServiceLocator.errorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
        } else {
            PrivonorLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
        null
    }

internal fun hash(text: String, algorithm: String): String = text.hash(algorithm)

/**
 * Tells whether a throwable, or any throwable in its cause chain, has a frame of the SDK.
 */
internal object PrivonorExceptionDetector {
    fun isCausedByPrivonorException(t: Throwable): Boolean = CrashReporter.containsSdkFrame(t)
}
