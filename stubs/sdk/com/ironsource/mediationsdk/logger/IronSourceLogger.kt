package com.ironsource.mediationsdk.logger

import java.util.concurrent.CopyOnWriteArrayList

/*
 * STAND-IN for IronSource's logging (not served): the SDK's log lines, with their tag, go to each
 * logger added to the manager; `a` is the base of those loggers in the SDK (its name is the SDK's).
 */

object IronSourceLogger {
    enum class IronSourceTag { API, ADAPTER_API, CALLBACK, ADAPTER_CALLBACK, NETWORK, INTERNAL, NATIVE, EVENT }
}

abstract class a(val debugLevel: Int) {
    abstract fun log(tag: IronSourceLogger.IronSourceTag, message: String, level: Int)

    abstract fun logException(tag: IronSourceLogger.IronSourceTag?, message: String?, throwable: Throwable?)
}

class IronSourceLoggerManager private constructor() {
    private val loggers = CopyOnWriteArrayList<a>()

    fun addLogger(logger: a) {
        loggers += logger
    }

    fun log(tag: IronSourceLogger.IronSourceTag, message: String, level: Int) = loggers.forEach { it.log(tag, message, level) }

    companion object {
        private val manager = IronSourceLoggerManager()

        @JvmStatic
        fun getLogger(): IronSourceLoggerManager = manager
    }
}
