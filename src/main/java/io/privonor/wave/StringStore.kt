package io.privonor.wave

/**
 * A set of values, such as the auction ids a tracker has already sent.
 */
interface StringStore<T> {
    /** Returns false when the value was already there. */
    fun add(value: T): Boolean

    fun remove(value: T)

    /** Writes the set to the preferences. */
    fun save()

    fun tryAdd(value: T): Boolean = add(value)

    /** The send of [value] failed: it is let go, so that it may be sent again. */
    fun recordFailure(value: T) = remove(value)

    /** A send succeeded: the set is saved. */
    fun recordSuccess() = save()
}
