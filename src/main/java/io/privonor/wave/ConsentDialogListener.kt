/*
 * Keeps the owner's current consent in step with the dialog: an impression stores the pending
 * callback paired with its data, and closing clears it.
 */
package io.privonor.wave

class ConsentDialogListener(
    private val owner: ConsentDialogController,
    private val pendingRequest: ConsentDialogController.ConsentDialogCallback?
) : ConsentDataStore.ImpressionCallback {
    override fun onImpression(data: ImpressionData2) {
        owner.currentConsent = pendingRequest to data
    }

    override fun onClose() {
        owner.currentConsent = null
    }
}
