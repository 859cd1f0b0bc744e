/*
 * Reads and writes SentryResponse as a JSON object with the keys Enabled and Timeout, using
 * booleanAdapter and longAdapter for the values in both directions. fromJson keeps the last value
 * seen for each key and builds the response only after the loop ends, so a key missing from the
 * input throws rather than yielding a partial object.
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
import java.util.Objects

internal class SentryResponseJsonAdapter(joshi: c0) : j0<SentryResponse?>() {

    private val options: p0 = o0.a("Enabled", "Timeout")
    private val booleanAdapter: j0<Boolean> = joshi.a(
        Boolean::class.java,
        emptySet(),
        "enabled"
    )

    private val longAdapter: j0<Long> = joshi.a(
        Long::class.java,
        emptySet(),
        "timeout"
    )

    override fun toString(): String =
        TextLookup.lookup(36, "GeneratedJsonAdapter(SentryResponse)", "toString(...)")

    override fun fromJson(reader: r0): SentryResponse {
        reader.b()

        // Both start null so the checks after the loop can tell a key that never appeared from one
        // that was read.
        var enabled: Boolean? = null
        var timeout: Long? = null

        while (reader.f()) {

            when (reader.a(options)) {

                0 -> {
                    // An explicit null for Enabled throws at once instead of being kept, and a
                    // repeated key overwrites the earlier value.
                    enabled = booleanAdapter.fromJson(reader) ?: throw f.b("enabled", "Enabled", reader)
                }

                1 -> {
                    timeout = longAdapter.fromJson(reader) ?: throw f.b("timeout", "Timeout", reader)
                }

                else -> {
                    // Names other than the two in options are not stored and do not end the loop.
                    reader.r()
                    reader.s()
                }
            }
        }

        reader.d()

        // A missing key throws here, with enabled checked first, so input {"Timeout":5} fails on
        // enabled.
        return SentryResponse(
            enabled = enabled ?: throw f.a("enabled", "Enabled", reader),
            timeout = timeout ?: throw f.a("timeout", "Timeout", reader)
        )
    }

    override fun toJson(writer: b1, value: SentryResponse?) {
        // A null value throws NullPointerException with this message before anything is written.
        val sentryResponse = Objects.requireNonNull<SentryResponse>(value, "value was null! Wrap in .nullSafe() to write nullable values.")

        writer.b()

        writer.a("Enabled")
        booleanAdapter.toJson(writer, sentryResponse.enabled)

        writer.a("Timeout")
        longAdapter.toJson(writer, sentryResponse.timeout)

        writer.e()
    }
}
