/*
 * Show-failure callback: it ignores the ShowEvent it receives, logs the ShowLogger's fields, then
 * reports BidFailure.DEFAULT, so every failure reaches the callback holder in the same form.
 */
package io.privonor.wave

internal class ShowFailureListener(private val biddingService: ShowLogger, private val callback: ShowCallbackHolder) : (ShowEvent) -> Unit
{
    override fun invoke(showEvent: ShowEvent)
    {
        Logger.instance.info(LogCategory.AdState, "Calling bidding service show failure listener", *biddingService.fields())
        callback.onFailure(BidFailure.DEFAULT)
    }
}
