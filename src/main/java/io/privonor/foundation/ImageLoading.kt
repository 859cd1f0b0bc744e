package io.privonor.foundation

import android.graphics.Bitmap
import io.privonor.internal.imageloader.DefaultImageLoader
import java.io.IOException

/** A request that an image loader takes as a whole. */
class ImageRequest

/** A load in progress. */
interface ImageLoadHandle

class DefaultImageLoadHandle : ImageLoadHandle

/** One caller waiting for an image. */
class ImageWaiter(val onSuccess: (Bitmap) -> Unit, val onError: (Exception) -> Unit)

class DeliverBitmap(private val bitmap: Bitmap) : (ImageWaiter) -> Unit {
    override fun invoke(waiter: ImageWaiter) = waiter.onSuccess(bitmap)
}

class DeliverError(private val error: Exception) : (ImageWaiter) -> Unit {
    override fun invoke(waiter: ImageWaiter) = waiter.onError(error)
}

/** Hands one outcome to each waiter; the loader runs it on its ui executor. */
class WaiterDelivery(
    private val waiters: List<ImageWaiter>,
    private val deliver: (ImageWaiter) -> Unit,
) : () -> Unit {
    override fun invoke() = waiters.forEach(deliver)
}

/** Fetches one image on the loader's io executor, from its memory cache when it is there. */
class LoadImageTask(
    private val loader: DefaultImageLoader,
    private val imageURL: String,
    private val imageWidth: Int?,
    private val imageHeight: Int?,
    private val onError: (Exception) -> Unit,
    private val onSuccess: (Bitmap) -> Unit,
) : () -> Unit {
    override fun invoke() {
        val deliver = try {
            val cacheKey = loader.getCacheKey(imageURL, imageWidth, imageHeight)
            DeliverBitmap(loader.fetch(cacheKey, imageURL, imageWidth, imageHeight) ?: throw IOException("No image at $imageURL"))
        } catch (e: Exception) {
            DeliverError(e)
        }
        loader.exec.ui(WaiterDelivery(listOf(ImageWaiter(onSuccess, onError)), deliver))
    }
}
