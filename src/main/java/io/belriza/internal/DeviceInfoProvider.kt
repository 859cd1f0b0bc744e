package io.belriza.internal

import com.android.installreferrer.api.ReferrerDetails

/** The install referrer, or null when the store has none to give. */
interface DeviceInfoProvider {
    suspend fun fetchReferrer(): ReferrerDetails?
}
