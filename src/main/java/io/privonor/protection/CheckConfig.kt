package io.privonor.protection

/** How a VPN check runs; [logger] receives its notes. */
class CheckConfig(val logger: Logger) {
    fun interface Logger {
        fun log(message: String)
    }

    companion object {
        /** The configuration when the caller gives none: notes are dropped. */
        @JvmStatic
        fun safeDefault(): CheckConfig = CheckConfig { }
    }
}

/** Supplies the check configuration, e.g. from the app's remote settings; null means none. */
fun interface CheckConfigSource {
    fun get(): CheckConfig?
}

/**
 * What a VPN check found: [report] holds its signals by name; [nothingObserved] is true when no VPN
 * was seen or nothing could be read.
 */
class VpnReportView(val report: Map<String, String>, val nothingObserved: Boolean) {
    override fun toString(): String = "VpnReportView(report=$report, nothingObserved=$nothingObserved)"
}
