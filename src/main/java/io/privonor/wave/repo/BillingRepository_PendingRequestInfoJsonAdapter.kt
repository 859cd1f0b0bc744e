/*
 * Converts BillingRepository.PendingRequestInfo to and from JSON objects with the keys request and
 * adRevenue, handing each value to an adapter obtained from the c0 passed in. fromJson accepts the
 * keys in any order and uses a bitmask to record whether adRevenue, the only parameter with a
 * default, was seen. It then builds the result either directly or through Kotlin's synthetic
 * default-argument constructor, which it finds once by reflection and caches.
 */
package io.privonor.wave.repo

import io.privonor.joshi.b1
import io.privonor.joshi.c0
import io.privonor.joshi.internal.f
import io.privonor.joshi.j0
import io.privonor.joshi.o0
import io.privonor.joshi.p0
import io.privonor.joshi.r0
import io.privonor.wave.ad.TextLookup
import io.privonor.wave.api.billing_tracker.service.v1.NotifyRequest

import java.lang.reflect.Constructor

class BillingRepository_PendingRequestInfoJsonAdapter(
    joshi: c0
) : j0() {
    /**
     * The indices returned by reader.a(options) follow this order, 0 for request and 1 for
     * adRevenue, so reordering the names means reordering the when branches too.
     */
    val options: p0 = o0.a("request", "adRevenue")

    private val requestAdapter: j0 = joshi.a(NotifyRequest::class.java, emptySet(), "request")

    private val adRevenueAdapter: j0 = joshi.a(Double::class.javaObjectType, emptySet(), "adRevenue")

    /**
     * Volatile so that a constructor found on one thread is seen by the others; a race only
     * repeats the lookup, which returns the same constructor.
     */
    @Volatile
    private var cachedConstructor: Constructor<*>? = null

    override fun fromJson(reader: r0): Any? {
        reader.b()
        var request: NotifyRequest? = null
        var adRevenue: Double? = null
        // Each set bit marks a constructor parameter that is still to be defaulted; bit 1 is
        // adRevenue.
        var mask = -1
        while (reader.f()) {
            when (reader.a(options)) {
                -1 -> {
                    reader.r()
                    reader.s()
                }
                0 -> {
                    request = requestAdapter.fromJson(reader) as NotifyRequest?
                        ?: throw f.b("request", "request", reader)
                }
                1 -> {
                    adRevenue = adRevenueAdapter.fromJson(reader) as Double?
                    mask = 0b11111111111111111111111111111101.toInt()
                }
            }
        }
        reader.d()
        // -3 is -1 with bit 1 cleared, so adRevenue was present, even as an explicit null, and the
        // primary constructor is used. Otherwise mask stays -1, and bit 1 tells the synthetic
        // constructor to apply adRevenue's default.
        return if (mask == -3) {
            BillingRepository.PendingRequestInfo(request ?: throw f.a("request", "request", reader), adRevenue)
        } else {
            // Defaulted parameters remain: go through the synthetic default-argument constructor
            @Suppress("UNCHECKED_CAST")
            val ctor = cachedConstructor ?: (BillingRepository.PendingRequestInfo::class.java.getDeclaredConstructor(
                NotifyRequest::class.java, Double::class.javaObjectType, Int::class.javaPrimitiveType, f.d_3
            ).also { cachedConstructor = it })
            ctor.newInstance(request ?: throw f.a("request", "request", reader), adRevenue, mask, null)
        }
    }

    override fun toJson(writer: b1, value: Any?) {
        val value = value as BillingRepository.PendingRequestInfo?
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.b()
        writer.a("request")
        requestAdapter.toJson(writer, value.request)
        writer.a("adRevenue")
        adRevenueAdapter.toJson(writer, value.adRevenue)
        writer.e()
    }

    override fun toString(): String {
        return TextLookup.lookup(58, "GeneratedJsonAdapter(BillingRepository.PendingRequestInfo)", "toString(...)")
    }
}
