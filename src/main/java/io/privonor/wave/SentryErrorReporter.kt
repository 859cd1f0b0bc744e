/*
 * Maps each SentryReport call onto a single ErrorReporter.sendSentryError call: plain messages
 * become an AdException, optional request and error details become tags, and captureException
 * merges response-derived tags with the extra map.
 */
package io.privonor.wave

class SentryErrorReporter(private val sentryRepository: ErrorReporter) : SentryReport {

    override fun captureMessage(
        key: String,
        message: String,
        adResponse: AdResponse?,
        extraMap: Map<String, String>
    ) {
        captureException(
            key = key,
            exception = AdException(message = message),
            adResponse = adResponse,
            extraMap = extraMap
        )
    }

    override fun captureExceptionWithTags(
        key: String,
        exception: Throwable,
        adResponse: AdResponse?,
        requestData: String?,
        errorCode: String?,
        errorMessage: String?
    ) {
        // Only non-null values become tags. With all three null the map is empty, so only
        // response-derived tags are sent.
        val extra = mutableMapOf<String, String>()
        requestData?.let {
            extra["privonor.url"] = it
        }
        errorCode?.let {
            extra["error.code"] = errorCode
        }
        errorMessage?.let {
            extra["error.message"] = errorMessage
        }
        captureException(key, exception, adResponse, extra)
    }

    override fun captureException(
        key: String,
        exception: Throwable,
        adResponse: AdResponse?,
        extraMap: Map<String, String>
    ) {
        val tags = mutableMapOf<String, String>()
        // A null response adds no placement, auction or bidder tags.
        adResponse?.let {
            tags += mapOf(
                "placement.id" to it.placement.id,
                "placement.type" to it.placement.format.toString(),
                "res.auctionId" to it.bidResponse.auctionId,
                "bidder.name" to it.bidResponse.bidder.name
            )
        }
        if (extraMap.isNotEmpty()) {
            // Extra entries are added after the response tags, so a shared key takes the extra
            // value. For example, a response bidder name is replaced by an extraMap "bidder.name"
            // of META.
            tags += extraMap
        }
        sentryRepository.sendSentryError(
            key,
            exception,
            additionalTags = tags
        )
    }
}
