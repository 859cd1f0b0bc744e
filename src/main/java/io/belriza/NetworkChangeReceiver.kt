/*
 * Tracks connectivity through the legacy CONNECTIVITY_ACTION broadcast. Constructing the receiver
 * registers it, and shutdown unregisters it. Each broadcast reads the active network's connected
 * state and passes it to every subscribed listener. Repeated states are forwarded too.
 */
package io.belriza

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build

class NetworkChangeReceiver(
    private val context: Context
) : BroadcastReceiver(), ConnectivityObserver {

    private val reconnectSubscriptions = SubscriptionList<ConnectivityObserver.ConnectivityListener>()

    init {
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
        // this receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    override fun onReceive(c: Context, intent: Intent) {
        val connectivityManager = this.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val connected = connectivityManager.activeNetworkInfo?.isConnected == true
        reconnectSubscriptions.notifySubscribers {
            it.onConnectivityChanged(connected)
        }
    }

    override fun subscribe(listener: ConnectivityObserver.ConnectivityListener): Subscription {
        return reconnectSubscriptions.subscribe(listener)
    }

    override fun shutdown() {
        context.unregisterReceiver(this)
    }
}
