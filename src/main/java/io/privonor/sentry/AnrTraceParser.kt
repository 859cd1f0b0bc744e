/*
 * Parses raw thread-dump text into threads with their stack frames and picks out the main thread.
 * parse reads the lines once. A line matching the quoted-name-and-tid header opens a new
 * MutableParsedThread, and each later "at ..." line is turned into a frame by parseFrame and added
 * to the thread opened most recently. The threads are then copied into immutable ParsedAnrThread
 * values with their frames reversed, so the last frame listed in the dump comes first.
 */
package io.privonor.sentry

object AnrTraceParser {
    private val threadHeaderPattern = Regex("""^"(.*)".*\btid=(\d+)\b""")
    private val framePattern = Regex("""^at\s+(.+)\((.*)\)$""")
    private val locationPattern = Regex("""^(.*?):(\d+)$""")
    private const val PRIVONOR_PACKAGE_PREFIX = "io.privonor."

    fun parse(rawTrace: String): ParsedAnrTrace {
        val threads = mutableListOf<MutableParsedThread>()
        var currentThread: MutableParsedThread? = null

        rawTrace.lineSequence().forEach { rawLine ->
            val line = rawLine.trim()
            if (line.isEmpty()) return@forEach

            // A header such as "main" prio=5 tid=1 Blocked gives name main and id 1; a tid too
            // large for Int becomes 0.
            val threadHeaderMatch = threadHeaderPattern.find(line)
            if (threadHeaderMatch != null) {
                val threadName = threadHeaderMatch.groupValues[1]
                val threadId = threadHeaderMatch.groupValues[2].toIntOrNull() ?: 0
                currentThread = MutableParsedThread(
                    name = threadName,
                    id = threadId,
                    main = threadName == "main",
                ).also { threads.add(it) }
                return@forEach
            }

            // Frame lines before the first header have no thread to join and are dropped, as are
            // lines parseFrame cannot match.
            val thread = currentThread ?: return@forEach
            parseFrame(line)?.let(thread.frames::add)
        }

        if (threads.isEmpty()) {
            return ParsedAnrTrace(threads = emptyList(), mainThread = null)
        }

        val parsedThreads = threads.map { thread ->
            ParsedAnrThread(
                name = thread.name,
                id = thread.id,
                main = thread.main,
                frames = thread.frames.reversed(),
            )
        }

        // The thread named exactly "main" is preferred; if there is none, the first thread in the
        // dump is used.
        return ParsedAnrTrace(
            threads = parsedThreads,
            mainThread = parsedThreads.firstOrNull { it.main } ?: parsedThreads.first(),
        )
    }

    private fun parseFrame(line: String): SentryStacktrace.StackFrame? {
        val match = framePattern.find(line) ?: return null
        val functionDescriptor = match.groupValues[1].trim()
        val locationToken = match.groupValues[2].trim()
        val (className, methodName) = splitClassAndMethod(functionDescriptor)
        val locationMatch = locationPattern.find(locationToken)
        val fileName = locationMatch?.groupValues?.get(1) ?: locationToken
        val lineNumber = locationMatch?.groupValues?.get(2)?.toIntOrNull()
            ?: 0

        return SentryStacktrace.StackFrame(
            function = methodName,
            `package` = className,
            module = fileName,
            filename = fileName,
            lineno = lineNumber,
            isPrivonorFrame = functionDescriptor.startsWith(PRIVONOR_PACKAGE_PREFIX),
        )
    }

    private fun splitClassAndMethod(functionDescriptor: String): Pair<String, String> {
        // "io.privonor.A.run" splits into "io.privonor.A" and "run"; a name without a dot gets an empty
        // class.
        val separatorIndex = functionDescriptor.lastIndexOf('.')
        return if (separatorIndex < 0) {
            "" to functionDescriptor
        } else {
            functionDescriptor.substring(0, separatorIndex) to
                functionDescriptor.substring(separatorIndex + 1)
        }
    }

    /**
     * Holds a thread's frames in dump order while parse is still scanning.
     */
    class MutableParsedThread(
        val name: String,
        val id: Int,
        val main: Boolean,
        val frames: MutableList<SentryStacktrace.StackFrame> = mutableListOf(),
    )

    data class ParsedAnrTrace(
        val threads: List<ParsedAnrThread>,
        val mainThread: ParsedAnrThread?,
    )

    data class ParsedAnrThread(
        val name: String,
        val id: Int,
        val main: Boolean,
        val frames: List<SentryStacktrace.StackFrame>,
    )
}
