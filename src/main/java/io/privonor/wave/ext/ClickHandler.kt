package io.privonor.wave.ext

import android.view.View

/** Makes [handler] hear the view's clicks. */
internal fun View.setClickHandler(handler: (View) -> Unit) = setOnClickListener(handler)

/** Takes a click and does nothing with it, so it goes no further (e.g. to the ad below). */
internal object ClickHandler : (View) -> Unit {
    override fun invoke(view: View) = Unit
}
