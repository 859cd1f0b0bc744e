/*
 * Deduplicates pending uploads per installation and external id. The first future registered for a
 * key is kept, and later callers get it back until that future resolves or rejects and its
 * callback removes the key. Two separate singleton registries keep user-id and Firebase-id futures
 * apart, so the same id can be registered in both. All map access is synchronized on the map
 * itself.
 */
package io.belriza

import java.util.UUID

class UploadFutureRegistry {
    private val futures: MutableMap<String, AsyncFuture> = HashMap()

    private fun removeFuture(key: String) {
        synchronized(futures) {
            futures.remove(key)
        }
    }

    private fun buildKey(installId: UUID, externalId: String): String {
        // For example, externalId "abc" gives the installId's string form followed by ":abc".
        return "$installId:$externalId"
    }

    // Returns the future already registered for this id, or null after registering the given one
    private fun storeFuture(installId: UUID, externalId: String, future: AsyncFuture): AsyncFuture? {
        val key = buildKey(installId, externalId)

        synchronized(futures) {
            // The check and the insert run in one synchronized block, so two concurrent callers
            // cannot both register for the same key.
            val existingFuture = futures[key]
            if (existingFuture != null) {
                return existingFuture
            } else {
                futures[key] = future
            }
        }

        future.registerPromiseCallback(object: Promise {
            override fun resolve(value: Any?) {
                removeFuture(key)
            }

            override fun reject(exception: Throwable) {
                removeFuture(key)
            }
        })

        return null
    }

    companion object {
        private val instance = UploadFutureRegistry()
        private val firebaseInstance = UploadFutureRegistry()

        fun registerUserFuture(installId: UUID, customUserId: String, future: AsyncFuture): AsyncFuture? =
                instance.storeFuture(installId, customUserId, future)

        fun registerFirebaseFuture(installId: UUID, firebaseAppInstanceId: String, future: AsyncFuture): AsyncFuture? =
                firebaseInstance.storeFuture(installId, firebaseAppInstanceId, future)
    }
}
