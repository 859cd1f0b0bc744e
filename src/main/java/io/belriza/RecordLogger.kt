package io.belriza

import io.belriza.data.EventDatabase
import io.belriza.internal.DateFormatter
import java.util.Date
import kotlin.random.Random
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Keeps the SDK's metrics (MetricRecord) and log lines (LogRecord) in its database, for the upload
 * loop, under the server's remote config ([config]): the first rule that names the metric (or the
 * log line's message, or the event) and whose dimensions all match decides, dropping it when its
 * "drop" is set and keeping it otherwise. A log line that no rule decides is kept at its level's
 * log percentage (all of them when the config gives none).
 */
internal class RecordLogger(private val database: EventDatabase) : Logger {
    @Volatile
    var config: RemoteConfig? = null
    private val formatter = DateFormatter()
    // A line that comes after the SDK closed its database is dropped: logging that would make another.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })

    override fun debug(message: String, vararg fields: LoggerFieldsBuilder) = log(LogLevel.DEBUG, message, null, fields)

    override fun info(message: String, vararg fields: LoggerFieldsBuilder) = log(LogLevel.INFO, message, null, fields)

    override fun warn(message: String, vararg fields: LoggerFieldsBuilder) = log(LogLevel.WARN, message, null, fields)

    override fun warn(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder) = log(LogLevel.WARN, message, exception, fields)

    override fun error(message: String, vararg fields: LoggerFieldsBuilder) = log(LogLevel.ERROR, message, null, fields)

    override fun error(message: String, exception: Throwable, vararg fields: LoggerFieldsBuilder) = log(LogLevel.ERROR, message, exception, fields)

    override fun publishMetric(metric: Metric, value: Double, vararg dimensions: LoggerFieldsBuilder) {
        val all = metric.dimensions + fieldsOf(dimensions, null)
        if (decide(config?.metricConfig?.rules, metric.name, all) != false) {
            val record = MetricRecord(metric.name, JSONObject(all), value, metric.unit.toString(), Date())
            store(InsertMetricRequestFactory(CaptureSettings(record, formatter))::createRequest)
        }
    }

    /** Whether the remote config's event rules keep this event. */
    fun keepsEvent(name: String, dimensions: Map<String, String>) = decide(config?.eventConfig?.rules, name, dimensions) != false

    private fun log(level: LogLevel, message: String, exception: Throwable?, fields: Array<out LoggerFieldsBuilder>) {
        val all = fieldsOf(fields, exception)
        val keep = decide(config?.logConfig?.rules, message, all)
            ?: (Random.nextDouble() * 100 < ((config?.logConfig?.logPercentages?.get(level.toString()) as Double?) ?: 100.0))
        if (keep) {
            store(InsertMessageRequestFactory(CaptureOptions(LogRecord(level, message, JSONObject(all), Date()), formatter))::createRequest)
        }
    }

    private fun fieldsOf(fields: Array<out LoggerFieldsBuilder>, exception: Throwable?): Map<String, String> {
        val all = HashMap<String, String>()
        fields.forEach { field -> field.fields.forEach { (key, value) -> all[key.toString()] = value.toString() } }
        exception?.let { all.putAll(LoggerFields().with("exception", it).fields as Map<String, String>) }
        return all
    }

    private fun store(request: (kotlinx.coroutines.channels.Channel<*>) -> io.belriza.storage.Command) {
        scope.launch(start = CoroutineStart.UNDISPATCHED) { database.call<Unit>(request) }
    }

    companion object {
        /** Keep (true) or drop (false) as the first matching rule says; null when no rule matches. */
        fun decide(rules: List<*>?, name: String, dimensions: Map<String, String>): Boolean? {
            val rule = rules?.map { it as Rule }?.firstOrNull { rule ->
                rule.rule == name && rule.dimensions.keys().asSequence().all { dimensions[it] == rule.dimensions.getString(it) }
            }
            return rule?.let { !it.isDrop }
        }
    }
}
