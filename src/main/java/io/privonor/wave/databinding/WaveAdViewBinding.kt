/*
 * Inflates the ad screen layout and finds each of its views once, when the binding is built, so
 * callers reach them as plain fields. Several views also have a second name, a getter that returns
 * the same object, so either name can be used interchangeably. The info bar gets a nested binding
 * that searches only inside the bar. The constructor is private, so inflate is the only way to get
 * one.
 */
package io.privonor.wave.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import io.privonor.wave.R
import io.privonor.wave.ui.adview.vast.VastPlayer
import io.privonor.wave.ui.adview.widget.CountDownView

/** The views of the ad screen (layout wave_ad_view), under the names their users give them. */
internal class WaveAdViewBinding private constructor(val root: FrameLayout) {
    val rootView: View get() = root
    /**
     * The !! makes a missing id fail with a NullPointerException while the binding is built, not
     * on first use of the field.
     */
    val adContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.ad_container)!!
    val companionContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.companion_container)!!
    val webContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.web_container)!!
    val videoPlayer: VastPlayer = root.findViewById<VastPlayer>(R.id.video_player)!!
    /**
     * Same instance as videoPlayer, not a second player.
     */
    val vastPlayer: VastPlayer get() = videoPlayer
    val videoFrame: ImageView = root.findViewById<ImageView>(R.id.video_frame)!!
    val adImageHolder: ImageView = root.findViewById<ImageView>(R.id.ad_image_holder)!!
    val installPrompt: WebView = root.findViewById<WebView>(R.id.install_prompt)!!
    val videoInstallButtonContainer: FrameLayout = root.findViewById<FrameLayout>(R.id.video_install_button_container)!!
    val progressBar: ProgressBar = root.findViewById<ProgressBar>(R.id.progress_bar)!!
    val progress: ProgressBar get() = progressBar
    val mute: ImageView = root.findViewById<ImageView>(R.id.mute)!!
    val muteButton: ImageView get() = mute
    val countdownClose: CountDownView = root.findViewById<CountDownView>(R.id.countdown_close)!!
    val close: ImageView = root.findViewById<ImageView>(R.id.close)!!
    val closeButton: ImageView get() = close
    val skipVideo: ImageView = root.findViewById<ImageView>(R.id.skip_video)!!
    /**
     * The info button is found under the info bar's frame, not under the whole screen.
     */
    val infoBar = InfoBarBinding(root.findViewById<FrameLayout>(R.id.info_bar)!!)

    /** The info bar: its [info] button. */
    class InfoBarBinding(val root: FrameLayout) {
        val info: ImageView = root.findViewById<ImageView>(R.id.info)!!
    }

    companion object {
        /**
         * No parent and attachToRoot false leave the view detached, for the caller to set as
         * content; the layout's root must be a FrameLayout for the cast.
         */
        fun inflate(inflater: LayoutInflater): WaveAdViewBinding =
            WaveAdViewBinding(inflater.inflate(R.layout.wave_ad_view, null, false) as FrameLayout)
    }
}
