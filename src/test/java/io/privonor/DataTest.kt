/*
 * Robolectric test of the serial forms of data classes: the KayzenExt wire adapter round trip, the
 * Moshi adapters of EmptyResponse and UserEventRequest, and the input each rejects.
 */
package io.privonor

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.connect.user.UserEventRepository
import io.privonor.johttp.EmptyResponse
import io.privonor.programmatic.api.ext.adapter.kayzen.v1.KayzenExt
import okio.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DataTest {
    private val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    @Test
    fun readsAndWritesTheWireAndJsonForms() {
        val ext = KayzenExt(KayzenExt.Bidder("zone-7", "kayzen", ByteString.EMPTY))
        // Encoding then decoding gives back an equal value.
        assertEquals(ext, KayzenExt.ADAPTER.decode(KayzenExt.ADAPTER.encode(ext)))
        // The bidder is required.
        assertTrue(runCatching { KayzenExt.ADAPTER.decode(ByteArray(0)) }.exceptionOrNull() is IllegalStateException)

        val empty = moshi.adapter(EmptyResponse::class.java)
        // EmptyResponse reads any object, dropping its content, and writes back "{}"; a top-level
        // array fails.
        assertEquals("{}", empty.toJson(empty.fromJson("{\"a\":[1,{\"b\":null}]}")))
        assertTrue(runCatching { empty.fromJson("[]") }.exceptionOrNull() is JsonDataException)

        val events = moshi.adapter(UserEventRepository.UserEventRequest::class.java)
        // Keys are capitalised; the unknown key is skipped without failing.
        val event = events.fromJson(
            """{"Message":"m","Channel":"c","Timestamp":"t","Context":{"appId":"a","device":"d","osVersion":"15"},
              |"Extra":{"params":{"k":"v"}},"Unknown":1,"EventSource":"game"}""".trimMargin()
        )!!
        // Absent Platform and Timezone take their defaults; the given EventSource stays.
        assertEquals(listOf("android", "game", TimeZone.getDefault().id), listOf(event.platform, event.eventSource, event.timezone))
        assertEquals(mapOf("k" to "v"), event.extra.params)
        // Written keys keep the order Message, Channel, Timestamp, Context.
        assertTrue(events.toJson(event).startsWith("{\"Message\":\"m\",\"Channel\":\"c\",\"Timestamp\":\"t\",\"Context\":{"))
        // A null Message fails, and so does an object with only Message, since other fields are
        // required.
        assertTrue(runCatching { events.fromJson("{\"Message\":null}") }.exceptionOrNull() is JsonDataException)
        assertTrue(runCatching { events.fromJson("{\"Message\":\"m\"}") }.exceptionOrNull() is JsonDataException)
    }
}
