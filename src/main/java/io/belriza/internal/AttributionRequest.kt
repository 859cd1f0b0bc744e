package io.belriza.internal

import android.content.Context
import io.belriza.EventTracker
import io.belriza.attribute
import io.belriza.tasks.DeviceInfoProvider

/** The attribution of this install, run through the SDK that [tracker] is (see io.belriza.attribute). */
internal class AttributionRequest(private val context: Context, private val tracker: EventTracker) : DeviceInfoProvider {
    override suspend fun run(): Any? = attribute(context, tracker)
}
