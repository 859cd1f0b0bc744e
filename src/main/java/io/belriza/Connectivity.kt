package io.belriza

/** Tells its listeners when the device's network comes and goes. */
interface ConnectivityObserver {
    fun interface ConnectivityListener {
        fun onConnectivityChanged(connected: Boolean)
    }

    fun subscribe(listener: ConnectivityListener): Subscription

    fun shutdown()
}

/** Ends a subscription. */
fun interface Subscription {
    fun unsubscribe()
}

/** The listeners of one observer; notifying reaches those subscribed at that moment. */
class SubscriptionList<T> {
    private val subscribers = java.util.concurrent.CopyOnWriteArrayList<T>()

    fun subscribe(subscriber: T): Subscription {
        subscribers.add(subscriber)
        return Subscription { subscribers.remove(subscriber) }
    }

    fun notifySubscribers(notify: (T) -> Unit) = subscribers.forEach(notify)
}
