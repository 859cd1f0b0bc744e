/*
 * Converts SentryBreadcrumbValue to and from a JSON object with the keys timestamp, type,
 * category, message, data and level. fromJson accepts the keys in any order and rejects a null for
 * every field. It clears one mask bit for each defaulted parameter it receives: bit 0 for
 * timestamp and bit 4 for data. If both arrived, it calls the constructor directly. Otherwise it
 * uses Kotlin's synthetic default-argument constructor, found once by reflection and cached, so
 * that the data class supplies the missing defaults.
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

class SentryBreadcrumbValueJsonAdapter(
    joshi: c0
) : j0() {
    val options: p0 = o0.a("timestamp", "type", "category", "message", "data", "level")

    /**
     * Requested for the primitive long type, to match the non-null timestamp property.
     */
    val timestampAdapter: j0 = joshi.a(Long::class.javaPrimitiveType!!, emptySet(), "timestamp")

    val stringAdapter: j0 = joshi.a(String::class.java, emptySet(), "type")

    val dataAdapter: j0 = joshi.a(c2.a(Map::class.java, String::class.java, Any::class.java), emptySet(), "data")

    val levelAdapter: j0 = joshi.a(SentryLevel::class.java, emptySet(), "level")

    @Volatile
    var cachedConstructor: Constructor<*>? = null

    override fun fromJson(reader: r0): Any? {
        reader.b()
        // Starts at 0 so there is a placeholder to pass when the key is absent; bit 0 of mask then
        // makes the constructor use the current time in its place.
        var timestamp: Long? = 0
        var mask = -1
        var type: String? = null
        var category: String? = null
        var message: String? = null
        var data: Map<String, Any>? = null
        var level: SentryLevel? = null
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> {
                    timestamp = timestampAdapter.fromJson(reader) as Long?
                    if (timestamp == null) throw f.b("timestamp", "timestamp", reader)
                    // 1.inv() is -2, which clears bit 0, so timestamp is no longer defaulted.
                    mask = mask and 1.inv()
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) as String?
                        ?: throw f.b("type", "type", reader)
                }
                2 -> {
                    category = stringAdapter.fromJson(reader) as String?
                        ?: throw f.b("category", "category", reader)
                }
                3 -> {
                    message = stringAdapter.fromJson(reader) as String?
                        ?: throw f.b("message", "message", reader)
                }
                4 -> {
                    data = dataAdapter.fromJson(reader) as Map<String, Any>?
                    if (data == null) throw f.b("data_", "data", reader)
                    // This constant is -17, which clears bit 4, the position of data among the
                    // constructor parameters.
                    mask = mask and 0b11111111111111111111111111101111.toInt()
                }
                5 -> {
                    level = levelAdapter.fromJson(reader) as SentryLevel?
                    if (level == null) throw f.b("level", "level", reader)
                }
            }
        }
        reader.d()
        // The mask is -18 only when both timestamp and data were read: -1 and -2 and -17 gives
        // ...11101110. Both branches checked for null before clearing their bits, so the !!
        // operators here cannot throw.
        return if (mask == -18) {
            SentryBreadcrumbValue(
                timestamp!!, type ?: throw f.a("type", "type", reader),
                category ?: throw f.a("category", "category", reader),
                message ?: throw f.a("message", "message", reader),
                data!!, level ?: throw f.a("level", "level", reader)
            )
        } else {
            // Defaulted parameters remain: go through the synthetic default-argument constructor
            @Suppress("UNCHECKED_CAST")
            val ctor = cachedConstructor ?: (SentryBreadcrumbValue::class.java.getDeclaredConstructor(
                Long::class.javaPrimitiveType, String::class.java, String::class.java, String::class.java, Map::class.java,
                SentryLevel::class.java, Int::class.javaPrimitiveType, f.d_3
            ).also { cachedConstructor = it })
            // For example, JSON with no data key leaves mask at -2. With bit 4 set, the
            // constructor ignores the null passed for data and uses emptyMap(). A missing type,
            // category, message or level still throws through f.a.
            ctor.newInstance(
                timestamp ?: 0L, type ?: throw f.a("type", "type", reader),
                category ?: throw f.a("category", "category", reader), message ?: throw f.a("message", "message", reader),
                data, level ?: throw f.a("level", "level", reader), mask, null
            )
        }
    }

    override fun toJson(writer: b1, value: Any?) {
        val value = value as SentryBreadcrumbValue?
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.a("timestamp")
        // Every property is written, the defaulted ones included, so a value read back keeps its
        // stored timestamp instead of taking a new one.
        timestampAdapter.toJson(writer, value.timestamp)
        writer.a("type")
        stringAdapter.toJson(writer, value.type)
        writer.a("category")
        stringAdapter.toJson(writer, value.category)
        writer.a("message")
        stringAdapter.toJson(writer, value.message)
        writer.a("data")
        dataAdapter.toJson(writer, value.data)
        writer.a("level")
        levelAdapter.toJson(writer, value.level)
        writer.e()
    }

    override fun toString(): String {
        return TextLookup.lookup(43, "GeneratedJsonAdapter(SentryBreadcrumbValue)", "toString(...)")
    }
}
