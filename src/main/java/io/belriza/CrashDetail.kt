package io.belriza

import io.belriza.internal.CrashFormatter
import java.util.Date
import org.json.JSONObject

/** One thing that the app did before a crash. */
class Breadcrumb(val message: String, val time: Date = Date()) {
    fun toJson(formatter: CrashFormatter): JSONObject = JSONObject().put("message", message).put("time", formatter.format(time))
}

/** The signal that ended the app in a native crash, with its code. */
internal class NativeSignal(val name: String, val codeName: String) {
    fun describe(): JSONObject = JSONObject().put("signal", name).put("code", codeName)
}

/** A crash as CrashReporter reports it: its kind, its stack trace, when it happened, and its breadcrumbs. */
internal class CrashDetail(
    val type: CrashReporter.CrashType?,
    val stackTrace: List<String>,
    val timestamp: String?,
    val timeMs: Long?,
    signalName: String,
    signalCodeName: String,
    val breadcrumb: String?,
) {
    val nativeSignal: NativeSignal? = if (signalName.isEmpty()) null else NativeSignal(signalName, signalCodeName)

    /**
     * A native crash file, as the native crash handler writes it: a first line "signal <name> <code
     * name>", then a frame a line. It holds no time.
     */
    constructor(fileText: String, @Suppress("UNUSED_PARAMETER") formatter: CrashFormatter) :
        this(fileText.lines().filter(String::isNotBlank), signalOf(fileText.lines().firstOrNull().orEmpty()))

    private constructor(lines: List<String>, signal: List<String>) : this(
        CrashReporter.CrashType.NATIVE_CRASH, if (signal.isEmpty()) lines else lines.drop(1), null, null,
        signal.getOrNull(1) ?: "", signalCodeName = signal.getOrNull(2) ?: "", breadcrumb = null,
    )

    private companion object {
        fun signalOf(firstLine: String): List<String> = if (firstLine.startsWith("signal ")) firstLine.split(" ") else emptyList()
    }
}
