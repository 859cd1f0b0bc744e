/*
 * Loads bitmaps for PrivonorImageLoader callers by handing each request to the executor's io side
 * as a LoadImageTask that is given this loader. fetch serves a bitmap from the in-memory cache or
 * downloads it through the fetcher and caches it. A process-wide fair semaphore allows at most
 * three fetches at a time. The cache object doubles as the lock for its map, and loaders built
 * with the one-argument constructor all share one cache. onTrimMemory empties or halves the cache
 * depending on the system trim level.
 */
package io.privonor.internal.imageloader

import android.content.ComponentCallbacks2
import android.graphics.Bitmap
import io.privonor.executor.JoExecutorScope
import io.privonor.foundation.BitmapMemoryCache
import io.privonor.foundation.DefaultImageFetcher
import io.privonor.foundation.DefaultImageLoadHandle
import io.privonor.foundation.DeliverBitmap
import io.privonor.foundation.DeliverError
import io.privonor.foundation.ImageFetcher
import io.privonor.foundation.ImageLoadHandle
import io.privonor.foundation.ImageRequest
import io.privonor.foundation.ImageWaiter
import io.privonor.foundation.LoadImageTask
import io.privonor.foundation.WaiterDelivery
import java.io.IOException
import java.util.HashMap
import java.util.concurrent.Semaphore

class DefaultImageLoader(
    val exec: JoExecutorScope,
    private val fetcher: ImageFetcher,
    val memoryCache: BitmapMemoryCache
) : PrivonorImageLoader {

    /**
     * Maps a cache key to the waiters for it; guarded by synchronizing on the map itself.
     */
    private val inFlight = HashMap<String, MutableList<ImageWaiter>>()

    /**
     * Loaders built this way share sharedMemoryCache from the companion object.
     */
    constructor(exec: JoExecutorScope) : this(exec, DefaultImageFetcher(), sharedMemoryCache)

    override fun loadImage(
        imageURL: String,
        imageWidth: Int?,
        imageHeight: Int?,
        onSuccess: (bitmap: Bitmap) -> Unit,
        onError: (exception: Exception) -> Unit
    ) {
        exec.io(LoadImageTask(this, imageURL, imageWidth, imageHeight, onError, onSuccess))
    }

    override fun loadImage(
        request: ImageRequest,
        onSuccess: (Bitmap) -> Unit,
        onError: (Exception) -> Unit
    ): ImageLoadHandle {
        // This overload always fails.
        throw NullPointerException()
    }

    override fun onTrimMemory(level: Int) {
        when {
            // Complete must be tested first because it is the higher level; it drops everything,
            // while background or higher halves the cache to maxSize() / 2.
            level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> synchronized(memoryCache) {
                // The map is cleared directly, so currentSize has to be reset as well to keep the
                // size accounting in line with the contents.
                memoryCache.map.clear()
                memoryCache.currentSize = 0
            }

            level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND ->
                memoryCache.trimToSize(memoryCache.maxSize() / 2)
        }
    }

    private fun runLoad(cacheKey: String, request: ImageRequest) {
        try {
            // A cache miss is delivered to the waiters as an error.
            val bitmap = synchronized(memoryCache) { memoryCache.map[cacheKey] }
                ?: throw NullPointerException()

            deliver(cacheKey, DeliverBitmap(bitmap))
        } catch (e: Exception) {
            deliver(cacheKey, DeliverError(e))
        }
    }

    private fun handleFor(cacheKey: String, waiter: ImageWaiter): ImageLoadHandle = DefaultImageLoadHandle()

    private fun deliver(cacheKey: String, deliver: (ImageWaiter) -> Unit) {
        // Waiters are removed and copied under the lock, then delivered outside it in one
        // WaiterDelivery on the ui side; with no waiters nothing is posted.
        val waiters = synchronized(inFlight) { inFlight.remove(cacheKey)?.toList() ?: emptyList() }
        if (waiters.isEmpty()) return
        exec.ui(WaiterDelivery(waiters, deliver))
    }


    @Throws(IOException::class)
    fun fetch(cacheKey: String, imageURL: String, imageWidth: Int?, imageHeight: Int?): Bitmap? {
        // The permit is taken before the cache check, so cache hits also queue for it; interrupts
        // do not end the wait, and the finally block returns the permit even when the fetcher
        // throws.
        downloadPermits.acquireUninterruptibly()

        try {
            val memoryCacheHit = synchronized(memoryCache) { memoryCache.map[cacheKey] }
            if (memoryCacheHit != null) {
                return memoryCacheHit
            }

            val bitmap = (fetcher as DefaultImageFetcher).fetch(imageURL, imageWidth, imageHeight)
            memoryCache.put(cacheKey, bitmap)

            return bitmap
        } finally {
            downloadPermits.release()
        }
    }

    fun getCacheKey(imageURL: String, imageWidth: Int?, imageHeight: Int?): String {
        // Size is part of the key only when both sides are given: "u", 100, 200 gives "u-100-200",
        // but "u", 100, null gives just "u".
        val key = if (imageWidth != null && imageHeight != null) {
            "$imageURL-$imageWidth-$imageHeight"
        } else {
            imageURL
        }
        return key
    }

    companion object {
        private const val MAX_CONCURRENT_DOWNLOADS = 3
        private const val CACHE_SIZE_BYTES = 1024 * 1024 * 10

        private val sharedMemoryCache = BitmapMemoryCache()

        // Process-wide download throttle.
        private val downloadPermits = Semaphore(MAX_CONCURRENT_DOWNLOADS, true)
    }
}
