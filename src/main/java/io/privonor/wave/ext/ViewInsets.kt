package io.privonor.wave.ext

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** The insets a screen keeps its content out of: the system bars and the display cutout. */
object ViewInsets {
    val types: Int = WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout()
}

/** Pads this view by the window's [insets], added to the padding it has. */
fun View.applyInsets(insets: ViewInsets) {
    val start = intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val bars = windowInsets.getInsets(insets.types)
        view.setPadding(start[0] + bars.left, start[1] + bars.top, start[2] + bars.right, start[3] + bars.bottom)
        windowInsets
    }
}
