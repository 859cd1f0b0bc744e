package io.privonor.wave.ui

/** The SDK screens' base with its info sheet, under the name that the ad and consent screens give it. */
typealias BaseActivity = io.privonor.wave.BottomSheetActivity
