/*
 * Reads and writes SentryStacktrace.StackFrame as a JSON object with the keys function, module,
 * abs_path, filename, lineno and in_app. function, module and lineno are required, so a null or
 * absent value throws, while abs_path and filename may be null. filename and in_app have defaults,
 * so fromJson tracks in mask0 whether each was read. If either is missing, it calls Kotlin's
 * default-argument constructor, found by reflection and cached, so the StackFrame defaults fill
 * them in.
 */
package io.privonor.wave.sentry.model

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.TextLookup
import java.lang.reflect.Constructor
import java.util.Objects

internal class SentryStacktrace_StackFrameJsonAdapter(joshi: c0) : j0<SentryStacktrace.StackFrame?>() {

    private val options: p0 = o0.a("function", "module", "abs_path", "filename", "lineno", "in_app")
    /**
     * stringAdapter and nullableStringAdapter come from the same call with String::class.java.
     * fromJson makes the difference by throwing on null only for values read through
     * stringAdapter.
     */
    private val stringAdapter: j0<String?> = joshi.a(
        String::class.java,
        emptySet(),
        "function"
    )

    private val nullableStringAdapter: j0<String?> = joshi.a(
        String::class.java,
        emptySet(),
        "absolutePath"
    )

    private val intAdapter: j0<Int> = joshi.a(
        Int::class.javaPrimitiveType!!,
        emptySet(),
        "lineNumber"
    )

    private val booleanAdapter: j0<Boolean> = joshi.a(
        Boolean::class.javaPrimitiveType!!,
        emptySet(),
        "inApp"
    )

    override fun toString(): String =
        TextLookup.lookup(49, "GeneratedJsonAdapter(SentryStacktrace.StackFrame)", "toString(...)")

    @Volatile
    private var cachedConstructor: Constructor<SentryStacktrace.StackFrame?>? = null

    override fun fromJson(reader: r0): SentryStacktrace.StackFrame? {
        var function: String? = null
        var module: String? = null
        var absolutePath: String? = null
        var filename: String? = null
        var lineNumber: Int? = null
        // The false is a placeholder that matters only when in_app is read. Otherwise it reaches
        // the constructor with bit 5 still set, and the default replaces it.
        var inApp = false
        reader.b()

        // Parameters are numbered function 0 through inApp 5. Only filename (bit 3, value 8) and
        // inApp (bit 5, value 32) have defaults, so only their bits are cleared. Bits for the
        // other parameters stay set and have no effect.
        var mask0 = -1

        while (reader.f()) {
            when (reader.a(options)) {
                0 -> {
                    function = stringAdapter.fromJson(reader) ?: throw f.b("function", "function", reader)
                }

                1 -> {
                    module = stringAdapter.fromJson(reader) ?: throw f.b("module", "module", reader)
                }

                // abs_path clears no bit, and a null or missing abs_path stays null.
                2 -> absolutePath = nullableStringAdapter.fromJson(reader)

                3 -> {
                    filename = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 8.inv()
                }

                4 -> lineNumber = intAdapter.fromJson(reader) ?: throw f.b("lineNumber", "lineno", reader)
                5 -> {
                    inApp = booleanAdapter.fromJson(reader) ?: throw f.b("inApp", "in_app", reader)
                    mask0 = mask0 and 32.inv()
                }
                else -> {
                    reader.r()
                    reader.s()
                }
            }
        }

        reader.d()

        // -1 with 8 and 32 cleared is -41, meaning both defaulted fields were read, so the primary
        // constructor receives them as read, even a null filename.
        return if (mask0 == -41) {
            SentryStacktrace.StackFrame(function = function ?: throw f.a("function", "function", reader), module = module ?: throw f.a("module", "module", reader), absolutePath = absolutePath, filename = filename, lineNumber = lineNumber ?: throw f.a("lineNumber", "lineno", reader), inApp = inApp)
        } else {
            val localConstructor: Constructor<SentryStacktrace.StackFrame?>? = this.cachedConstructor
            val constructor: Constructor<SentryStacktrace.StackFrame?> = localConstructor ?: SentryStacktrace.StackFrame::class.java.getDeclaredConstructor(
                *arrayOf<Class<*>?>(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType!!,
                    Boolean::class.javaPrimitiveType!!,
                    Int::class.javaPrimitiveType!!,
                    f.d_3
                )
            ).also { constructor1: Constructor<SentryStacktrace.StackFrame?> ->
                this.cachedConstructor = constructor1
            }
            // With abs_path "Foo.kt" and no filename key, bit 3 stays set and filename becomes
            // "Foo.kt". Without in_app, the default computes inApp from module, which can query
            // the application package during parsing. Missing required fields still throw here.
            val result = constructor.newInstance(
                function ?: throw f.a("function", "function", reader),
                module ?: throw f.a("module", "module", reader),
                absolutePath,
                filename,
                lineNumber ?: throw f.a("lineNumber", "lineno", reader),
                inApp,
                mask0,
                null
            )
            result
        }
    }

    override fun toJson(writer: b1, value: SentryStacktrace.StackFrame?) {
        // A null value throws NullPointerException before anything is written, so the !! below
        // cannot fail.
        val stackFrame: SentryStacktrace.StackFrame? =
            Objects.requireNonNull(value, "value was null! Wrap in .nullSafe() to write nullable values.")

        writer.b()

        // The keys are written on every call, in the same order and spelling as in options.
        writer.a("function")
        stringAdapter.toJson(writer, stackFrame!!.function)

        writer.a("module")
        stringAdapter.toJson(writer, stackFrame.module)

        writer.a("abs_path")
        nullableStringAdapter.toJson(
            writer,
            stackFrame.absolutePath
        )
        writer.a("filename")
        nullableStringAdapter.toJson(writer, stackFrame.filename)

        writer.a("lineno")
        intAdapter.toJson(writer, stackFrame.lineNumber)

        writer.a("in_app")
        booleanAdapter.toJson(writer, stackFrame.inApp)

        writer.e()
    }
}
