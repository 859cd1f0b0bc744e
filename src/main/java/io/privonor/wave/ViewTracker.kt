package io.privonor.wave

import androidx.annotation.WorkerThread
import com.squareup.wire.GrpcCall
import java.io.IOException
import okio.ByteString

internal class ViewTracker(
    private val clickServiceClient: ClickServiceClient,
    private val trackingParameterProvider: AdResponseFactory,
    private val sentryReport: SentryReport,
    private val uniqueAd : StringStore<String>
) {
    @WorkerThread
    @Throws(IOException::class)
    fun sendClick(clickUrl: String, adResponse: AdResponse): ClickResponse {
        val clickRequest = ClickRequest(
                url = clickUrl,
                tracking = trackingParameterProvider.toAdModel(adResponse),
                directClickUrl = null,
                unknownFields = ByteString.EMPTY,
        )

        val executor = clickServiceClient.clickCall()

        return executor.executeBlocking(clickRequest)
    }

    @Synchronized
    fun triggerView(viewUrl: String, adResponse: AdResponse) {
        try {
            // A view for an auction id already in the store is skipped with a warning.
            if (!uniqueAd.tryAdd(adResponse.bidResponse.auctionId)) {
                SdkLogger.logWarning("Failed to trigger view due to duplicate auction ids")
                return
            }
            val viewRequest =
                    ViewRequest(
                            viewUrl,
                            trackingParameterProvider.toAdModel(adResponse),
                            ByteString.EMPTY,
                    )
            uniqueAd.save()
            // Network failures arrive asynchronously in onFailure and are reported to Sentry with
            // the ad response.
            clickServiceClient.viewCall().enqueue(
                        viewRequest,
                        object : GrpcCall.Callback<ViewRequest, Unit> {
                            override fun onFailure(
                                    call: GrpcCall<ViewRequest, Unit>,
                                    exception: IOException,
                            ) {
                                SdkLogger.logWarning("onFailure: failed to trigger view", exception)
                                sentryReport.sendSentryError("FAIL_S2S_VIEW", exception, adResponse)
                            }

                            override fun onSuccess(call: GrpcCall<ViewRequest, Unit>, response: Unit) {
                                SdkLogger.logMessage("onSuccess: view is triggered successfully")
                            }
                        },
                )
        } catch (e: Exception) {
            SdkLogger.logError("tryOptional WARNING", e)
            if (ServiceLocator.isInitialized()) {
                ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ReportLevel.WARNING)
            } else {
                SdkLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
    }
}
