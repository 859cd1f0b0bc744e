/*
 * Turns a clicked VIEW intent into a ClickEvent and queues it. It takes the pending impression and
 * its callback from the ConsentDialogController, builds tracking parameters from device, network,
 * session and SDK info, and enqueues a QueuedRequest with its call, success and failure handlers.
 * Nothing is sent unless the intent carries data, an impression is pending and the callback's
 * filter accepts it.
 */
package io.privonor.wave

import android.content.Intent
import okio.ByteString

class IntentClickHandler(
	private val owner: ConsentDialogController,
	private val intent: Intent?,
) : () -> Unit {
	override fun invoke() {
		// Returns silently when the intent is null, its action is not ACTION_VIEW, or it has no
		// data URI.
		val clickedUrl = intent?.takeIf { it.action == Intent.ACTION_VIEW }?.data?.toString() ?: return
		val (cb, impression) = owner.pendingImpression ?: return
		if (!cb.impressionFilter.accepts(impression)) return
		val showController = owner.showController
		val mediation = cb.mediation
		val onError = ClickErrorHandler(owner)

		// Build the tracking parameters for the click event
		val timestamp = TimestampFactory.now()
		val factory = showController.trackingFactory
		// User and app ids fall back to empty strings when the impression lacks them, and the
		// other identifier slots stay empty.
		val identifiers = TrackingParameters.Identifiers(
			impression.userId ?: "", "", "", impression.appId ?: "", null, ByteString.EMPTY
		)
		val app = factory.deviceInfo.app()
		val device = factory.deviceInfo.device()
		val os = factory.deviceInfo.os()
		val screen = factory.deviceInfo.screen()
		val network = factory.networkMapper.toNetwork(factory.deviceInfo.connectivity())
		val session = TrackingParameters.Session(sessionId = impression.sessionId)
		// The placement is null when the impression has no ad format, and the placement id
		// defaults to an empty string.
		val placement = impression.adFormat?.let {
			Placement(impression.placementId ?: "", it, null, null, ByteString.EMPTY)
		}
		val sdk = Sdk(factory.sdkInfo.name(), factory.sdkInfo.version())
		val tracking = TrackingParameters(device, os, screen, network, session, app, placement, sdk = sdk, ids = identifiers)

		// Send the click event through the request queue
		val clickInfo = ClickInfo(
			targetUrl = clickedUrl,
			creativeId = impression.creativeId,
			campaignId = impression.campaignId,
		)
		val mediationInfo = MediationInfo(mediation, impression.appId, impression.placementId, impression.adFormat)
		val clickData = ClickData(clickInfo, mediationInfo, null, ByteString.EMPTY)
		val clickEvent = ClickEvent(timestamp, tracking, null, clickData, ByteString.EMPTY)
		val request = QueuedRequest(
			clickEvent,
			execute = ClickRequestCall(showController),
			onSuccess = ClickResponseHandler,
			onFailure = ClickFailureCallback(onError),
		)
		showController.requestQueue.enqueue(request)
	}
}
