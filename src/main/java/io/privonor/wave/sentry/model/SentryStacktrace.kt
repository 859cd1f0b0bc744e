/*
 * Models a stack trace as an ordered list of frames, each with a method, class, file, line and
 * inApp flag. StackFrame's defaults copy absolutePath into filename and derive inApp from the
 * module and the application's package name, looked up whenever a frame is built without an
 * explicit inApp.
 */
package io.privonor.wave.sentry.model

import io.privonor.joshi.d0
import io.privonor.joshi.k0
import io.privonor.wave.config.ErrorReporter
import io.privonor.wave.di.ApplicationContextHolder
import io.privonor.wave.sentry.util.SentryDefaults
import io.privonor.wave.util.WaveLog

@k0
internal data class SentryStacktrace(
    val frames: List<StackFrame> = emptyList()
) {
    constructor(throwable: Throwable): this(
        frames = throwable.stackTrace.map {
            StackFrame(
                function = it.methodName,
                module = it.className,
                absolutePath = it.fileName,
                lineNumber = it.lineNumber
            )
        }.reversed()
    )

    /**
     * A module starting with java or android, javax and androidx included, is never in-app, and
     * the package lookup is skipped for it.
     */
    @k0
    data class StackFrame(
        val function: String,
        val module: String,
        @d0(name = "abs_path")
        val absolutePath: String?,
        val filename: String? = absolutePath,
        @d0(name = "lineno")
        val lineNumber: Int,
        @d0(name = "in_app")
        val inApp: Boolean = !module.startsWith("java") && !module.startsWith("android") &&
                (try {
                    // Falls back to the default package name when no application context is available
                    ApplicationContextHolder.takeIf { it.isInitialized() }?.context?.packageName
                        ?: SentryDefaults.defaultPackageName()
                } catch (e: Exception) {
                    WaveLog.warn("tryOptional WARNING", 4)
                    if (ApplicationContextHolder.isInitialized()) {
                        ErrorReporter.report(e)
                    } else {
                        WaveLog.error("Please make sure you call PrivonorWave.initialize(applicationContext);")
                    }
                    // null makes the ?: true below set inApp to true. With package a.b, module
                    // a.b.Foo gives true and c.Foo gives false.
                    null
                })?.let { packageName ->
                    module.contains(packageName)
                } ?: true
    )
}
