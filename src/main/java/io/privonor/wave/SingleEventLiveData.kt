/*
 * LiveData that passes each new value at most once to each registered observer. Every observer is
 * wrapped and tracked per lifecycle owner. setValue and postValue mark every tracked wrapper as
 * pending before handing the value to the base class, and a wrapper forwards a change only when it
 * can clear that mark. Removal accepts either the wrapper or the original observer and keeps the
 * per-owner sets in step.
 */
package io.privonor.wave

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

internal class SingleEventLiveData<T> : MediatorLiveData<T>() {
    val observersByOwner: ConcurrentHashMap<LifecycleOwner, MutableSet<ObserverWrapper<T>>> = ConcurrentHashMap()

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val wrapper = ObserverWrapper(observer)
        // The first observer for an owner creates a concurrent set, so adds and the flagging in
        // postValue can overlap.
        observersByOwner[owner]?.add(wrapper) ?: run {
            val wrappers = Collections.newSetFromMap<ObserverWrapper<T>>(ConcurrentHashMap())
            wrappers.add(wrapper)
            observersByOwner[owner] = wrappers
        }
        super.observe(owner, wrapper)
    }

    override fun postValue(value: T) {
        observersByOwner.values.forEach { wrappers ->
            wrappers.forEach {
                it.pending.set(true)
            }
        }
        super.postValue(value)
    }

    override fun removeObserver(observer: Observer<in T>) {
        observersByOwner.forEach { (lifecycleOwner, wrappers) ->
            wrappers.filter { it === observer || it.observer === observer }.forEach { wrapper ->
                if (wrappers.remove(wrapper) && wrappers.isEmpty()) {
                    observersByOwner.remove(lifecycleOwner)
                }
                // The base class registered the wrapper rather than the original observer, so the
                // wrapper is what gets removed here.
                if (wrapper !== observer) super.removeObserver(wrapper)
            }
        }
        super.removeObserver(observer)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        observersByOwner.remove(owner)
        super.removeObservers(owner)
    }

    override fun setValue(t: T) {
        observersByOwner.values.forEach { wrappers ->
            wrappers.forEach {
                it.pending.set(true)
            }
        }
        super.setValue(t)
    }

    class ObserverWrapper<T>(val observer: Observer<in T>) : Observer<T> {
        val pending = AtomicBoolean(false)

        override fun onChanged(t: T?) {
            // Only one delivery clears the flag. For example, an observer added after setValue
            // starts at false, so it skips the value replayed to it on registration.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }
    }
}
