/*
 * Collects error reports, queues them and posts them one at a time on a worker to an error
 * endpoint, while following server-sent settings that can switch reporting off for a period.
 * sendSentryError appends a tagged report to pendingReports and starts a send only when the queue
 * was empty. Each send ends by calling sendNextReport, which drops the head and sends the next, so
 * reports go out in order with one in flight. Responses become SentrySettings stored in shared
 * preferences, next to a per-stacktrace hash record that holds back the same stacktrace until its
 * timeout passes. refreshSettings clears a disabling response and all hash records once it has
 * timed out.
 */
package io.privonor.wave

import android.app.Application
import android.os.Build
import io.privonor.HostProvider
import java.util.concurrent.ConcurrentLinkedDeque
import org.json.JSONObject

/**
 * Reports Sentry errors asynchronously.
 */
@Suppress("TooManyFunctions")
class ErrorReporter(
    application: Application,
    val metadataRepository: MetadataRepository,
    val userRepository: UserRepository,
    deviceUtil: DeviceInfoCollector2,
    val httpCall: HttpCall,
    val sharedPrefRepository: ProgrammaticRefPrefs
) {

    /**
     * Queue of reports waiting to be sent; its head is the report being sent, and entries leave it
     * only through sendNextReport after each send.
     */
    val pendingReports = ConcurrentLinkedDeque<ErrorReport>()

    /** The error endpoint's host, through the SDK's host setting. */
    private val errorsHost = HostProvider(application).host("https://errors.example/")

    /**
     * Device details are collected once at construction and reused as the transport of every
     * request built in sendReport.
     */
    var transport: DeviceInfo =
        DeviceInfoCollector(application, deviceUtil, metadataRepository, userRepository).collectDeviceInfo()

    /**
     * Settings for Sentry logging.
     *
     * Loaded from SharedPreferences and from api calls.
     */
    @Volatile
    var settings: SentrySettings? = null

    init {
        // Stored settings load synchronously, so isEnabled reflects a saved disabling response
        // before the first report; the timeout check in refreshSettings runs later on the worker.
        loadSettings()
        refreshSettings()
    }

    /**
     * Build a report and send it to Sentry.
     *
     * @param msg the message to add to the report
     * @param t the throwable to add to the report
     * @param level the log level to set in report
     * @param additionalTags the tags to add to the report
     */
    fun sendSentryError(
        msg: String,
        t: Throwable,
        level: Severity = Severity.ERROR,
        additionalTags: Map<String, String> = mapOf()
    ) {
        val report = ErrorReport(
            msg, t, level,
            addImportantTags(additionalTags)
        )
        try {
            if (isEnabled()) {
                val tagsWithDeviceInfo = addImportantTags(report.tags)
                val newReport = ErrorReport(
                    report.msg,
                    report.t,
                    report.level,
                    tagsWithDeviceInfo
                )
                // Adding and reading the size under one lock makes the check atomic with other
                // callers: a size of 1 means the queue was empty, so this caller starts the chain;
                // otherwise the running send reaches this report through sendNextReport.
                val startSend = synchronized(pendingReports) {
                    pendingReports.add(newReport)
                    pendingReports.size <= 1
                }
                if (startSend) {
                    sendReport(report)
                }
            }
        } catch (ex: Exception) {
            PrivonorLogger.logException(ex)
        }
    }

    /**
     * The same report under the name most callers use.
     */
    fun report(
        msg: String,
        t: Throwable,
        level: Severity = Severity.ERROR,
        additionalTags: Map<String, String> = mapOf()
    ) = sendSentryError(msg, t, level, additionalTags)

    fun isEnabled(): Boolean {
        // Null settings and a null enabled value both count as enabled; only an explicit false
        // turns reporting off.
        return settings?.enabled != false
    }

    fun sendNextReport() {
        // remove() drops the report just sent from the head, and peek() returns the next one, or
        // null when the queue is now empty, which ends the chain.
        val next = synchronized(pendingReports) {
            pendingReports.remove()
            pendingReports.peek()
        }
        if (next != null) {
            sendReport(next)
        }
    }

    /**
     * A missing Enabled value means enabled, and a missing Timeout becomes 0. The timestamp is the
     * time the response was received.
     */
    fun loadSettings() {
        val json = sharedPrefRepository.getValue<String>("io.privonor.wave.SENTRY_RESPONSE")
        if (json != null) {
            val jsonObject = JSONObject(json)
            val enabled = jsonObject.optBoolean("Enabled", true)
            val timeout = jsonObject.optLong("Timeout")
            // A missing Timestamp becomes 0, which isTimedOut treats as long past.
            settings = SentrySettings(enabled, timeout, jsonObject.optLong("Timestamp"))
        }
    }

    fun addImportantTags(tags: Map<String, String>): Map<String, String> {
        val serviceLocator = AdServiceLocator.instance
        // The two app tags are added to a copy only once the service locator is initialized;
        // otherwise a message is logged and the caller's map is returned unchanged.
        if (serviceLocator.isInitialized()) {
            val newTags = tags.toMutableMap()
            newTags["app.bundle_id"] = serviceLocator.applicationContext.packageName
            newTags["app.version"] = serviceLocator.notifier.versionName
            return newTags
        } else {
            PrivonorLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
        return tags
    }

    fun storeSettings(newSettings: SentrySettings, errorHash: String?) {
        sharedPrefRepository.putValue("io.privonor.wave.SENTRY_RESPONSE", newSettings)
        settings = newSettings

        // The record goes under the hash key prefix joined to the hash by an underscore, the same
        // key shouldSend looks up and refreshSettings clears by prefix, and it holds the current
        // time and the response's timeout.
        if (!errorHash.isNullOrBlank()) {
            val hashRecord = HashRecord(
                errorHash,
                System.currentTimeMillis(),
                newSettings.timeout
            )
            sharedPrefRepository.putValue(arrayOf("io.privonor.wave.SENTRY_HASH", errorHash).joinToString("_"), hashRecord)
        }
    }

    /**
     * Send the given report to Sentry.
     */
    @Suppress("detekt.TooGenericExceptionCaught")
    fun sendReport(report: ErrorReport?) {
        if (report == null) {
            sendNextReport()
            return
        }
        PrivonorLogger.log("Sending crash report: $report")
        // All network and preference work runs on the worker, and sendNextReport runs after it
        // whether the send succeeded, failed, threw or was skipped, so one failure does not stall
        // the queue.
        postToWorker {
            try {
                val event = ReportRequest(
                    transport,
                    report.level,
                    emptyList(),
                    MessageBody(report.msg),
                    report.t
                )
                if (report.tags.isNotEmpty()) {
                    event.tags?.putAll(
                        report.tags
                    )
                }
                val payload: String = event.serialize()
                // The error hash is the SHA-256 of the stacktrace's JSON; it is null when the
                // event has no stacktrace, and shouldSend lets such reports through.
                val errorHash = event.stacktrace?.let { it.adapter.toJson(it) }
                    ?.let { hash(it.toString(), "SHA-256") }

                if (shouldSend(errorHash)) {
                    // A null hash leaves an empty last path segment in the URL.
                    val url = String.format(
                        errorsHost + "frontend-error/v0/sentry/stacktraces/%s",
                        errorHash ?: ""
                    )
                    val headers = buildHeaders(report)
                    val response = httpCall.execute(
                        "POST",
                        url,
                        payload,
                        headers
                    )

                    // Only a successful non-blank body updates settings, stamped with the current
                    // time, and records this hash so identical stacktraces are held back until the
                    // timeout elapses.
                    if (response.isSuccessful) {
                        val json = response.body?.string()
                        if (!json.isNullOrBlank()) {
                            val jsonObject = JSONObject(json)
                            storeSettings(
                                SentrySettings(
                                    jsonObject.optBoolean("Enabled", true),
                                    jsonObject.optLong("Timeout"),
                                    System.currentTimeMillis()
                                ),
                                errorHash
                            )
                        }
                    } else {
                        // The body is not read on failure, so the response is closed here.
                        response.close()
                    }
                }
            } catch (ex: Exception) {
                PrivonorLogger.log("tryOptional WARNING", ex)
            }
            sendNextReport()
        }
    }

    fun buildHeaders(
        report: ErrorReport
    ): MutableMap<String?, String> {
        val sdkInfo = metadataRepository.getSdkInfo()
        val appCode = metadataRepository.getAppInfo().versionCode
        val headers: MutableMap<String?, String> = mutableMapOf(
            "x-privonor-sdk-hash" to sdkInfo.hash,
            "x-privonor-sdk-version" to sdkInfo.version.toString(),
            "x-privonor-err-message-hash" to hash(
                report.msg, "SHA-256"
            ),
            "x-privonor-user-id" to userRepository.getUserId(),
            "x-privonor-android-version" to Build.VERSION.SDK_INT.toString()
        )
        // The app version code header is sent only when the app info has one.
        if (appCode != null) {
            headers["x-privonor-app-version-code"] = appCode.toString()
        }
        return headers
    }

    fun shouldSend(errorHash: String?): Boolean {
        // A missing hash skips both the enabled check and the duplicate record lookup.
        if (errorHash.isNullOrBlank()) {
            return true
        }
        if (!isEnabled()) {
            return false
        }
        val key = arrayOf(
            "io.privonor.wave.SENTRY_HASH",
            errorHash
        ).joinToString("_")
        val json = sharedPrefRepository.getValue<String>(key) ?: return true

        val jsonObject = JSONObject(json)
        // getString throws when the record lacks a hash field; the exception reaches the catch in
        // sendReport, so that report is not sent.
        jsonObject.getString("hash")

        val time = jsonObject.getLong("createdAt")
        val timeout = jsonObject.getLong("timeout")

        // Example: a record created 12,000 ms ago with timeout 10 has expired, so its key is
        // removed and the report sent; with timeout 15 it is held back.
        if (isTimedOut(time, timeout)) {
            sharedPrefRepository.removeKey(key)
            return true
        }
        return false
    }

    /**
     * Reloads the stored settings and, once a disabling response has timed out,
     * clears it together with all stored error hashes.
     */
    fun refreshSettings() {
        postToWorker {
            loadSettings()

            val current = settings
            if (current != null) {
                val timeout = current.timeout
                val time = settings?.timestamp
                if (time != null && isTimedOut(time, timeout)) {
                    // Only a disabling response is cleared when it times out; an enabled one stays
                    // stored. Clearing also drops every hash record by key prefix, so all
                    // stacktraces can be sent again.
                    if (settings?.enabled == false) {
                        settings = null
                        sharedPrefRepository.removeKey("io.privonor.wave.SENTRY_RESPONSE")
                        sharedPrefRepository.prefs.all.keys.filter { it.startsWith("io.privonor.wave.SENTRY_HASH") }
                            .forEach {
                                sharedPrefRepository.removeKey(it)
                            }
                    }
                }
            }
        }
    }

    fun isTimedOut(time: Long, timeout: Long): Boolean {
        // Elapsed milliseconds are cut to whole seconds before the comparison, so with timeout 5
        // an elapsed 5,999 ms gives 5 and is not yet timed out, while 6,000 ms gives 6 and is.
        return (System.currentTimeMillis() - time) / 1000 > timeout
    }

    /**
     * A pending log report.
     */
    data class ErrorReport(val msg: String = "", val t: Throwable = Throwable(),
                           val level: Severity = Severity.ERROR,
                           val tags: Map<String, String> = emptyMap())
}
