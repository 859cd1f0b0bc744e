/*
 * Checks the VPN check through its public entry point. A Robolectric connectivity shadow marks the
 * active network with the VPN transport, and collect runs with a config that records each note it
 * is given. The result comes back on a callback that appends to one shared list. Each test waits
 * on the returned future and then idles the main looper, so any delivery posted there has run
 * before the asserts read the list.
 */
package io.privonor.protection

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class VpnDetectionApiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Data and errors go into one list, so single() fails if both arrive, or if either arrives
     * twice.
     */
    private val found = mutableListOf<Any>()
    private val callback = object : VpnDetectionApi.ResultCallback {
        override fun onCollected(data: VpnReportView) {
            found += data
        }

        override fun onError(error: Exception) {
            found += error
        }
    }

    @Test
    fun reportsAVpnOnTheActiveNetwork() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        // The capabilities are set on connectivity.activeNetwork, so the check finds the VPN only
        // by reading the active network's capabilities.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        val notes = mutableListOf<String>()

        // The lambda builds a CheckConfig whose argument appends each note it gets. An empty notes
        // list at the end means the VPN case produced no note.
        VpnDetectionApi.collect(app, { CheckConfig { notes += it } }, callback).get()
        shadowOf(Looper.getMainLooper()).idle()

        val view = found.single() as VpnReportView
        assertFalse(view.nothingObserved)
        assertEquals("VPN_OBSERVED" to "true", view.report["status"] to view.report["vpn_transport"])
        assertEquals(emptyList<String>(), notes)
    }

    @Test
    fun aCancelledCheckDeliversNothing() {
        // The config factory is null here. The future is awaited before it is cancelled, so this
        // checks that a cancel after the work has finished still keeps the result from the
        // callback.
        val future = VpnDetectionApi.collect(app, null, callback)
        future.get()
        future.cancel(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(found.isEmpty())
    }
}
