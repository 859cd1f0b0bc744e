/*
 * Sends one config request each time it is invoked with a trace id. It maps configService.source
 * to request data, wraps that in a ConfigRequest, opens a Wire gRPC call to the RequestConfig
 * method, attaches headers, and hands the call with success and error handlers to TaskExecutor.
 * Nothing here waits for the reply; results reach ConfigSuccessHandler or ConfigErrorHandler, both
 * bound to the same configService.
 */
package io.privonor.wave

import com.squareup.wire.GrpcMethod
import okio.ByteString

internal class ConfigRequestInvoker(private val configService: ConfigService) : (String) -> Unit
{
    override fun invoke(traceId: String)
    {
        val requestData = RequestMapper.toRequestData(configService.source)
        // The device id comes from the mapped request data and the trace id from the caller; the
        // remaining constructor slots get an empty list, nulls or empty bytes.
        val configRequest = ConfigRequest(emptyList(), null, requestData.device.id, traceId, null, requestData, ByteString.EMPTY)

        // Throws ClassCastException if grpcHolder is not a GrpcHolder, and nothing here catches
        // it.
        val grpcHolder = configService.grpcHolder as GrpcHolder
        val grpcClient = grpcHolder.client
        val original = grpcClient.newCall(
            method = GrpcMethod(
                path = "/config.service.v1.ConfigService/RequestConfig",
                requestAdapter = ConfigRequest.ADAPTER,
                responseAdapter = ConfigResponse.ADAPTER
            )
        )

        val headerProvider = configService.headerProvider
        val headers = LinkedHashMap<String, String>()
        headers["x-privonor-ua"] = "Android/11100101"
        var sdkHash: String? = null
        try
        {
            // An exception while reading the build info is only logged and drops the hash header;
            // the request still goes out.
            val hash = headerProvider.sdkEnvironment.buildInfo().hash
            // only alphanumeric hashes are sent as header
            if (Regex("[A-Za-z0-9]+").matches(hash))
            {
                // matches needs the whole string to fit, so an empty hash or one containing a dash
                // is never sent.
                sdkHash = hash
            }
        }
        catch (e: Exception)
        {
            Logger.instance.error(LogCategory.Unknown, "Unknown error happened", e)
        }
        if (sdkHash != null)
        {
            headers["x-privonor-sdk-hash"] = sdkHash
        }
        // This is read outside the try, so an exception here propagates to the caller and no
        // request is scheduled.
        val publisherId = headerProvider.sdkEnvironment.publisherSettings.publisherId.value
        if (publisherId != null)
        {
            headers["x-privonor-publisher-id"] = publisherId
        }
        val call = GrpcHeaders.withHeaders(original, headers)

        TaskExecutor.execute(
            ConfigCallback(
                ConfigCallHandler(configRequest, call),
                ConfigSuccessHandler(configService),
                ConfigErrorHandler(configService)
            )
        )
    }
}
