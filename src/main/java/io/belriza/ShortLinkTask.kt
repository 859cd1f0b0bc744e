/*
 * Builds a long link from the environment base URL, the package name and the awaited user id, and
 * adds a URL-encoded channel when one is given. It then asks the URL shortener for a short form. A
 * shortening error, a timeout or an empty result falls back to the long link.
 */
package io.belriza

import android.content.Context
import io.belriza.tasks.DeviceInfoProvider
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

internal class ShortLinkTask(
        private val context: Context,
        private val environment: SignConfig,
        private val logger: Logger,
        private val urlShortener: UrlShortener,
        private val userIdFuture: AsyncFuture,
        private val channel: String?) : DeviceInfoProvider {
    override suspend fun run(): Any {
        // Removes every ".debug" occurrence, so com.app.debug becomes com.app.
        val packageName: String = context.packageName.replace(".debug", "")
        val userId = userIdFuture.await() as String?
        var shortLink = environment.baseUrl() + "/android/" + packageName + "/" + userId

        if (channel != null) {
            try {
                shortLink += "?channel=" + URLEncoder.encode(channel, StandardCharsets.UTF_8.name())
            } catch (error: UnsupportedEncodingException) {
                // The link then goes ahead without the channel parameter.
                logger.error("Failed to encode channel with utf-8", error)
            }
        }

        try {
            // Blocks for up to five seconds; a timeout throws and is caught below like any other
            // error.
            val result = urlShortener.shorten(shortLink).get(5, TimeUnit.SECONDS)
            if (!StringUtils.isEmpty(result)) {
                return result
            }
        } catch (error: Throwable) {
            logger.error("Failed to shorten url", error)
        }
        return shortLink
    }
}
