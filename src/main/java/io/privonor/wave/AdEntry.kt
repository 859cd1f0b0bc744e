/*
 * Holds per-placement ad state: a lazily created thread-safe set of listeners and an atomic flag
 * marking the entry as consumed.
 */
package io.privonor.wave

import io.privonor.wave.sdk.PrivonorAdListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

class AdEntry(val placementId: String, type: AdFormat) {
	val listeners: MutableSet<PrivonorAdListener> by lazy { CopyOnWriteArraySet<PrivonorAdListener>() }
	val consumed = AtomicBoolean(false)
}
