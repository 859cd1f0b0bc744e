package io.privonor.wave.ui.tcf

/** The consent screen that ConsentManager opens is TCFActivity (in the manifest under that name). */
internal typealias PrivonorTCFActivity = io.privonor.wave.tcf.ui.TCFActivity
