/*
 * Robolectric tests of HostProvider and Environment: the environment kept in shared preferences
 * decides whether a given host is used as is or replaced, and Environment parses and decodes its
 * persisted string forms.
 */
package io.privonor

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HostProviderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theEnvironmentSettingPointsEveryHostAtALocalServer() {
        val hosts = HostProvider(app)
        // With no setting stored the environment is production and the host comes back unchanged.
        assertEquals("https://ads.example/", hosts.host("https://ads.example/"))

        // The one setting: what stand-in servers write to be reached.
        app.getSharedPreferences("io.privonor.debug.environment", Context.MODE_PRIVATE).edit()
            .putString("environment", "local:http://127.0.0.1:8123").commit()
        assertEquals(Environment.Local("http://127.0.0.1:8123"), hosts.environment())
        // A Local environment replaces every host, API and passkey ones too, by its URL with a
        // trailing slash.
        assertEquals("http://127.0.0.1:8123/", hosts.host("https://ads.example/"))
        assertEquals("http://127.0.0.1:8123/", hosts.rewardsConnectApiHost("https://rc.example/"))
        assertEquals("http://127.0.0.1:8123/", hosts.rewardsConnectPasskeyHost("https://passkey.example/"))

        hosts.setEnvironment(Environment.Production)
        // setEnvironment persists, so a new HostProvider also reads production.
        assertEquals("https://ads.example/", HostProvider(app).host("https://ads.example/"))
        assertEquals("https://other.example/", hosts.rewardsConnectPasskeyHost("https://other.example/"))
    }

    @Test
    fun parsesEveryPersistedForm() {
        // parse trims, takes sb<n> only for a positive number, and gives null for sb0, a
        // non-number, a bare local and unknown names.
        assertEquals(Environment.Production, Environment.parse(" production "))
        assertEquals(Environment.Sandbox(3), Environment.parse("sb3"))
        assertNull(Environment.parse("sb0"))
        assertNull(Environment.parse("sbx"))
        assertNull(Environment.parse("local"))
        assertNull(Environment.parse("staging"))
        // decode falls back to Production for null and for local with an empty URL.
        assertEquals(Environment.Production, Environment.decode(null))
        assertEquals(Environment.Production, Environment.decode("local:"))

        val ephemeral = Environment.decode(Environment.Ephemeral("https://pr-7.example").encode())
        assertEquals(Environment.Ephemeral("https://pr-7.example"), ephemeral)
        assertEquals("https://pr-7.example/", ephemeral.backendHost)
        // Ephemeral hosts gain a trailing slash, and the rewards API host puts rc. before the
        // host.
        assertEquals("https://rc.pr-7.example/", ephemeral.rewardsConnectApiHost)
        assertEquals("https://rc.sb3.sandbox3.example/", HostProvider(app).run {
            setEnvironment(Environment.Sandbox(3))
            rewardsConnectApiHost("https://rc.example/")
        })
    }
}
