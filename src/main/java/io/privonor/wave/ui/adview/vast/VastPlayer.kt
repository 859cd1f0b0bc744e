/*
 * A FrameLayout that stacks a VideoView, a bottom progress bar, a centred spinner and a buffering
 * label, and turns the video's lifecycle into VAST tracking calls and playback events. Preparation
 * starts playback and a tick loop on the main looper that reports progress to observer every 250
 * ms and fires quartiles; completion ends the loop and reports COMPLETE. The trackedQuartiles set
 * makes START with the impression and each quartile fire at most once per player, even when the
 * video is prepared again. Tracking goes out only through eventListener, so nothing is sent before
 * setEventListener.
 */
package io.privonor.wave.ui.adview.vast

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import io.privonor.wave.AdException
import io.privonor.wave.AdStatusCallback
import io.privonor.wave.PlaybackEvent
import io.privonor.wave.TrackingEvent
import io.privonor.wave.VastEventListener
import io.privonor.wave.VastModel

/**
 * Plays the video of a VAST ad ([vastModel]) and tracks it: START and the impression when it
 * starts, the quartiles as it plays, COMPLETE at its end, MUTE/UNMUTE, a click on the video.
 */
internal class VastPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val videoView = VideoView(context)
    val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    val loadingIndicator = ProgressBar(context)
    val bufferingText = TextView(context)
    /**
     * Bound to the main looper, so the tick loop reads the VideoView on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    var vastModel: VastModel? = null
    var trackingMap: Map<String, List<String>>? = null
    var observer: AdStatusCallback? = null
    private var eventListener: VastEventListener? = null

    /** Where playback starts or goes on from, in milliseconds. */
    var playbackPosition: Int = 0
    /**
     * Another name for playbackPosition; reads and writes go straight through.
     */
    var resumePosition: Int
        get() = playbackPosition
        set(value) {
            playbackPosition = value
        }

    /** Playback has not begun: the next start goes from the beginning. */
    var restartPending = false

    private var mediaPlayer: MediaPlayer? = null
    private var muted = false
    private val trackedQuartiles = mutableSetOf<String>()

    /** The local copy of the video, else its URL. */
    val videoUrl: String? get() = vastModel?.mediaFile?.let { it.localPath ?: it.url }

    /**
     * Example: duration 20000 ms and position 10000 ms give 10000 * 4 / 20000 = 2, so MIDPOINT.
     * While the duration is not yet positive, nothing is reported.
     */
    private val progressTick = object : Runnable {
        override fun run() {
            val total = videoView.duration
            if (total > 0) {
                val current = videoView.currentPosition
                observer?.onStatusChanged(PlaybackEvent.Progress(current, total))
                trackQuartile(current * 4 / total)
            }
            // The tick reschedules itself every time; only removeCallbacks in stop, onPrepared,
            // onCompleted or detach ends the loop.
            mainHandler.postDelayed(this, 250)
        }
    }

    init {
        addView(videoView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(loadingIndicator, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(bufferingText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM))
        videoView.setOnPreparedListener { player -> onPrepared(player) }
        videoView.setOnCompletionListener { onCompleted() }
        // Returning true marks the error handled, so VideoView does not go on to call the
        // completion listener and no COMPLETE is reported for a failed video.
        videoView.setOnErrorListener { _, what, extra ->
            observer?.onStatusChanged(PlaybackEvent.Failure(AdException("video error $what/$extra", code = "ERROR_PLAYING_VIDEO")))
            true
        }
        // Click tracking URLs come from vastModel, not trackingMap; a missing click-through URL is
        // passed on as null.
        videoView.setOnClickListener {
            reportEvent("CLICKTRACKING", vastModel?.clickData?.clickTracking.orEmpty())
            eventListener?.openClickUrl(vastModel?.clickData?.clickThrough)
        }
    }

    fun setEventListener(listener: VastEventListener) {
        eventListener = listener
    }

    /** Starts, or goes on, from [playbackPosition]. */
    fun startPlayback() {
        // After a restart is requested, the next start seeks to 0 however far the video had got,
        // and the flag is cleared so later starts resume.
        if (restartPending) {
            restartPending = false
            playbackPosition = 0
        }
        videoView.seekTo(playbackPosition)
        videoView.start()
    }

    /** The mute button: turns the sound off or on. */
    fun play() {
        // Before preparation mediaPlayer is null, so only the flag changes; onPrepared applies it
        // to the volume.
        muted = !muted
        mediaPlayer?.setVolume(if (muted) 0f else 1f, if (muted) 0f else 1f)
        reportEvent(if (muted) "MUTE" else "UNMUTE")
        observer?.onStatusChanged(PlaybackEvent.VolumeChanged(muted))
    }

    fun stop() {
        mainHandler.removeCallbacks(progressTick)
        videoView.stopPlayback()
    }

    fun hide() {
        stop()
        visibility = View.GONE
    }

    /**
     * By default the URLs are trackingMap's entry for the event name, or none when the map or the
     * entry is missing.
     */
    fun reportEvent(event: String, urls: List<String> = trackingMap?.get(event).orEmpty()) {
        eventListener?.trackEvent(TrackingEvent(event, urls))
    }

    /**
     * The muted flag is reapplied here because a newly prepared player starts with its own volume.
     */
    private fun onPrepared(player: MediaPlayer?) {
        mediaPlayer = player
        player?.setVolume(if (muted) 0f else 1f, if (muted) 0f else 1f)
        loadingIndicator.visibility = View.GONE
        bufferingText.visibility = View.GONE
        startPlayback()
        // add returns false if START is already in the set, so a second preparation does not
        // repeat START, IMPRESSION or playVideo.
        if (trackedQuartiles.add("START")) {
            reportEvent("START")
            reportEvent("IMPRESSION", vastModel?.impressions.orEmpty())
            eventListener?.playVideo()
        }
        // A player prepared again (its surface back after the app was in the background) keeps one tick loop.
        mainHandler.removeCallbacks(progressTick)
        mainHandler.post(progressTick)
    }

    /** The player off the screen stops its tick loop. */
    override fun onDetachedFromWindow() {
        // Without this the self-posting tick would keep running, and keep the view referenced,
        // after the player leaves the screen.
        mainHandler.removeCallbacks(progressTick)
        super.onDetachedFromWindow()
    }

    private fun trackQuartile(quartile: Int) {
        // Quartile 0, and 4 at the very end, track nothing here; the end is reported by
        // onCompleted as COMPLETE.
        val event = when (quartile) {
            1 -> "FIRSTQUARTILE"
            2 -> "MIDPOINT"
            3 -> "THIRDQUARTILE"
            else -> return
        }
        if (trackedQuartiles.add(event)) reportEvent(event)
    }

    private fun onCompleted() {
        // The loop is stopped first so no late tick reports progress after Completed.
        mainHandler.removeCallbacks(progressTick)
        reportEvent("COMPLETE")
        observer?.onStatusChanged(PlaybackEvent.Completed)
        eventListener?.handleEndAction()
    }
}
