/*
 * Timer task that posts to the player's main handler on each run and reports the current position
 * and duration while the video view is playing.
 */
package io.privonor.wave

import io.privonor.wave.ui.adview.vast.VastPlayer
import java.util.TimerTask

internal class AdLayoutTimerTask(
    val player: VastPlayer,
) : TimerTask() {
    override fun run() {
        val vastPlayer = player
        // Nothing is posted when mainHandler is null.
        vastPlayer.mainHandler?.post {
            try {
                if (vastPlayer.videoView.isPlaying) {
                    val event = PlaybackEvent.Progress(vastPlayer.videoView.currentPosition, vastPlayer.duration)
                    vastPlayer.statusCallback?.onProgress(event)
                }
            } catch (e: Exception) {
                PrivonorLogger.error("Layout timer error: $e")
                // Any exception cancels this task, so it stops firing.
                cancel()
            }
        }
    }
}
