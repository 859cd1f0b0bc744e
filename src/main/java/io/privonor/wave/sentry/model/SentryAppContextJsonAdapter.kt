/*
 * Converts SentryAppContext to and from a JSON object with six snake_case keys, using one String
 * adapter for every field. fromJson fills six locals in any key order and calls the constructor
 * directly. No parameter has a default, so there is no bitmask or reflective constructor, and a
 * key that is missing or null leaves its property null. toJson writes all six keys in the same
 * order as options.
 */
package io.privonor.wave.sentry.model

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.TextLookup

class SentryAppContextJsonAdapter(
    joshi: c0
) : j0() {
    /**
     * Each name's position is the index matched in fromJson's when, from 0 for device_app_hash to
     * 5 for app_build.
     */
    val options: p0 = o0.a("device_app_hash", "build_type", "app_identifier", "app_name", "app_version", "app_build")

    /**
     * Obtained once under the name deviceAppHash but shared by all six fields, since each of them
     * is a String?.
     */
    private val stringAdapter: j0 = joshi.a(String::class.java, emptySet(), "deviceAppHash")

    override fun fromJson(reader: r0): Any? {
        reader.b()
        var deviceAppHash: String? = null
        var buildType: String? = null
        var appIdentifier: String? = null
        var appName: String? = null
        var appVersion: String? = null
        var appBuild: String? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> {
                    // No null check follows these reads, because every constructor parameter
                    // accepts null.
                    deviceAppHash = stringAdapter.fromJson(reader) as String?
                }
                1 -> {
                    buildType = stringAdapter.fromJson(reader) as String?
                }
                2 -> {
                    appIdentifier = stringAdapter.fromJson(reader) as String?
                }
                3 -> {
                    appName = stringAdapter.fromJson(reader) as String?
                }
                4 -> {
                    appVersion = stringAdapter.fromJson(reader) as String?
                }
                5 -> {
                    appBuild = stringAdapter.fromJson(reader) as String?
                }
            }
        }
        reader.d()
        return SentryAppContext(deviceAppHash, buildType, appIdentifier, appName, appVersion, appBuild)
    }

    override fun toJson(writer: b1, value: Any?) {
        val value = value as SentryAppContext?
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.a("device_app_hash")
        stringAdapter.toJson(writer, value.deviceAppHash)
        writer.a("build_type")
        stringAdapter.toJson(writer, value.buildType)
        writer.a("app_identifier")
        stringAdapter.toJson(writer, value.appIdentifier)
        writer.a("app_name")
        stringAdapter.toJson(writer, value.appName)
        writer.a("app_version")
        stringAdapter.toJson(writer, value.appVersion)
        writer.a("app_build")
        stringAdapter.toJson(writer, value.appBuild)
        writer.e()
    }

    override fun toString(): String {
        return TextLookup.lookup(38, "GeneratedJsonAdapter(SentryAppContext)", "toString(...)")
    }
}
