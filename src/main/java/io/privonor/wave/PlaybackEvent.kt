/*
 * Closed set of playback events a player reports: completion, failure, mute change, and progress
 * in milliseconds.
 */
package io.privonor.wave

internal sealed class PlaybackEvent {
    object Completed : PlaybackEvent()
    class Failure(val exception: Exception) : PlaybackEvent()
    class VolumeChanged(val muted: Boolean) : PlaybackEvent()
    class Progress(val currentMs: Int, val totalMs: Int) : PlaybackEvent()
}
