/*
 * Defines the image loading contract: a callback-based load by URL with an optional target size, a
 * request-based load that returns an ImageLoadHandle, and a hook for system memory-trim levels.
 */
package io.privonor.internal.imageloader

import android.graphics.Bitmap
import io.privonor.foundation.ImageLoadHandle
import io.privonor.foundation.ImageRequest

interface PrivonorImageLoader {

    fun loadImage(
        imageURL: String,
        imageWidth: Int?,
        imageHeight: Int?,
        onSuccess: (bitmap: Bitmap) -> Unit,
        onError: (exception: Exception) -> Unit
    )

    fun loadImage(
        request: ImageRequest,
        onSuccess: (Bitmap) -> Unit,
        onError: (Exception) -> Unit
    ): ImageLoadHandle

    fun onTrimMemory(level: Int)
}
