package io.privonor.wave.sentry.model

import io.privonor.joshi.d0
import io.privonor.joshi.k0

/**
 * Every field is nullable with no default, so an absent or null JSON key yields null.
 */
@k0
data class SentryAppContext(

    @d0(name = "device_app_hash")
    val deviceAppHash: String?,

    @d0(name = "build_type")
    val buildType: String?,

    @d0(name = "app_identifier")
    val appIdentifier: String?,

    @d0(name = "app_name")
    val appName: String?,

    @d0(name = "app_version")
    val appVersion: String?,

    @d0(name = "app_build")
    val appBuild: String?,
)
