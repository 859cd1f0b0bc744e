/*
 * Chooses one VAST media file to play: it keeps files with a URL and a video MIME type ending in
 * mp4, 3gpp, mp2t, webm or matroska, sorts them with MediaFileAreaComparator against the screen
 * area, then returns the first whose shape matches the device orientation, else the first in
 * sorted order.
 */
package io.privonor.wave

import android.content.Context
import android.content.res.Configuration
import android.util.DisplayMetrics
import java.util.Collections

internal class VideoMediaPicker(private val context: Context,
                                var width: Int,
                                var height: Int,
                                var deviceArea: Int) : MediaPicker {
    override fun pickVideo(mediaFiles: MutableList<VastMediaFile>): VastMediaFile? {
        val filteredFiles: MutableList<VastMediaFile> = mediaFiles.filter { mediaFile: VastMediaFile ->
            val type: String? = mediaFile.mimeType
            val src: String? = mediaFile.url
            !type.isNullOrEmpty() && !src.isNullOrEmpty() && type.matches("video/.*(?i)(mp4|3gpp|mp2t|webm|matroska)".toRegex())
        }.toMutableList()

        if (filteredFiles.isEmpty()) {
            PrivonorLogger.logError("pickVideo: No media files")
            return null
        }

        val metrics: DisplayMetrics = context.resources.displayMetrics
        // The width, height and deviceArea given to the constructor are overwritten from the
        // display metrics on every call.
        width = metrics.widthPixels
        height = metrics.heightPixels
        deviceArea = width * height

        Collections.sort(filteredFiles, MediaFileAreaComparator(deviceArea))

        val orientation: Int = context.resources.configuration.orientation
        for (selectedMediaFile: VastMediaFile in filteredFiles) {
            // A square file counts as landscape, since only height greater than width is portrait.
            val isPortrait: Boolean = selectedMediaFile.height > selectedMediaFile.width
            if (orientation == if (isPortrait) Configuration.ORIENTATION_PORTRAIT else Configuration.ORIENTATION_LANDSCAPE) {
                return selectedMediaFile
            }
        }

        return filteredFiles.first()
    }

}
