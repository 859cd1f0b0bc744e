/*
 * Converts Experiment to and from the named fields group, name and type, all nullable, so no
 * missing or null field throws. fromJson records in mask0 whether type was present. It then calls
 * Experiment's constructor directly, or, when type was absent, a cached reflected constructor that
 * applies type's default of null. Either way an absent type and an explicit null give the same
 * object, but the absent case costs a reflective call. One string adapter serves all three fields,
 * and toJson writes them in a fixed order.
 */
package io.privonor.wave.dsp.domain

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.joshi.internal.f
import java.lang.reflect.Constructor

public class ExperimentJsonAdapter(joshi: c0) : j0<Experiment>() {
    private val options: p0 = o0.a("group", "name", "type")

    private val stringAdapter: j0<String?> = joshi.a(String::class.java, emptySet(),
      "group")

    @Volatile
    private var cachedConstructor: Constructor<Experiment>? = null

    override fun fromJson(reader: r0): Experiment? {
        var group: String? = null
        var name: String? = null
        var type: String? = null

        // Starts with all bits set. Clearing only bit 2 gives -5 (-1 and not 4), the value tested
        // after the loop.
        var mask0 = -1

        reader.b()
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> group = stringAdapter.fromJson(reader)
                1 -> name = stringAdapter.fromJson(reader)
                2 -> {
                    type = stringAdapter.fromJson(reader)
                    // Bit 2 marks type as read; otherwise its default is applied
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.d()
        return if (mask0 == -5) {
            Experiment(
                group = group,
                name = name,
                type = type,
            )
        } else {
            @Suppress("DEPRECATION", "ANONYMOUS_OBJECT_CAN_BE_OBJECT")
            val constructorToUse: Constructor<Experiment> = cachedConstructor ?:
            Experiment::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java, Int::class.javaPrimitiveType, f.d_3).also {
                      cachedConstructor = it }
            // The trailing mask still has bit 2 set, so the synthetic constructor replaces the
            // passed null type with its default.
            constructorToUse.newInstance(group, name, type,
                    mask0, null)
        }
    }

    override fun toJson(writer: b1, value: Experiment?) {
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.b()
        writer.a("group")
        stringAdapter.toJson(writer, value.group)
        writer.a("name")
        stringAdapter.toJson(writer, value.name)
        writer.a("type")
        stringAdapter.toJson(writer, value.type)
        writer.e()
    }

    /**
     * 32 is the length of GeneratedJsonAdapter(Experiment): 21 + 10 + 1.
     */
    override fun toString(): String = buildString(32) {
            append("GeneratedJsonAdapter(").append("Experiment").append(')') }
}
