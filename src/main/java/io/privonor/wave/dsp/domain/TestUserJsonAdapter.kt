/*
 * Converts TestUser to and from the boolean fields active and realistic. Both are nullable, so
 * absent or null values become null without throwing, and TestUser's constructor is always called
 * directly. toJson writes both fields in a fixed order, and a repeated field name keeps its last
 * value.
 */
package io.privonor.wave.dsp.domain

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0

public class TestUserJsonAdapter(joshi: c0) : j0<TestUser>() {
    private val options: p0 = o0.a("active", "realistic")

    /**
     * javaObjectType asks for the boxed java.lang.Boolean rather than the primitive boolean,
     * matching the nullable Boolean? fields.
     */
    private val booleanAdapter: j0<Boolean?> = joshi.a(Boolean::class.javaObjectType,
      emptySet(), "active")

    override fun fromJson(reader: r0): TestUser? {
        var active: Boolean? = null
        var realistic: Boolean? = null

        reader.b()
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> active = booleanAdapter.fromJson(reader)
                1 -> realistic = booleanAdapter.fromJson(reader)
            }
        }
        reader.d()
        return TestUser(
            active = active,
            realistic = realistic,
        )
    }

    override fun toJson(writer: b1, value: TestUser?) {
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.b()
        writer.a("active")
        booleanAdapter.toJson(writer, value.active)
        writer.a("realistic")
        booleanAdapter.toJson(writer, value.realistic)
        writer.e()
    }

    /**
     * 30 is the length of GeneratedJsonAdapter(TestUser): 21 + 8 + 1.
     */
    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("TestUser").append(')') }
}
