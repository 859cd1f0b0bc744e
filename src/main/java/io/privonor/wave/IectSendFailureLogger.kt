/*
 * Failure callback for sending an iect event: it logs the exception as an error under the Iect and
 * Network categories, followed by the key-value fields of the sender's event source.
 */
package io.privonor.wave

internal class IectSendFailureLogger(private val iectService: IectEventSender) : (Exception) -> Unit
{
    override fun invoke(exception: Exception)
    {
        Logger.instance.errorWithTag(LogCategory.Iect, LogCategory.Network, "Failed to send iect event", exception, *iectService.eventSource.fields())
    }
}
