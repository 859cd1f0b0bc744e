package io.privonor.foundation

import android.graphics.Bitmap

/**
 * Bitmaps by cache key, up to [maxSize] bytes; the least recently used go first. Callers that read
 * [map] or reset it hold this cache's lock, as [put] and [trimToSize] do.
 */
class BitmapMemoryCache {
    val map: MutableMap<String, Bitmap> = LinkedHashMap(16, 0.75f, true)
    var currentSize: Int = 0

    fun maxSize(): Int = MAX_SIZE_BYTES

    @Synchronized
    fun put(key: String, bitmap: Bitmap) {
        map.put(key, bitmap)?.let { currentSize -= it.byteCount }
        currentSize += bitmap.byteCount
        trimToSize(maxSize())
    }

    @Synchronized
    fun trimToSize(size: Int) {
        val entries = map.entries.iterator()
        while (currentSize > size && entries.hasNext()) {
            currentSize -= entries.next().value.byteCount
            entries.remove()
        }
    }

    private companion object {
        const val MAX_SIZE_BYTES = 1024 * 1024 * 10
    }
}
