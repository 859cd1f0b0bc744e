package io.privonor.wave.tcf.ui

import android.text.SpannableString
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import io.privonor.wave.AdvertisingPreferencesDialog
import io.privonor.wave.SdkViewModelFactory
import io.privonor.wave.TcfViewModel
import io.privonor.wave.databinding.ActivityTcfBinding
import io.privonor.wave.openUrl

// The lazy parts of TCFActivity: its view, its view model (shared with the layer-2 dialogs), the
// layer it opens on, the layer-2 dialog, and what it does with the view model's text and links.

internal class BindingInitializer(private val activity: TCFActivity) : () -> ActivityTcfBinding {
    override fun invoke() = ActivityTcfBinding.inflate(activity.layoutInflater)
}

internal class ViewModelInitializer(private val activity: TCFActivity) : () -> TcfViewModel {
    override fun invoke() = ViewModelProvider(activity, SdkViewModelFactory(activity))[TcfViewModel::class.java]
}

/** The layer ConsentManager asked for (intent extra "cmp.layer"); 0 when absent. */
internal class LayoutModeInitializer(private val activity: TCFActivity) : () -> Int {
    override fun invoke() = activity.intent.getIntExtra("cmp.layer", 0)
}

internal class Layer2DialogInitializer(private val activity: TCFActivity) : () -> DialogFragment {
    override fun invoke(): DialogFragment = AdvertisingPreferencesDialog()
}

/** Shows the consent text, with its links, on layer 1. */
internal class StateObserver(private val activity: TCFActivity) : (SpannableString) -> Unit {
    override fun invoke(text: SpannableString) {
        activity.binding.descriptionText.text = text
    }
}

/** Opens a link of the consent screens. */
internal class DataObserver(private val activity: TCFActivity) : (String) -> Unit {
    override fun invoke(url: String) {
        activity.openUrl(url)
    }
}
