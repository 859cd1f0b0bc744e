/*
 * Holds the SDK name and version under the keys name and version, each with a default.
 */
package io.privonor.wave.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class SentrySdk(
    @Json(name = "name")
    val sdkName: String = "io.privonor.wave",
    @Json(name = "version")
    val sdkVersion: String = "1.3.5"
)
