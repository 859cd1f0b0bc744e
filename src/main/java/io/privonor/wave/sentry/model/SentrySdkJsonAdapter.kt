/*
 * Reads and writes SentrySdk as a JSON object with the keys name and version, both through
 * stringAdapter. While reading, mask0 records which fields arrived. When both did, the plain
 * constructor is called. Otherwise Kotlin's default-argument constructor is found by reflection,
 * cached, and given the mask so absent fields take SentrySdk's declared defaults.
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

internal class SentrySdkJsonAdapter(joshi: c0) : j0<SentrySdk?>() {

    private val options: p0
    private val stringAdapter: j0<String>

    init {

        val options: p0 = o0.a("name", "version")
        this.options = options

        val stringAdapter: j0<String> = joshi.a(
            String::class.java,
            emptySet<Annotation>(),
            "sdkName"
        )
        this.stringAdapter = stringAdapter
    }

    override fun toString(): String =
        TextLookup.lookup(31, "GeneratedJsonAdapter(SentrySdk)", "toString(...)")

    @Volatile
    private var cachedConstructor: Constructor<SentrySdk>? = null

    override fun fromJson(reader: r0): SentrySdk {

        var sdkName: String? = null
        var sdkVersion: String? = null

        reader.b()

        // Every bit starts set, and each field read clears its bit (name is bit 0, version is bit
        // 1). A bit still set tells the default-argument constructor to use that parameter's
        // default.
        var mask0 = -1

        while (reader.f()) {

            when (reader.a(options)) {

                0 -> {
                    // A null name throws before its bit is cleared, so every cleared bit belongs
                    // to a non-null value.
                    sdkName = stringAdapter.fromJson(reader) ?: throw f.b("sdkName", "name", reader)
                    mask0 = mask0 and 1.inv()
                }

                1 -> {
                    sdkVersion = stringAdapter.fromJson(reader) ?: throw f.b("sdkVersion", "version", reader)
                    mask0 = mask0 and 2.inv()
                }

                else -> {
                    reader.r()
                    reader.s()
                }
            }
        }

        reader.d()

        // -1 with bits 0 and 1 cleared is -4, so this branch means both fields were read and the
        // !! operators cannot fail.
        return if (mask0 == -4) SentrySdk(
            sdkName!!,
            sdkVersion!!
        ) else {
            val localConstructor: Constructor<SentrySdk>? = cachedConstructor
            val constructor: Constructor<SentrySdk> = localConstructor ?: SentrySdk::class.java.getDeclaredConstructor(
                *arrayOf<Class<*>>(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType!!,
                    f.d_3
                )
            ).also { cachedConstructor = it }
            // Missing fields are passed as null with their bit still set, so the constructor
            // replaces them. For input with only version, mask0 is -3 and sdkName takes its
            // default.
            val result: SentrySdk = constructor.newInstance(sdkName, sdkVersion, mask0, null)
            result
        }
    }

    override fun toJson(writer: b1, value: SentrySdk?) {
        val sentrySdk = Objects.requireNonNull<SentrySdk>(value, "value was null! Wrap in .nullSafe() to write nullable values.")

        writer.b()

        writer.a("name")
        stringAdapter.toJson(
            writer,
            sentrySdk.sdkName
        )
        writer.a("version")
        stringAdapter.toJson(
            writer,
            sentrySdk.sdkVersion
        )

        writer.e()
    }
}
