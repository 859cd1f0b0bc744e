package io.privonor.wave

import androidx.lifecycle.Observer

/**
 * Class with observable value.
 *
 * Every non-null value that is set is passed on to the registered observers.
 */
class ObservableValue<T>(initialValue: T?) {
    /**
     * Kotlin runs initializers in order, so the init block must stay below value and lock.
     * Otherwise setValue would run while lock is still null.
     */
    private var value: T? = null
    val lock = Object()

    val observers: MutableList<Observer<T>> by lazy { mutableListOf() }

    fun setValue(newValue: T?) {
        value = newValue
        notifyChange()
    }

    init {
        initialValue?.let { setValue(it) }
    }

    private fun notifyChange() {
        // A null value is stored but never sent to observers.
        value?.let {
            synchronized(lock) { observers.forEach { observer -> observer.onChanged(it) } }
        }
    }
}
