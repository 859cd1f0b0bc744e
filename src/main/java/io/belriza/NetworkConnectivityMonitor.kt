/*
 * Tracks the default network through a ConnectivityManager callback, which is registered at
 * construction and unregistered by shutdown, and tells subscribed listeners about changes. Gaining
 * internet capability reports connected only when the last reported state was null or false.
 * Losing the network always reports disconnected and records that state.
 */
package io.belriza

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

class NetworkConnectivityMonitor(
    private val connectivityManager: ConnectivityManager
) : ConnectivityManager.NetworkCallback(), ConnectivityObserver {

    private var lastConnected: Boolean? = null
    private val reconnectSubscriptions = SubscriptionList<ConnectivityObserver.ConnectivityListener>()

    init {
        connectivityManager.registerDefaultNetworkCallback(this)
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        // Capability updates without internet are ignored rather than reported as disconnected, so
        // only onLost reports a drop.
        if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            val newConnected = true
            if (lastConnected == null || lastConnected != newConnected) {
                lastConnected = newConnected
                reconnectSubscriptions.notifySubscribers {
                    it.onConnectivityChanged(newConnected)
                }
            }
        }
    }

    override fun onLost(network: Network) {
        val newConnected = false
        // Recording false means the next internet-capable update is reported again as connected.
        lastConnected = newConnected

        reconnectSubscriptions.notifySubscribers {
            it.onConnectivityChanged(newConnected)
        }
    }

    override fun subscribe(listener: ConnectivityObserver.ConnectivityListener): Subscription {
        return reconnectSubscriptions.subscribe(listener)
    }

    override fun shutdown() {
        connectivityManager.unregisterNetworkCallback(this)
    }
}
