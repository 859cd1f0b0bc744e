/*
 * Inspects the tracker's pending ad once against an activity and queues the result for the server.
 * invoke takes and clears currentAd, reads the activity's data through ActivityHelper, and on an
 * exception hands it to a worker-thread handler while falling back to an empty byte array. The
 * bytes, a fresh request context and ad info built from the ad response are packed into an
 * InspectRequest, which goes onto the repository's request queue with its own response and error
 * handlers.
 */
package io.privonor.wave

import android.app.Activity
import io.privonor.wave.exceptions.ActivityAdapterNotFoundException
import okio.ByteString

internal class AdInspectionTask(
    private val owner: AdStateTracker,
    private val activity: Activity,
) : () -> Unit {

    override fun invoke() {
        // With no pending ad, nothing is read and nothing is sent.
        owner.currentAd?.let { ad ->
            val inspectionData = try {
                // the pending ad is consumed so it is inspected only once
                owner.currentAd = null
                ActivityHelper.inspectData(activity)
            } catch (e: ActivityAdapterNotFoundException) {
                runOnWorker(
                    ActivityAdapterNotFoundHandler(
                        owner,
                        e,
                        ad,
                        activity
                    )
                )
                // The empty array still flows on below, so an inspect request carrying no bytes is
                // queued after this failure as well.
                ByteArray(0)
            } catch (t: Throwable) {
                runOnWorker(NativeExceptionReporter(owner, t, ad))
                ByteArray(0)
            }
            inspectionData?.let { data ->
                val repository = owner.inspectRepository
                val onError = InspectEventErrorHandler(owner, ad)
                val message = InspectRequest(
                    RequestContext.create(),
                    repository.adInfoFactory.create(ad.adResponse),
                    ByteString.of(*data),
                    // no unknown fields
                    ByteString.EMPTY
                )
                val request = NetworkRequest(
                    message,
                    onResponse = InspectResponseHandler(repository),
                    responseParser = InspectResponseParser,
                    onError = InspectErrorForwarder(onError),
                )
                repository.requestQueue.enqueue(request)
            }
        }
    }

}
