/*
 * Gives one logging front that forwards to a logger created lazily and uses the tag AdSdk unless a
 * caller passes another. The aliases below add no behaviour of their own and only route to the
 * core methods or straight to the logger.
 */
package io.privonor.wave

object SdkLogger {

    /**
     * LoggerInitializer.initializer builds the logger once, on the first call that touches it.
     */
    val logger by lazy(initializer = LoggerInitializer.initializer)

    fun logMessage(msg: String) = logger.info(msg)

    fun logException(msg: String, tr: Throwable) = logger.info(msg, tr)

    @JvmOverloads
    fun warn(msg: String, tr: Throwable? = null, tag: String = "AdSdk") = logger.warn(tag = tag, msg = msg, tr = tr)

    @JvmOverloads
    fun error(msg: String = "", tr: Throwable? = null, tag: String = "AdSdk") =
        logger.error(tag = tag, msg = msg, tr = tr)

    @JvmOverloads
    fun debug(msg: String, tr: Throwable? = null, tag: String = "AdSdk") = logger.debug(tag = tag, msg = msg, tr = null)

    @JvmOverloads
    fun verbose(msg: String, tr: Throwable? = null, tag: String = "AdSdk") = logger.verbose(tag = tag, msg = msg, tr = null)

    @JvmOverloads
    fun info(msg: String, tr: Throwable? = null, tag: String = "AdSdk") =
        logger.info(tag = tag, msg = msg, tr = tr)

    /**
     * Logs a throwable at info level with no message; tr may be null.
     */
    @JvmOverloads
    fun logThrowable(tr: Throwable? = null, tag: String = "AdSdk") =
        logger.info(tr, tag = tag)

    // The same log calls under the names the rest of the SDK uses.
    @JvmOverloads
    fun log(msg: String, tr: Throwable? = null) = logger.info(msg, tr)

    fun logException(tr: Throwable) = logger.info(tr, tag = "AdSdk")

    fun logException(msg: String) = logger.info(msg)

    @JvmOverloads
    fun logError(msg: String = "", tr: Throwable? = null) = error(msg, tr)

    @JvmOverloads
    fun logWarning(msg: String, tr: Throwable? = null) = logger.warn(tag = "AdSdk", msg = msg, tr = tr)

    @JvmOverloads
    fun warning(msg: String, tr: Throwable? = null) = logWarning(msg, tr)

    fun printWarning(msg: String) = logWarning(msg)

    fun logInfo(msg: String) = info(msg)

    fun logDebug(msg: String) = debug(msg)

    fun logDebugMessage(msg: String) = debug(msg)

    fun adLogDebug(msg: String) = debug(msg)

    fun logDeveloperMessage(msg: String) = logWarning(msg)

    fun logDeveloperHint(msg: String) = logWarning(msg)
}
