/*
 * Dialog fragment that shows a trimmed illustrations text in an inflated binding's text view. The
 * secondary constructor stores the text in the arguments bundle, and the illustrations property
 * reads it back on demand. The binding is only assigned in onCreateView, so reading it earlier
 * throws.
 */
package io.privonor.wave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/** The text is kept in the arguments, so the fragment manager can make the dialog again after a restore. */
class LearnMoreDialog() : DialogFragment() {

    constructor(illustrations: String) : this() {
        arguments = bundleOf("illustrations" to illustrations)
    }

    /**
     * Throws when arguments are missing or lack the key, for example when the no-argument
     * constructor is used directly.
     */
    val illustrations: String get() = requireArguments().getString("illustrations")!!

    lateinit var binding: DialogTcfLearnMoreBinding

    override fun getTheme() = R.style.Theme_PrivonorWave_DialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DialogTcfLearnMoreBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PrivonorLogger.debug("LearnMoreDialog#onViewCreated: new view")
        binding.consentIllustrations.text = illustrations.trim()


    }
}
