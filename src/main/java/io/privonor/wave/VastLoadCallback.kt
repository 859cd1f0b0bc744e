/*
 * Handles the finished VAST parse for one cached ad response. On success it stores the model and
 * resolves a local file for the main media, reusing a file already under filesDir/privonor/media
 * or asking the request queue to download it. It then does the same for the first companion and
 * the install-button icon, recording each one in the metadata caches and the downloaded-file list.
 * The media path and URL are written into the cache entry last, just before notifySuccess. Each
 * optional step catches its own exceptions, and on failure the error is tracked and notifyFailure
 * is called.
 */
package io.privonor.wave

import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import io.privonor.wave.domain.PrivonorResults
import java.io.File
import java.io.IOException

class VastLoadCallback(
    val cache: CacheableAdResponse,
    val dependencies: AdDependencies
) : ResultListener<VastModel> {
    override fun onComplete(result: PrivonorResults<VastModel>) {
        PrivonorLogger.logMessage("loadAdAsync: finish processing xml")

        when (result) {
            is PrivonorResults.Success -> {
                PrivonorLogger.logMessage("loadAdAsync: vast processed successfully")
                // Set right away. The mediaFile path on this same model object is filled in at the
                // end.
                cache.vastModel = result.result

                val context = dependencies.app
                val vastModel = result.result
                val mediaUrl = vastModel.mediaFile?.url
                val mimeType = vastModel.mediaFile?.mimeType

                // localPath is null when the media URL is null or empty, or when resolving or
                // downloading the file throws.
                val localPath = if (!mediaUrl.isNullOrEmpty()) {
                    // Both start empty so the catch can still build a File when the failure
                    // happened before they were assigned.
                    var fileName = ""
                    var filePath = ""
                    try {
                        fileName = URLUtil.guessFileName(mediaUrl, null, mimeType)
                        // Falls back to mp4 when the MIME type is null or unknown to MimeTypeMap.
                        val extension =
                            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: "mp4"

                        // Example: with MIME video/mp4, a guessed name "clip" becomes "clip.mp4",
                        // while "clip.mp4" stays unchanged.
                        if (!fileName.endsWith(extension)) fileName += ".$extension"

                        filePath = "${context.filesDir.absolutePath}/privonor/media"
                        val destinationFile = File(filePath, fileName)
                        // An existing file with the same name is reused without a new download,
                        // and its path becomes the value of localPath.
                        if (destinationFile.exists()) {
                            PrivonorLogger.logMessage("downloadMedia: video file exist")
                            destinationFile.absolutePath
                        } else {
                            AdServiceLocator.instance.getRequestQueue()
                                .download(mediaUrl, fileName)
                        }
                    } catch (e: Exception) {
                        // Drop a partially written file after a failed download
                        if (e is IOException) {
                            PrivonorLogger.logException(e)
                            val file = File(filePath, fileName)
                            if (file.exists()) file.delete()
                        } else {
                            PrivonorLogger.logException(e)
                            if (AdServiceLocator.instance.isInitialized()) {
                                AdServiceLocator.instance.getErrorReporter()
                                    .report("TRY_OPTIONAL", e, Severity.WARNING)
                            } else {
                                PrivonorLogger.logDeveloperMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                            }
                        }
                        null
                    }
                } else null

                // This call is made even when localPath is null.
                dependencies.metadataRepository.addDownloadedFile(localPath)
                // The key is "<placementId>_<type>_io.privonor.wave.COMPANION", the same for the
                // memory and persistent caches.
                val companionCallback: (Placement, VastCompanion) -> Unit = { placement, companion ->
                    val key = arrayOf(
                        placement.placementId,
                        placement.type.toString(),
                        "io.privonor.wave.COMPANION"
                    ).joinToString("_")
                    MetadataRepository.memoryCache[key] = companion
                    dependencies.metadataRepository.persistentCache.put(key, companion.toJsonString())
                    dependencies.metadataRepository.addDownloadedFile(companion.localPath)
                }
                val placement = cache.adResponse.placement

                result.result.companions.let { companions ->
                    if (companions.isNotEmpty()) {
                        // Only the first companion is handled, and any others are ignored.
                        val companion = companions[0]
                        try {
                            val companionMediaUrl = companion.url

                            if (!companionMediaUrl.isNullOrEmpty()) {
                                // Unlike the main media, no extension is appended, so the name is
                                // exactly what guessFileName returns.
                                val fileName = URLUtil.guessFileName(
                                    companionMediaUrl,
                                    null,
                                    companion.mimeType
                                )
                                val filePath = "${context.filesDir.absolutePath}/privonor/media"
                                val destinationFile = File(filePath, fileName)
                                if (destinationFile.exists()) {
                                    PrivonorLogger.logMessage("downloadCompanionStatic: companion file Exist")
                                    // localPath is set before the callback so that the JSON it
                                    // persists and the file it registers both carry the path.
                                    companion.localPath = destinationFile.absolutePath
                                    companionCallback(
                                        placement,
                                        companion
                                    )

                                } else {
                                    // The CompanionImageCallback is given the same
                                    // companionCallback and placement used on the existing-file
                                    // path.
                                    AdServiceLocator.instance.getRequestQueue().download(
                                        companionMediaUrl,
                                        CompanionImageCallback(
                                            AdServiceLocator.instance,
                                            cache,
                                            companion,
                                            fileName,
                                            companionCallback,
                                            placement
                                        )
                                    )
                                }
                            } else {
                                // A companion without a URL is still stored under its key, with
                                // whatever localPath it already has.
                                companionCallback(placement, companion)
                            }
                        } catch (e: Exception) {
                            PrivonorLogger.logWarning("tryOptional WARNING", e)
                            if (AdServiceLocator.instance.isInitialized()) {
                                AdServiceLocator.instance.getErrorReporter()
                                    .report("TRY_OPTIONAL", e, Severity.WARNING)
                            } else {
                                PrivonorLogger.logDeveloperMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                            }
                        }
                    }
                }

                // Runs only when the UI options carry a media file URL. The key is the placementId
                // joined to INSTALL_BUTTON_ICON, for example "p1_INSTALL_BUTTON_ICON", and the
                // file path is stored as a plain string in both caches.
                cache.adResponse.uiOptions?.media?.mediaFile?.url?.let { buttonIconUrl ->
                    val context = dependencies.app
                    val downloadButtonIconCallback: (String) -> Unit = { filePath ->
                        val key = arrayOf(cache.placementId, "INSTALL_BUTTON_ICON").joinToString("_")
                        MetadataRepository.memoryCache[key] = filePath
                        dependencies.metadataRepository.persistentCache.put(key, filePath)
                        dependencies.metadataRepository.addDownloadedFile(filePath)
                    }
                    try {
                        val fileName = URLUtil.guessFileName(buttonIconUrl, null, null)
                        // locate returns a path and whether a file already exists there. If one
                        // does, it is recorded without a download.
                        val (path, exists) = MediaFileLocator.locate(context, fileName)
                        if (exists) {
                            downloadButtonIconCallback(path)
                        } else {
                            // If the locator is not initialized, the icon is skipped and only a
                            // developer message is logged.
                            if (AdServiceLocator.instance.isInitialized()) {
                                AdServiceLocator.instance.getRequestQueue().download(
                                    buttonIconUrl,
                                    EndCardDownloadCallback(
                                        AdServiceLocator.instance,
                                        cache,
                                        downloadButtonIconCallback,
                                        fileName,
                                    )
                                )
                            } else {
                                PrivonorLogger.logDeveloperMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                            }

                        }

                    } catch (e: Exception) {
                        PrivonorLogger.logWarning("tryOptional WARNING", e)
                        if (AdServiceLocator.instance.isInitialized()) {
                            AdServiceLocator.instance.getErrorReporter()
                                .report("TRY_OPTIONAL", e, Severity.WARNING)
                        } else {
                            PrivonorLogger.logDeveloperMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                        }
                    }
                }

                // Written after the companion and icon steps and just before notifySuccess, so
                // listeners see the media path and URL on the entry. If mediaFile is null, only
                // the entry fields change.
                cache.vastModel?.mediaFile?.localPath = localPath
                cache.selectedMediaFilePath = localPath
                cache.selectedMediaUrl = result.result.mediaFile?.url
                dependencies.notifySuccess(cache)
            }

            is PrivonorResults.Fail -> {
                // The entry is reported as failed with the parse exception, and none of its fields
                // are changed here.
                dependencies.sentry.track("VAST_PROCESS_ERROR", result.exception, cache.adResponse)
                PrivonorLogger.logError("loadAdAsync: Unable to process vast", result.exception)
                dependencies.notifyFailure(
                    cache,
                    result.exception
                )
            }
        }
    }
}
