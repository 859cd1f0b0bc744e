/*
 * Reads and writes SentryStacktrace as a JSON object whose only key is frames, a list handled by
 * listOfStackFrameAdapter. When frames is present, it goes straight to the primary constructor.
 * When it is absent, the default-argument constructor is found by reflection, cached, and called
 * with the mask, so frames falls back to an empty list.
 */
package io.privonor.wave.sentry.model

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.c2
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.TextLookup
import java.lang.reflect.Constructor
import java.util.Objects

internal class SentryStacktraceJsonAdapter(joshi: c0) : j0<SentryStacktrace?>() {

    private val options: p0 = o0.a("frames")
    private val listOfStackFrameAdapter: j0<List<SentryStacktrace.StackFrame>> = joshi.a(
        c2.a(MutableList::class.java, SentryStacktrace.StackFrame::class.java),
        emptySet(),
        "frames"
    )

    override fun toString(): String =
        TextLookup.lookup(38, "GeneratedJsonAdapter(SentryStacktrace)", "toString(...)")

    @Volatile
    private var cachedConstructor: Constructor<SentryStacktrace?>? = null

    override fun fromJson(reader: r0): SentryStacktrace? {
        reader.b()

        var frames: List<SentryStacktrace.StackFrame>? = null

        var mask0 = -1

        while (reader.f()) {

            when (reader.a(options)) {

                0 -> {
                    // An explicit null list throws, and clearing bit 0 turns mask0 from -1 into
                    // -2.
                    frames = listOfStackFrameAdapter.fromJson(reader) ?: throw f.b("frames", "frames", reader)
                    mask0 = mask0 and -2
                }

                else -> {
                    reader.r()
                    reader.s()
                }
            }
        }

        reader.d()

        // -2 means frames was read, so requireNotNull cannot fail. The List argument selects the
        // primary constructor, not the Throwable one.
        return if (mask0 == -2) {
            SentryStacktrace(
                requireNotNull(frames)
            )
        } else {
            val localConstructor: Constructor<SentryStacktrace?>? = this.cachedConstructor
            val constructor: Constructor<SentryStacktrace?> = localConstructor ?: SentryStacktrace::class.java.getDeclaredConstructor(
                *arrayOf<Class<*>>(
                    MutableList::class.java, Int::class.javaPrimitiveType!!,
                    f.d_3
                )
            ).also { constructor1: Constructor<SentryStacktrace?> ->
                this.cachedConstructor = constructor1
            }
            // frames is null here and bit 0 is still set, so the constructor substitutes
            // emptyList(). Input {} yields a stack trace with no frames.
            val result = constructor.newInstance(
                frames, mask0, null
            )
            result
        }
    }

    override fun toJson(writer: b1, value: SentryStacktrace?) {
        // Writing null throws NullPointerException, and the frames key is written on every call,
        // even for an empty list.
        val sentryStacktrace = Objects.requireNonNull<SentryStacktrace>(
            value,
            "value was null! Wrap in .nullSafe() to write nullable values."
        )

        writer.b()

        writer.a("frames")
        listOfStackFrameAdapter.toJson(writer, sentryStacktrace.frames)

        writer.e()
    }
}
