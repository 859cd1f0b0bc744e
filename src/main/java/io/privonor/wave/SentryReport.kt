/*
 * A reporting interface with three abstract capture calls. Every default method forwards to
 * captureException or captureMessage, unchanged except for defaults: an ad response left out
 * becomes null, and extras left out become an empty map. The top-level sendSentryError does the
 * same forwarding for a reporter that is passed in as an argument.
 */
package io.privonor.wave

/**
 * Sends an SDK error report, tagged with the ad response it concerns. Implementations override the
 * three capture calls; the other names that callers use go to captureException and captureMessage.
 */
interface SentryReport {
    fun captureMessage(key: String, message: String, adResponse: AdResponse?, extraMap: Map<String, String>)

    /**
     * None of the defaults forwards here. Callers that have request data, an error code or an
     * error message call it directly.
     */
    fun captureExceptionWithTags(
        key: String,
        exception: Throwable,
        adResponse: AdResponse?,
        requestData: String?,
        errorCode: String?,
        errorMessage: String?,
    )

    fun captureException(key: String, exception: Throwable, adResponse: AdResponse?, extraMap: Map<String, String>)

    fun sendSentryError(
        eventName: String,
        error: Throwable,
        adResponse: AdResponse? = null,
        additionalTags: Map<String, String> = emptyMap(),
    ) = captureException(eventName, error, adResponse, additionalTags)

    fun report(eventName: String, error: Throwable, adResponse: AdResponse? = null, extras: Map<String, String> = emptyMap()) =
        captureException(eventName, error, adResponse, extras)

    fun sendSentryReport(
        eventName: String,
        message: String,
        adResponse: AdResponse? = null,
        extras: Map<String, String> = emptyMap(),
    ) = captureMessage(eventName, message, adResponse, extras)

    fun reportException(eventName: String, error: Throwable, adResponse: AdResponse? = null, extras: Map<String, String> = emptyMap()) =
        captureException(eventName, error, adResponse, extras)

    /**
     * An event name of null is sent as "ERROR_SHOW_AD".
     */
    fun reportExceptionMap(eventName: String?, error: Throwable, adResponse: AdResponse? = null, extras: Map<String, String> = emptyMap()) =
        captureException(eventName ?: "ERROR_SHOW_AD", error, adResponse, extras)

    fun captureError(eventName: String, error: Throwable, adResponse: AdResponse? = null, extras: Map<String, String> = emptyMap()) =
        captureException(eventName, error, adResponse, extras)

    /**
     * diagnose and track take no extras and always pass an empty map.
     */
    fun diagnose(eventName: String, error: Throwable, adResponse: AdResponse? = null) =
        captureException(eventName, error, adResponse, emptyMap())

    fun track(eventName: String, error: Throwable, adResponse: AdResponse? = null) =
        captureException(eventName, error, adResponse, emptyMap())
}

/**
 * Same forwarding as the member sendSentryError, but the reporter is an argument. Its first
 * parameter becomes captureException's key.
 */
internal fun sendSentryError(
    sentryReport: SentryReport,
    errorCode: String,
    throwable: Throwable,
    adResponse: AdResponse? = null,
    extras: Map<String, String> = emptyMap(),
) = sentryReport.captureException(errorCode, throwable, adResponse, extras)
