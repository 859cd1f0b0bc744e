/*
 * App details sent to Sentry; each nullable String property maps to a snake_case JSON key through
 * its @Json name, and none has a default.
 */
package io.privonor.wave.sentry.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SentryAppContext(

    @Json(name = "device_app_hash")
    val deviceAppHash: String?,

    @Json(name = "build_type")
    val buildType: String?,

    @Json(name = "app_identifier")
    val appIdentifier: String?,

    @Json(name = "app_name")
    val appName: String?,

    @Json(name = "app_version")
    val appVersion: String?,

    @Json(name = "app_build")
    val appBuild: String?,
)
