package io.privonor.wave

object CrashReporter : Thread.UncaughtExceptionHandler {
	@JvmField
	var previousHandler: Thread.UncaughtExceptionHandler? = null

	override fun uncaughtException(t: Thread, e: Throwable) {
		// Only crashes with an io.privonor frame in the exception or its cause chain are reported.
		// The previous handler always runs afterwards.
		if (containsSdkFrame(e)) {
			reportCrash(e)
		}
		previousHandler?.uncaughtException(t, e)
	}

	fun containsSdkFrame(e: Throwable): Boolean {
		val frameFound = e.stackTrace.any { it.className.startsWith("io.privonor") }
		// Walks the cause chain recursively. Suppressed exceptions are not checked.
		return frameFound || (e.cause?.let { containsSdkFrame(it) } ?: false)
	}

	fun reportCrash(e: Throwable) {
		PrivonorSdk.let {
			// Before initialisation the crash is only logged, not sent.
			if (!it.isInitialized()) {
				PrivonorLogger.logDebugMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
				return
			}
			it.sessionManager.sendSentryError("UNCAUGHT_EXCEPTION", e, Severity.FATAL)
		}
	}

}
