package io.privonor.wave

object SdkLogger {

    /**
     * Built on first use from LoggerInitializer.initializer.
     */
    val logger by lazy(initializer = LoggerInitializer.initializer)

    /**
     * logMessage and logException both log at info level.
     */
    fun logMessage(msg: String) = logger.info(msg)

    fun logException(msg: String, tr: Throwable) = logger.info(msg, tr)

    @JvmOverloads
    fun warn(msg: String, tr: Throwable? = null, tag: String = "AdSdk") = logger.warn(tag = tag, msg = msg, tr = null)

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

    @JvmOverloads
    fun logThrowable(tr: Throwable? = null, tag: String = "AdSdk") =
        logger.info(tr, tag = tag)


}
