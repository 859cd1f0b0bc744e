package io.belriza.provider

/** Fetches one value for the attribution. */
interface DeviceInfoProvider<T> {
    suspend fun fetch(): T
}
