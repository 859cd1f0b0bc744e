/*
 * Drives install attribution end to end: tests build an SDK, block on its attribution future and
 * read back what the server received on "/attribution". Between starts they close the instance
 * held by SdkInstanceHolder and move Robolectric's clock, which the instrumented SDK package
 * reads. Separate tests call the decision classes directly and check how the re-attribution
 * window, retries and deep-link intents change the number and content of requests.
 */
package io.belriza

import android.content.Intent
import android.net.Uri
import io.belriza.data.AttributionResponse
import io.belriza.data.EventDatabase
import io.belriza.retargeting.PreliminaryRetargetingParameters
import java.time.Duration
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The attribution through the stand-in server: first start, the decision rules, retries, the 401, deep links. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["io.belriza"])
internal class AttributionTest : ServerTestSupport() {
    /**
     * Requests the SDK sent to "/attribution" so far. The tests index them in arrival order.
     */
    private fun attributions() = server.received("/attribution")

    @Test
    fun theFirstStartAttributesTheInstallWithItsClaimsAndStoresTheReply() {
        // get() blocks until attribution finishes. On success the value is an AttributionResponse.
        val attribution = build().attribution.get() as AttributionResponse

        val request = attributions().single().body
        // One IPv4 and one IPv6 claim are sent. Each claim names its kind before the first '-',
        // and sorting removes any dependence on order.
        assertEquals(listOf("ipv4", "ipv6"), (0..1).map { request.getJSONArray("claims").getString(it).substringBefore('-') }.sorted())
        assertEquals("gg.valrerel.catescape", request.getJSONObject("user").getString("appIdentifier"))
        assertEquals("organic", attribution.json.getJSONObject("attribution").getString("network"))
        // Reads the reply back from the event database, showing it was persisted under the same
        // uuid.
        val stored = runBlocking { EventDatabase.get(app).call<AttributionResponse?>(ContextRequestFactory(app)::createRequest) }
        assertEquals(attribution.uuid, stored!!.uuid)
    }

    @Test
    fun startsAttributeAgainOnlyWhileTheAttributionsSpanFifteenMinutes() {
        build().attribution.get()
        SdkInstanceHolder.getInstance().close()
        // 16 minutes pass before the second start, beyond the 15-minute window.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(16))
        build().attribution.get()
        SdkInstanceHolder.getInstance().close()
        val stored = build().attribution.get() as AttributionResponse

        // Starts one and two are 16 minutes apart, more than 15, so the third start fetches
        // nothing and returns the stored reply.
        assertEquals(2, attributions().size)
        // Both requests carry the same installId, which is kept across restarts.
        assertEquals(attributions()[0].body.getJSONObject("user").getString("installId"), attributions()[1].body.getJSONObject("user").getString("installId"))
        // The reply stored and returned on the third start is the second request's.
        assertEquals(attributions()[1].body.getJSONObject("user").getString("uuid"), stored.uuid.toString())
    }

    @Test
    fun theBuildersReAttributionTimeFrameIsTheWindow() {
        // Each start gets a new builder with a one-minute window instead of the default.
        val builder = { BelriZaSdkBuilder(app, "token").setReAttributionTimeFrame(Duration.ofMinutes(1).toMillis()) }
        build(builder()).attribution.get()
        SdkInstanceHolder.getInstance().close()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        build(builder()).attribution.get()
        SdkInstanceHolder.getInstance().close()
        build(builder()).attribution.get()

        // The two attributions span two minutes, more than the one-minute window (the default is 15).
        assertEquals(2, attributions().size)
    }

    @Test
    fun theDecisionRules() {
        // With a 15-minute window, no history (null) or timestamps exactly 900 000 ms apart give
        // DEFAULT. One millisecond more gives NO_FETCH, so the bound is inclusive.
        val policy = DefaultDecisionPolicy(15 * 60_000)
        assertEquals(AttributionDecision.DEFAULT, policy.decide(null))
        assertEquals(AttributionDecision.DEFAULT, policy.decide(ClaimsTimestamps(0, 15 * 60_000)))
        assertEquals(AttributionDecision.NO_FETCH, policy.decide(ClaimsTimestamps(0, 15 * 60_000 + 1)))
        // A VIEW intent with a URI and at least one extra yields deep-link parameters. The same
        // intent without extras yields null, as the last assertion shows.
        val link = DeepLinkParameters.fromIntent(Intent(Intent.ACTION_VIEW, Uri.parse("catescape://x")).putExtra("a", "b"))
        assertEquals(AttributionDecision.RETARGETING, RetargetingDecider(link).decide(null))
        assertEquals(AttributionDecision.NO_FETCH, RetargetingDecider(null).decide(null))
        // A merge with RETARGETING yields RETARGETING, but merging in DEFAULT makes the result not
        // retargeting-only.
        assertEquals(AttributionDecision.RETARGETING, AttributionDecision.NO_FETCH.merge(AttributionDecision.RETARGETING))
        assertFalse(AttributionDecision.RETARGETING.merge(AttributionDecision.DEFAULT).isRetargetingOnly)
        assertEquals(null, DeepLinkParameters.fromIntent(Intent(Intent.ACTION_VIEW, Uri.parse("catescape://x"))))
    }

    @Test
    fun aServerErrorIsRetriedAndAnInvalidApiTokenIsNot() {
        // One 503 fails the first request and the SDK retries, so two requests reach the server.
        server.failNext("/attribution", 503)
        build().attribution.get()
        assertEquals(2, attributions().size)
        SdkInstanceHolder.getInstance().close()

        try {
            // The server rejects the "stolen" token. The failure surfaces from get() wrapped in
            // ExecutionException.
            build(BelriZaSdkBuilder(app, "stolen")).attribution.get()
            fail("attributed with an invalid API token")
        } catch (error: ExecutionException) {
            val attributionError = error.cause as AttributionException
            assertTrue(attributionError.wasApiTokenInvalid())
            assertTrue(attributionError.message!!.contains("invalid API token"))
        }
        // The third request overall: the rejected token was sent once and not retried.
        assertEquals(3, attributions().size)
    }

    @Test
    fun aDeepLinkReattributesAsRetargetingAndIsValidated() {
        // The initializer provider is set up before the activity launch that delivers the link.
        Robolectric.setupContentProvider(InitializerContentProvider::class.java)
        val sdk = build()
        sdk.attribution.get()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("catescape://levels/7")).putExtra("campaign", "race").putExtra("level", 7)
        // Launching the activity with the link intent is what sends the retargeting attribution.
        Robolectric.buildActivity(IntentCallbackActivity::class.java, link).setup()

        val result = sdk.getDeepLink().get() as PreliminaryRetargetingParameters.ValidateResult
        assertTrue(result.isValid)
        // The int extra "level" does not appear among the validated parameters, only the string
        // "campaign".
        assertEquals(mapOf("campaign" to "race"), result.validParameters().parameters)
        // The latest attribution request carries the link's URI as its referrer.
        assertEquals("catescape://levels/7", attributions().last().body.getJSONObject("referrer").getString("referrer"))
    }
}
