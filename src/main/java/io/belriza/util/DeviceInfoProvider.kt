package io.belriza.util

/** An upload: the records it sent, once the server took them. */
internal interface DeviceInfoProvider {
    suspend fun upload(): List<*>?
}
