/*
 * Holds the context, the banner collaborators and a thread-safe map of banner entries keyed by
 * string, created on first access.
 */
package io.privonor.wave

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class BannerAdController(
    val context: Context,
    val bannerViewHandler: BannerViewHandler,
    val sentry: SentryReporter,
    val bannerAction: BannerAction
) {

   val bannerViews: ConcurrentHashMap<String, AdHolderEntry> by lazy { ConcurrentHashMap() }
}
