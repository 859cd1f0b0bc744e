package io.privonor.wave.ui.adview

/** The full-screen ad screen that the first-party adapter starts: the dsp screen. */
typealias WaveAdViewActivity = io.privonor.wave.dsp.domain.fullscreen.show.ui.WaveAdViewActivity
