package io.privonor.wave.databinding

/** The info sheet's binding (TcfBindings.kt) under the name that the ad screen imports. */
typealias BottomSheetBinding = io.privonor.wave.BottomSheetBinding
