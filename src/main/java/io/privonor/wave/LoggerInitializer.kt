package io.privonor.wave

import android.util.Log

/**
 * Builds the logger behind SdkLogger: Android's log.
 */
object LoggerInitializer {
    val initializer: () -> AndroidLogger = { AndroidLogger() }
}

/**
 * Writes SDK log lines to Android's log, each under its tag.
 */
class AndroidLogger {
    fun info(msg: String = "", tr: Throwable? = null, tag: String = "AdSdk") {
        Log.i(tag, msg, tr)
    }

    fun info(tr: Throwable?, tag: String) {
        Log.i(tag, "", tr)
    }

    fun warn(tag: String, msg: String, tr: Throwable?) {
        Log.w(tag, msg, tr)
    }

    fun error(tag: String, msg: String, tr: Throwable?) {
        Log.e(tag, msg, tr)
    }

    fun debug(tag: String, msg: String, tr: Throwable?) {
        Log.d(tag, msg, tr)
    }

    fun verbose(tag: String, msg: String, tr: Throwable?) {
        Log.v(tag, msg, tr)
    }
}
