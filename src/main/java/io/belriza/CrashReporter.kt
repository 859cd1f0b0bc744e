/*
 * Records app crashes and main-thread stalls, keeps them in a private SharedPreferences JSON array
 * with the current breadcrumbs, and reports them on a later call. Uncaught exceptions and stall
 * reports both go through storeCrashWithTrace and storeCrash. The stall watchdog pairs a loop on
 * the IO dispatcher with a heartbeat coroutine on the main thread, and the two share the
 * anrEnabled flag. sendPreviousCrashes reads the stored entries and the native crash files, logs
 * each one through the Logger, saves the report time, and then clears both sources.
 */
package io.belriza

import android.content.Context
import android.os.Looper
import io.belriza.internal.BreadcrumbSink
import io.belriza.internal.BreadcrumbStore
import io.belriza.internal.CrashFormatter
import io.belriza.internal.PrefsHelper
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * This class is responsible to install UncaughtExceptionHandler to catch any application crash.
 * Once the crash is caught, it will persist crash details in Shared Preference to be reported later.
 */
class CrashReporter(
    internal val context: Context,
    private val logger: Logger,
    internal val formatter: CrashFormatter
) : BreadcrumbSink {

    /**
     * Watchdog loop running on Dispatchers.IO; pause cancels it and resume replaces it.
     */
    private var anrJob: Job? = null
    /**
     * Main-thread heartbeat that the watchdog relaunches on every pass; it sets anrEnabled only if
     * the main thread gets to run it.
     */
    private var crashJob: Job? = null

    companion object {
        /**
         * Capacity handed to the BreadcrumbStore that supplies the breadcrumbs attached to each
         * stored crash.
         */
        private const val BREAD_CRUMB_LIMIT = 100

        private const val UNCAUGHT_EXCEPTION_TAG = "KEY_UNCAUGHT_EXCEPTION_LIST"
        private const val PREF_CRASH_REPORT = "belriza-crash-report"
        private const val KEY_PREVIOUSLY_REPORT_TIMESTAMP = "KEY_PREVIOUSLY_REPORT_TIMESTAMP"

        private const val NATIVE_SIGNAL_TYPE_TAG = "type"

        /**
         * Any file in filesDir whose name starts with this prefix is read as a native crash report
         * and later deleted.
         */
        private const val NATIVE_STACKTRACE_PREFIX = "io_belriza_native_stacktrace_"
    }

    /**
     * Returns 0 when no report has been sent yet, so sendPreviousCrashes then keeps every stored
     * crash.
     */
    private fun readLastReportTime(): Long {
        return PrefsHelper.getSharePrefWithIO(context, PREF_CRASH_REPORT, Context.MODE_PRIVATE) {
            getLong(KEY_PREVIOUSLY_REPORT_TIMESTAMP, 0L)
        }
    }

    /**
     * storeCrash saves the enum name, not the code, and loadUncaughtExceptions matches entries
     * back by that name.
     */
    enum class CrashType(val code: Int) {
        NORMAL_CRASH(0),
        NATIVE_CRASH(1),
        ANR(2),
        JAVASCRIPT_CRASH(3),
        UNITY_CRASH(4);

        companion object CrashTypeLookup {
            private val codeMap = CrashType.values().associateBy(CrashType::code)

            /**
             * Returns null for a code with no matching constant; storeCrash then falls back to
             * NORMAL_CRASH.
             */
            fun fromCode(crashCode: Int): CrashType? {
                return codeMap[crashCode]
            }
        }
    }

    /**
     * Captured when the instance is built, before installUncaughtHandler replaces the default, so
     * the crash can still be passed on to the earlier handler.
     */
    private var previousHandler = Thread.getDefaultUncaughtExceptionHandler()

    private val breadcrumbs = BreadcrumbStore(BREAD_CRUMB_LIMIT)
    /**
     * Starts as true, so the first 4-second check after start always passes, even if the heartbeat
     * has not run yet.
     */
    private var anrEnabled = AtomicBoolean(true)

    internal fun installUncaughtHandler() {
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler)
    }

    private fun getBreadcrumbList(): List<Breadcrumb> = breadcrumbs.getAll()

    private fun listNativeCrashFiles(context: Context): List<String> {
        // File.list() can return null, for example when the directory cannot be read; that case
        // yields an empty list.
        return context.filesDir.list()?.filter { it.startsWith(NATIVE_STACKTRACE_PREFIX) } ?: emptyList()
    }

    private fun readNativeCrashFile(context: Context, fileName: String): CrashDetail {
        val stream = context.openFileInput(fileName)
        val reader = BufferedReader(InputStreamReader(stream))
        val text = StringBuilder()
        // Each line gets a newline added back, so the text handed to CrashDetail keeps its line
        // breaks.
        reader.use { it.lineSequence().forEach { line -> text.append(line).append("\n") } }
        val message = text.toString()
        stream.close()
        return CrashDetail(message, formatter)
    }

    private fun logCrashDetail(crashDetail: CrashDetail) {
        val stackTraceString = crashDetail.stackTrace.joinToString(", ")
        val fields = LoggerFields()
            .with(
                NATIVE_SIGNAL_TYPE_TAG,
                crashDetail.type?.name ?: CrashType.NORMAL_CRASH.toString()
            )
        // The metric is published with only the type field, before the timestamp, signal,
        // breadcrumb and stack fields are added below.
        logger.publishMetric(Metric("crash"), 1.0, fields)
        crashDetail.timestamp?.let { fields.with("timestamp", it) }
        crashDetail.nativeSignal?.let { fields.with("native_signal_info", it.describe().toString()) }
        crashDetail.breadcrumb?.let { fields.with("breadcrumb", it) }
        fields.with("stack_trace", stackTraceString)
        logger.error("Application shutdown due to crash", fields)
    }

    internal val uncaughtHandler = Thread.UncaughtExceptionHandler { thread, exception ->
        storeCrashWithTrace(
            crashType = CrashType.NORMAL_CRASH.code,
            message = exception.message,
            stacktrace = exception.stackTrace,
            time = Date().time
        )
        // The crash is stored first and then forwarded; if there was no previous handler, the
        // exception is not passed on.
        previousHandler?.uncaughtException(thread, exception)
    }

    internal fun storeCrash(
        crashType: Int,
        message: String?,
        stacktrace: String?,
        time: Long
    ) {
        // Failures are logged rather than thrown, so a storage error inside the crash handler does
        // not stop the exception from being forwarded.
        try {
            PrefsHelper.getSharePrefWithIO(context, PREF_CRASH_REPORT, Context.MODE_PRIVATE) {
                // Appends to the existing array, so crashes pile up until clearCrashData removes
                // the key.
                val oldEntries = JSONArray(getString(UNCAUGHT_EXCEPTION_TAG, "[]"))
                val jsonObj = JSONObject()
                // For example, code 2 is stored as "ANR", and an unknown code such as 9 is stored
                // as "NORMAL_CRASH".
                jsonObj.put("CRASH_TYPE", CrashType.fromCode(crashType)?.name ?: CrashType.NORMAL_CRASH.name)
                jsonObj.put("STACK_TRACE", stacktrace)
                jsonObj.put("TIME_STAMP_MS", time)
                jsonObj.put("BREAD_CRUMB", JSONArray(getBreadcrumbList().map { breadcrumb ->
                    return@map breadcrumb.toJson(formatter)
                }))
                jsonObj.put("MESSAGE", message ?: "")
                oldEntries.put(jsonObj)
                val editor = edit()
                editor.putString(UNCAUGHT_EXCEPTION_TAG, oldEntries.toString())
                // commit writes synchronously, unlike apply, which matters when the process is
                // about to die right after the handler returns.
                editor.commit()
                editor
            }
        } catch (e: Exception) {
            logger.error("Unable to store UncaughtException", e)
        }
    }

    internal fun storeCrashWithTrace(
        crashType: Int,
        message: String?,
        stacktrace: Array<StackTraceElement>?,
        time: Long
    ) {
        // Frames are joined one per line; a null array stores an empty trace.
        val trace = stacktrace?.joinToString("\n") { it.toString() } ?: ""
        return storeCrash(crashType, message, trace, time)
    }

    private fun buildAnrReport() {
        val mainThread = Looper.getMainLooper().thread
        val anrTrace = mainThread.stackTrace
        val report = StringBuilder()
        report.append("Detected ANR:\n\n")
        val otherThreads = Thread.getAllStackTraces()
        for ((thread, stack) in otherThreads) {
            val threadId = thread.id
            val threadName = thread.name
            val threadState = thread.state
            val isDaemon = thread.isDaemon
            val threadPriority = thread.priority
            // Only BLOCKED threads and non-daemon WAITING threads go into the dump; all other
            // states are skipped.
            val isInterestingThread = when (threadState) {
                Thread.State.BLOCKED -> true
                Thread.State.WAITING -> !isDaemon
                else -> false
            }
            if (!isInterestingThread) {
                continue
            }
            report.append("Thread ").append(threadId)
                .append(" (priority = ").append(threadPriority)
                .append(", name = ").append(threadName)
                .append(if (isDaemon) ", daemon" else "")
                .append(") in state ").append(threadState).append("\n")
            for (element in stack) {
                report.append("  at ").append(element.toString()).append("\n")
            }
            report.append("\n")
        }
        report.append("=== Finished thread dump ===")
        // The main thread's stack becomes the stored trace, and the thread dump becomes the
        // message.
        storeCrashWithTrace(CrashType.ANR.code, report.toString(), anrTrace, System.currentTimeMillis())
    }

    private fun cancelJobs() {
        cancelJobOf(anrJob)
        cancelJobOf(crashJob)
    }

    private fun cancelJobOf(job: Job?) {
        if (job != null && job.isActive) {
            job.cancel()
        }
    }

    private fun startANRDetector() {
        cancelJobOf(anrJob)
        // Each pass starts a heartbeat on the main thread, waits 4 seconds, and then reads and
        // clears the flag. On a responsive main thread the heartbeat sets the flag at about 2 s,
        // so getAndSet returns true at 4 s and the loop repeats. If the main thread cannot run the
        // heartbeat within those 4 seconds, getAndSet returns false and a stall is recorded.
        anrJob = CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                cancelJobOf(crashJob)
                crashJob = CoroutineScope(Dispatchers.Main).launch {
                    delay(2000)
                    anrEnabled.set(true)
                }
                delay(4000)
                // The main thread did not set the flag in time
                if (!anrEnabled.getAndSet(false)) {
                    buildAnrReport()
                    // Suspends until the main thread runs again, so one stall produces one report.
                    // The detector is then restarted and this loop ends.
                    waitMainThread()
                    startANRDetector()
                    break
                }
                // Restart the crash job
            }
        }
    }

    /**
     * The block can only run once the main dispatcher is free again, so the await returns only
     * after the stall has ended.
     */
    private suspend fun waitMainThread() {
        val deferred = CompletableDeferred<Boolean>()
        withContext(Dispatchers.Main) {
            deferred.complete(true)
        }
        deferred.await()
    }

    internal fun pause() {
        // Stops both the watchdog and the heartbeat, so no stall can be reported while paused.
        cancelJobs()
    }

    internal fun resume() {
        // startANRDetector cancels any running watchdog first, so calling resume more than once
        // leaves a single loop in place.
        restartAnrDetector()
    }

    override fun addBreadcrumb(breadCrumb: Breadcrumb) {
        breadcrumbs.add(breadCrumb)
    }

    private fun restartAnrDetector() {
        startANRDetector()
    }

    internal fun sendPreviousCrashes(): Job {
        // Runs on Dispatchers.IO. The returned Job lets the caller wait for reporting and clearing
        // to finish.
        return CoroutineScope(Dispatchers.IO).launch {
            val lastReportTime = readLastReportTime()
            val crashDetails = loadUncaughtExceptions().filter {
                val time = it.timeMs
                // An entry is kept if it has no time or is not older than the last report. For
                // example, with a last report at 1000, an entry at 999 is dropped and one at 1000
                // is sent.
                time == null || time >= lastReportTime
            }
            for (crash in crashDetails) {
                logCrashDetail(crash)
            }

            PrefsHelper.getSharePrefWithIO(context, PREF_CRASH_REPORT, Context.MODE_PRIVATE) {
                // The report time is saved before clearCrashData runs, so the filter above can
                // later skip entries older than this report.
                PrefsHelper.putLong(this, KEY_PREVIOUSLY_REPORT_TIMESTAMP, Date().time)
            }

            clearCrashData()
        }
    }

    internal suspend fun loadUncaughtExceptions(): List<CrashDetail> {
        // Native files are read outside the try block below. A malformed stored entry is logged and
        // skipped, so the other entries are still returned.
        val nativeCrashDetails = readNativeCrashes()
        return try {
            PrefsHelper.getSharePrefWithIO(context, PREF_CRASH_REPORT, Context.MODE_PRIVATE) {
                val savedUncaughtExceptions =
                    JSONArray(getString(UNCAUGHT_EXCEPTION_TAG, "[]"))
                val normalCrashDetails = mutableListOf<CrashDetail>()
                for (i in 0 until savedUncaughtExceptions.length()) {
                    try {
                        val jsonObj = savedUncaughtExceptions.getJSONObject(i)
                        // A missing required field makes getString, getLong or getJSONArray throw,
                        // so only that entry is skipped. MESSAGE is not read back.
                        val trace = jsonObj.getString("STACK_TRACE")
                        val time = jsonObj.getLong("TIME_STAMP_MS")
                        val breadcrumb = jsonObj.getJSONArray("BREAD_CRUMB")
                        val crashTypeName = jsonObj.getString("CRASH_TYPE")
                        // An unknown type name gives a null type, which logCrashDetail reports as
                        // NORMAL_CRASH.
                        val crashType = CrashType.values().find { crashType -> crashType.name == crashTypeName }

                        normalCrashDetails.add(
                            CrashDetail(
                                crashType,
                                listOf(trace),
                                formatter.format(Date(time)),
                                time,
                                "",
                                signalCodeName = "",
                                breadcrumb = breadcrumb.toString()
                            )
                        )
                    } catch (e: Exception) {
                        logger.error("Unable to parse UncaughtException entry", e)
                    }
                }
                (normalCrashDetails + nativeCrashDetails).sortedWith(
                    compareBy(nullsLast<Long>()) { crash: CrashDetail ->
                        crash.timeMs
                    }
                )
            }
        } catch (e: Exception) {
            logger.error("Unable to retrieve UncaughtException", e)
            // If the stored array itself cannot be read or parsed, the native crashes already read
            // are dropped too and nothing is returned.
            emptyList()
        }
    }

    private suspend fun readNativeCrashes(): List<CrashDetail> {
        val normalCrashDetails = mutableListOf<CrashDetail>()

        // One try covers the whole loop, so a failing file stops the reading of later files while
        // keeping the ones already read.
        try {
            val nativeCrashFiles = listNativeCrashFiles(context)
            for (file in nativeCrashFiles) {
                normalCrashDetails.add(readNativeCrashFile(context, file))
            }
        } catch (e: Exception) {
            logger.error("Unable to read native crash file", e)
        }

        return normalCrashDetails
    }

    private suspend fun clearCrashData() {
        PrefsHelper.getSharePrefWithIO(context, PREF_CRASH_REPORT, Context.MODE_PRIVATE) {
            // Removes only the crash list; the last-report timestamp stays in the same preferences
            // file.
            PrefsHelper.remove(this, UNCAUGHT_EXCEPTION_TAG)
        }

        deleteNativeCrashFiles()
    }

    private suspend fun deleteNativeCrashFiles() {
        // The directory is listed again at delete time rather than reusing the list that
        // loadUncaughtExceptions read.
        for (file in listNativeCrashFiles(context)) {
            context.deleteFile(file)
        }
    }
}
