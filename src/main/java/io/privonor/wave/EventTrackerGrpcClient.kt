/*
 * Builds a new gRPC call to the event tracker's Notify method on every read of notifyCall,
 * encoding an AdProtocol request and expecting an empty response.
 */
package io.privonor.wave

import com.squareup.wire.GrpcCall
import com.squareup.wire.GrpcClient
import com.squareup.wire.GrpcMethod
import com.squareup.wire.ProtoAdapter

class EventTrackerGrpcClient(private val client: GrpcClient) : EventClient {
    override val notifyCall: GrpcCall<AdProtocol, Unit>
        get() = client.newCall(
            GrpcMethod(
                path = "/event_tracker.service.v1.EventTrackerService/Notify",
                requestAdapter = AdProtocol.ADAPTER,
                responseAdapter = ProtoAdapter.EMPTY
            )
        )
}
