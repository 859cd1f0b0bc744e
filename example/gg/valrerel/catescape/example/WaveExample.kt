/*
 * Starts the ads SDK with an app key and waits for either initialization callback. It then prints
 * what both ends saw: the config request, app key and config answer that the shared server
 * recorded, and the device info that the SDK's event repository holds for ad requests. Next it
 * reports one error through the SDK's error reporter. Once the server has it, the code prints each
 * recorded report's message, level and first exception, and the tags and device and OS contexts of
 * the last report.
 */
package gg.valrerel.catescape.example

import android.app.Application
import android.provider.Settings
import gg.valrerel.catescape.servers.WaveAdServer
import io.privonor.wave.AdException
import io.privonor.wave.AdServiceLocator
import io.privonor.wave.sdk.PrivonorInitializationListener
import io.privonor.wave.sdk.PrivonorWave

/** The game's calls to the ads SDK (io.privonor.wave), against the stand-in ad server. */
object WaveExample {
    @JvmStatic
    fun sdk(app: Application) {
        println("== ads SDK (io.privonor.wave)")
        // The device's id, which a real device always has and Robolectric's leaves unset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
        // The one server of the process, as the SDK's clients are built once (the consent and ads examples use it too).
        val server = WaveAdServer.shared(app)
        run {
            // Stays null until one of the two callbacks sets it, so the wait below ends on success
            // or failure alike; a failure prints as "failed: " plus the exception's message.
            var result: String? = null
            PrivonorWave.initialize(app, "catescape-app-key", object : PrivonorInitializationListener {
                override fun onInitializationCompleted() {
                    result = "completed"
                }

                override fun onInitializationFailed(exception: AdException) {
                    result = "failed: ${exception.message}"
                }
            })
            waitFor { result != null }
            println("initialization $result")
            // lastOrNull prints "null" here when the server has recorded no config request or app
            // key.
            println("config request the server got: ${server.configRequests.lastOrNull()} with app key ${server.appKeys.lastOrNull()}")
            println("config the SDK got: ${server.configAnswers.lastOrNull()}")
            println("device the SDK sends in ad requests: ${AdServiceLocator.eventRepository.getDeviceInfo()}")

            AdServiceLocator.errorReporter().report("EXAMPLE_ERROR", IllegalStateException("the example reports one error"))
            // The wait matches the tag anywhere in a report's JSON text; toList() walks a copy of
            // the recorded reports rather than the live collection.
            waitFor { server.errorReports.toList().any { it.toString().contains("EXAMPLE_ERROR") } }
            server.errorReports.toList().forEach {
                // Reads the first entry of exception.values; each safe call turns a missing level
                // into null, which prints as "null".
                val error = it.optJSONObject("exception")?.optJSONArray("values")?.optJSONObject(0)
                println("error report the server got: ${it.optJSONObject("message")?.optString("formatted")} (${it.optString("level")}): " +
                    "${error?.optString("type")}: ${error?.optString("value")}")
            }
            // The most recent report, which may be a different one from the report found by the
            // wait if more arrived after it.
            val report = server.errorReports.lastOrNull()
            println("  tags sent: ${report?.optJSONObject("tags")}")
            println("  device context sent: ${report?.optJSONObject("contexts")?.optJSONObject("device")}")
            println("  os context sent: ${report?.optJSONObject("contexts")?.optJSONObject("os")}")
        }
    }
}
