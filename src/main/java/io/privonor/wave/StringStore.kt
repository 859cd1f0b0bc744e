package io.privonor.wave

/**
 * A set of values, such as the auction ids a tracker has already sent.
 */
interface StringStore<T> {
    /** Returns false when the value was already there. */
    fun add(value: T): Boolean

    fun remove(value: T)

    fun clear()
}
