/*
 * Builds one error report and turns it into the JSON text of a Sentry event. serialize() reads the
 * constructor's device info, level, breadcrumbs, message and throwable, plus whatever callers have
 * put into tags by then, and adds a fresh event id and time on every call. The throwable's frames
 * go through Stacktrace and its shared ADAPTER into the exception entry. deviceContext() fills the
 * device part of contexts, and DeviceInfo2 fills the os part.
 */
package io.privonor.wave

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * An error report in Sentry's event form: the message, the error with its stack trace, the level,
 * the tags, and the device, os and app it happened on.
 */
internal class ReportRequest(
    private val deviceInfo: DeviceInfo,
    val level: Severity,
    val breadcrumbs: List<String>,
    val message: MessageBody,
    private val throwable: Throwable,
) {
    /**
     * Empty at construction. serialize() reads it only when it is called, so entries added before
     * then appear under "tags", and an empty map gives {}.
     */
    val tags: MutableMap<String, String>? = mutableMapOf()

    /**
     * Taken once, at construction, from the throwable's own frames, which come innermost call
     * first.
     */
    val stacktrace: Stacktrace? = Stacktrace(throwable.stackTrace.toList())

    fun serialize(): String = JSONObject().apply {
        // A new random UUID on each call, with its dashes removed, which leaves 32 hex characters.
        // Calling serialize() twice on one report therefore gives two event ids.
        put("event_id", UUID.randomUUID().toString().replace("-", ""))
        // Seconds since the epoch, with a fraction: a clock reading of 1234567 ms gives 1234.567.
        put("timestamp", System.currentTimeMillis() / 1000.0)
        put("platform", "java")
        // For example, Severity.FATAL becomes "fatal".
        put("level", level.name.lowercase())
        put("environment", deviceInfo.environment)
        put("message", JSONObject().put("formatted", message.formatted))
        put("tags", JSONObject(tags.orEmpty()))
        put("breadcrumbs", JSONArray(breadcrumbs))
        put("user", JSONObject().put("id", deviceInfo.userId))
        put("sdk", JSONObject().put("name", "io.privonor.wave").put("version", deviceInfo.sdkVersion))
        // A null throwable message leaves out "value", because JSONObject.put with a null value
        // removes the key.
        val exception = JSONObject()
            .put("type", throwable.javaClass.name)
            .put("value", throwable.message)
            .put("stacktrace", stacktrace?.let { it.adapter.toJson(it) })
        put("exception", JSONObject().put("values", JSONArray().put(exception)))
        put("contexts", JSONObject()
            .put("device", deviceContext())
            .put("os", DeviceInfo2(deviceInfo).toJson())
            .put("app", JSONObject()
                .put("app_identifier", deviceInfo.packageName)
                .put("app_name", deviceInfo.appLabel)
                .put("app_version", deviceInfo.appVersion)))
    }.toString()

    /**
     * Battery level and boot time are read through calls each time this runs; the other values are
     * read from deviceInfo as they stand.
     */
    private fun deviceContext() = with(deviceInfo) {
        JSONObject()
            .put("name", deviceModel)
            .put("brand", brand)
            .put("model", model)
            .put("model_id", buildId)
            .put("arch", cpuAbi)
            .put("family", deviceType)
            .put("battery_level", getBatteryPercent())
            .put("charging", isCharging)
            .put("simulator", isEmulator)
            .put("memory_size", totalMemory)
            .put("free_memory", freeMemory)
            .put("storage_size", totalDiskSpace)
            .put("free_storage", freeDiskSpace)
            .put("external_storage_size", externalTotalStorage)
            .put("external_free_storage", externalFreeStorage)
            .put("screen_resolution", screenSize)
            .put("boot_time", getIsoTimestamp())
            .put("timezone", timeZoneId)
            .put("locale", locale)
            .put("processor_count", processorCount)
    }

    /**
     * The frames of the error, outermost call first, as Sentry orders them. Frames of the SDK are
     * in_app.
     */
    class Stacktrace(val frames: List<StackTraceElement>) {
        /**
         * Every Stacktrace points at the one companion ADAPTER.
         */
        val adapter: JsonSerializer<Stacktrace> = ADAPTER

        companion object {
            val ADAPTER = object : JsonSerializer<Stacktrace> {
                override fun toJson(value: Stacktrace): JSONObject = JSONObject().put("frames", JSONArray().apply {
                    // asReversed is a reversed view of the list, not a copy. Frames [inner,
                    // caller, main] are therefore written as main, caller, inner.
                    value.frames.asReversed().forEach { frame ->
                        put(JSONObject()
                            .put("function", frame.methodName)
                            .put("module", frame.className)
                            .put("filename", frame.fileName)
                            .put("lineno", frame.lineNumber)
                            .put("in_app", frame.className.startsWith("io.privonor")))
                    }
                })
            }
        }
    }
}

/** The message of a report. */
internal class MessageBody(val formatted: String)
