/*
 * Reports any throwable handed to it as a fatal UNCAUGHT_EXCEPTION, or only warns to initialize
 * when AdServiceLocator is not initialized.
 */
package io.privonor.wave

object UncaughtExceptionLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        if (AdServiceLocator.isInitialized()) {
            AdServiceLocator.errorReporter().report("UNCAUGHT_EXCEPTION", e, ReportLevel.FATAL)
        } else {
            PrivonorLogger.warn("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
    }
}
