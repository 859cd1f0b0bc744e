/*
 * Handles the end of a page load for an MraidEngine. It fires the bridge ready event once the
 * engine is ready and pauses the web view when no client is given. It calls the client's
 * onPageFinished only if the engine's failed flag was clear.
 */
package io.privonor.wave

internal class MraidPageFinishedTask(
    private val mraidEngine: MraidEngine,
    private val client: MraidClient?,
    private val url: String
) : () -> Unit {

    override fun invoke() {
        if (mraidEngine.ready.get()) {
            mraidEngine.runJavascript("privonorBridge.notifyReadyEvent();")
        }
        if (client == null) {
            PrivonorLogger.logMessage("MraidEngine#pauseLoading: onPause")
            mraidEngine.webView?.onPause()
        }

        // getAndSet returns the old flag and leaves it true when a client exists, false when none
        // does.
        val pageLoadFailed = mraidEngine.failed.getAndSet(client != null)
        if (!pageLoadFailed) {
            PrivonorLogger.logMessage("MraidEngine#handleOnPageFinish: calling client for pageFinished")
            mraidEngine.webView?.let { client?.onPageFinished(it, url) }
        }
    }
}
