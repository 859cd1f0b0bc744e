/*
 * When invoked, reports a media-file display error with the session's ad tracking info.
 */
package io.privonor.wave

class MediaErrorReporter(
    private val reporter: ErrorReporter,
    private val session: AdSession
) : () -> Unit {
    override fun invoke() {
        reporter.eventTracker.trackError(AdErrorCode.MEDIA_FILE_DISPLAY_ERROR, session.adData.trackingInfo)
    }
}
