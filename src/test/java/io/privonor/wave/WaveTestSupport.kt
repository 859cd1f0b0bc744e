package io.privonor.wave

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.provider.Settings
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.sdk.PrivonorInitializationListener
import io.privonor.wave.sdk.PrivonorWave
import org.robolectric.Shadows.shadowOf

/** Starts the SDK of [app]'s sandbox against the sandbox's stand-in server, waits for the start and gives the server. */
internal fun startSdk(app: Application): WaveAdServer {
    Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
    val server = WaveAdServer.shared(app)
    var started = false
    PrivonorWave.initialize(app, "game-key", object : PrivonorInitializationListener {
        override fun onInitializationCompleted() {
            started = true
        }

        override fun onInitializationFailed(exception: AdException) = throw exception
    })
    waitFor { started.takeIf { it } }
    return server
}

/** A browser on the device, which opens the http pages that ads lead to. */
internal fun installBrowser(app: Application) {
    val browser = ComponentName("com.example.browser", "com.example.browser.BrowserActivity")
    shadowOf(app.packageManager).addActivityIfNotPresent(browser)
    shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addDataScheme("http")
    })
}

/** The banner placement's preloaded ad, once its preload has stored it: a refresh finds no other. */
internal fun nextAd(placementId: String): String? =
    AdServiceLocator.eventRepository.sharedPref.get().getString("${placementId}_BANNER_NEXT_AD", null)

/**
 * Waits for the value, at most 500 rounds of 20 ms, while the main thread runs. Rounds, not a
 * deadline: in an instrumented test class the clock stands still.
 */
internal fun <T> waitFor(value: () -> T?): T {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}
