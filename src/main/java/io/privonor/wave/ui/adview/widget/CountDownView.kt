/*
 * Overlays a horizontal progress bar and a centred label. start runs a CountDownTimer that every
 * 250 ms fills the bar by the elapsed milliseconds and shows the whole seconds left, rounded up. A
 * new start cancels the running timer first, so only one countdown drives the views.
 */
package io.privonor.wave.ui.adview.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** The countdown that the ad screen shows until its close or skip control is offered. */
class CountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var progressBar: ProgressBar? = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    var countdownText: TextView? = TextView(context).apply { gravity = Gravity.CENTER }
    private var timer: CountDownTimer? = null

    init {
        addView(progressBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(countdownText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows the seconds left of [millis]. */
    fun start(millis: Long) {
        timer?.cancel()
        visibility = View.VISIBLE
        // The bar counts in milliseconds, e.g. max 5000 for a five-second countdown.
        progressBar?.max = millis.toInt()
        timer = object : CountDownTimer(millis, 250) {
            override fun onTick(left: Long) {
                progressBar?.progress = (millis - left).toInt()
                // Rounds up: 1200 ms left shows 2, 1000 shows 1, 1 shows 1, so 0 is never shown.
                countdownText?.text = ((left + 999) / 1000).toString()
            }

            override fun onFinish() {
                // The label is cleared, but the view stays visible and the bar keeps its last
                // tick's fill.
                countdownText?.text = ""
            }
        }.start()
    }
}
