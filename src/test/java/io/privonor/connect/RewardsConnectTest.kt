/*
 * Robolectric test of RewardsConnect's calls before and after initialization against a local
 * server. Each listener turns its callback into a line in `heard`, and expect() clears the list,
 * makes one call, then polls while running the main looper until a line arrives and checks it is
 * the only one. The call order matters: failed then successful initialization, then calls whose
 * answers change once terms are accepted.
 */
package io.privonor.connect

import android.app.Activity
import android.os.Looper
import io.privonor.Environment
import io.privonor.HostProvider
import io.privonor.stubs.RewardsConnectServer
import io.privonor.utils.TaskState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardsConnectTest {
    private val app = RuntimeEnvironment.getApplication()
    private val heard = mutableListOf<String>()

    private val started = object : RewardsConnectInitializationListener {
        override fun onInitializationCompleted(status: RewardsConnectInitializationStatus) {
            heard += "init ${status.state} ${status.cause?.errorType} ${status.cause?.code}"
        }
    }
    private val terms = object : RewardsConnectTosListener {
        override fun onUpdated() {
            heard += "terms updated"
        }

        override fun onError(error: RewardsConnectException) {
            heard += "terms ${error.code}"
        }
    }
    private val usable = object : RewardsConnectListener<Boolean> {
        override fun onResult(result: Boolean) {
            heard += "usable $result"
        }

        override fun onError(error: RewardsConnectException) {
            heard += "usable ${error.code}"
        }
    }
    private val login = object : RewardsConnectLoginListener {
        override fun onSuccess() {
            heard += "login"
        }

        override fun onFailure(exception: RewardsConnectException) {
            heard += "login ${exception.errorType} ${exception.code}"
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun refusesEveryCallUntilStartedThenServesThem() = RewardsConnectServer().use { server ->
        RewardsConnectInitializer.state.set(TaskState.NotStarted)
        // Points every host at the local server, so all calls go there.
        HostProvider(app).setEnvironment(Environment.Local(server.url()))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        RewardsConnect.sendEvent("dropped")
        RewardsConnect.updateTosConsent(TosConsentAction.ACCEPT, terms)
        RewardsConnect.canUseRewardsConnect(usable)
        RewardsConnect.loginWithRewardsConnect(activity, login)
        // Before initialization each listener is answered at once, during the call, with
        // NOT_INITIALIZED; the event is dropped, as only two events reach the server.
        assertEquals(listOf("terms NOT_INITIALIZED", "usable NOT_INITIALIZED", "login SDK_CONFIG NOT_INITIALIZED"), heard)

        // The server knows no app without its hash; the calls stay refused.
        expect("init FAILURE API 401") { RewardsConnect.initialize(app, null, started) }
        expect("usable NOT_INITIALIZED") { RewardsConnect.canUseRewardsConnect(usable) }

        // The same listener reports success once initialization has the hash.
        expect("init SUCCESS null null") { RewardsConnect.initialize(app, "c0ffee", started) }
        RewardsConnect.sendEvent("level_up", "progress", mapOf("level" to "3"))
        RewardsConnect.sendEvent("bonus")
        // Until terms are accepted the user can't use the service and login answers 403; after
        // ACCEPT both pass.
        expect("usable false") { RewardsConnect.canUseRewardsConnect(usable) }
        expect("login API 403") { RewardsConnect.loginWithRewardsConnect(activity, login) }
        expect("terms updated") { RewardsConnect.updateTosConsent(TosConsentAction.ACCEPT, terms) }
        expect("usable true") { RewardsConnect.canUseRewardsConnect(usable) }
        expect("login") { RewardsConnect.loginWithRewardsConnect(activity, login) }

        // Events are sent in the background, with no answer to wait for.
        val deadline = System.currentTimeMillis() + 10_000
        while (server.events().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Sorted because background sends may arrive in any order; "bonus" sorts before
        // "level_up".
        val events = server.events().sorted()
        assertEquals(2, events.size)
        // An event sent with only a message goes on channel custom.
        assertTrue(events[0], events[0].startsWith("{\"Message\":\"bonus\",\"Channel\":\"custom\""))
        assertTrue(events[1], events[1].contains("\"Channel\":\"progress\""))
        // Params sit under Extra, followed by Platform android and EventSource sdk.
        assertTrue(events[1], events[1].contains("\"Extra\":{\"params\":{\"level\":\"3\"}},\"Platform\":\"android\",\"EventSource\":\"sdk\""))
    }

    private fun expect(answer: String, call: () -> Unit) {
        heard.clear()
        call()
        val deadline = System.currentTimeMillis() + 10_000
        while (heard.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            // Callbacks posted to the main thread run only when the Robolectric looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Exactly one answer per call: a second callback would fail here.
        assertEquals(listOf(answer), heard)
    }
}
