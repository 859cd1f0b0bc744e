package io.privonor.foundation

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Gets the bitmaps of an image loader. */
interface ImageFetcher

/**
 * Downloads an image and decodes it, halving it while it stays at least as large as the requested
 * sides (a null side asks for nothing).
 */
class DefaultImageFetcher : ImageFetcher {
    @Throws(IOException::class)
    fun fetch(url: String, width: Int?, height: Int?): Bitmap {
        val connection = URL(url).openConnection() as HttpURLConnection
        val bytes = try {
            if (connection.responseCode !in 200..299) throw IOException("HTTP ${connection.responseCode} for $url")
            connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sampleSize = 1
        if (width != null || height != null) {
            while (bounds.outWidth / (sampleSize * 2) >= (width ?: 0) && bounds.outHeight / (sampleSize * 2) >= (height ?: 0)) {
                sampleSize *= 2
            }
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            ?: throw IOException("Not an image: $url")
    }
}
