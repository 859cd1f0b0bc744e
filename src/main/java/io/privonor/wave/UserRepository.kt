/*
 * Keeps a persistent user id that is read from preferences, or generated and saved there on first
 * access, plus a lazily created concurrent sorted set of strings.
 */
package io.privonor.wave

import java.util.UUID
import java.util.concurrent.ConcurrentSkipListSet

class UserRepository(val prefRepository: ProgrammaticRefPrefs) {
	val userIdLazy = lazy { loadOrCreateUserId() }

	val userIdSetLazy = lazy { ConcurrentSkipListSet<String>() }

	/** A new id each time the SDK starts in a process. */
	val userSessionId: String = UUID.randomUUID().toString()

	fun getUserId(): String = userIdLazy.value

	fun loadOrCreateUserId(): String {
		val stored = prefRepository.prefs.getString("io.privonor.wave.USER_ID", null)
		return stored ?: UUID.randomUUID().toString().also {
			prefRepository.putValue("io.privonor.wave.USER_ID", it)
		}
	}
}
