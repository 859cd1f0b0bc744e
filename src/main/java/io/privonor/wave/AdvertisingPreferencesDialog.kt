/*
 * Shows a consent-preferences dialog that lists purposes, features and partners taken from the
 * hosting activity's shared view model. Its buttons save the TC string and close the activity.
 * onCreateView wires the master switch and onViewCreated sets up the list, observers and buttons.
 * The list is filled right away if tcData is already loaded, or later by the allPurposesEnabled
 * observer. That observer is added by hand to the observable's observers under its lock and
 * removed in onDestroyView.
 */
package io.privonor.wave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import io.privonor.wave.ui.tcf.PrivonorTCFActivity
import java.util.concurrent.atomic.AtomicBoolean

internal class AdvertisingPreferencesDialog : DialogFragment() {
    private lateinit var binding: AdvertisingPreferencesBinding
    private val viewModel by lazy {
        // The view model is shared with the hosting activity, which must be an PrivonorTCFActivity or
        // this cast throws.
        val activity = requireActivity() as PrivonorTCFActivity
        ViewModelProvider(activity, SdkViewModelFactory(activity)).get(TcfViewModel::class.java)
    }

    /**
     * The adapter is a fragment field created on first access, so the same adapter instance is
     * reused if the view is destroyed and recreated within this fragment.
     */
    private val adapterLazy = lazy(AdapterInitializer())

    /**
     * Set to true once a list fill is scheduled, so the observer does not schedule another one;
     * nothing in this class sets it back to false.
     */
    private val handled = AtomicBoolean(false)

    /** Observer registered on allPurposesEnabled for the current view, removed with the view. */
    private var purposesObserver: Observer<Boolean>? = null

    override fun getTheme(): Int = R.style.Theme_PrivonorWave_DialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = AdvertisingPreferencesBinding.inflate(inflater, container, false)

        // New controllers are created on every view creation, replacing any earlier ones stored on
        // the shared view model.
        viewModel.enableAllPartners = ConsentSwitchController()
        viewModel.enableAll = ConsentSwitchController()
        // Toggling the master switch sets enabled on every vendor, vendor consent and consent
        // entry; a null at any step of the tcData chain skips that collection without error.
        viewModel.enableAll.bind(binding.itemSwitch) { isChecked ->
            viewModel.tcData?.tcfConfig?.gvlModel?.vendors?.forEach { it.value.enabled = isChecked }
            viewModel.tcData?.tcfConfig?.vendorConsents?.forEach { it.value.enabled = isChecked }
            viewModel.tcData?.tcfConfig?.consentEntries?.forEach { it.value.enabled = isChecked }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager must be a LinearLayoutManager or the cast throws; the divider
        // orientation is taken from it.
        binding.adPrefList.apply {
            adapter = adapterLazy.value
            with(context) {
                addItemDecoration(
                    DividerItemDecoration(
                        context,
                        (layoutManager as LinearLayoutManager).orientation,
                    ),
                )
            }
        }
        observeViewModel()
        bindButtons()
        // If data is already present, the list is filled now; otherwise the observer fills it once
        // tcData is set.
        if (!viewModel.tcData.isNull()) {
            scheduleItemsUpdate()
        }

        // Once the view model reports initialized, the dialog becomes non-cancelable, so back or
        // outside taps cannot dismiss it.
        dialog?.setCancelable(!viewModel.initialized.get())
    }

    override fun onDestroyView() {
        // The observer was added to the observers collection directly rather than through
        // viewLifecycleOwner, so it must be removed here, or it could fire after the binding's
        // view is gone.
        purposesObserver?.let { observer ->
            val allPurposesEnabled = viewModel.allPurposesEnabled
            synchronized(allPurposesEnabled.lock) {
                allPurposesEnabled.observers.remove(observer)
            }
        }
        purposesObserver = null
        super.onDestroyView()
    }

    private fun scheduleItemsUpdate() {
        // Marked before posting, so an observer callback arriving meanwhile will not schedule a
        // duplicate fill.
        handled.set(true)
        // The adapter and the switch are updated inside runOnUiThread, which runs at once when
        // already on the UI thread.
        requireActivity().runOnUiThread {
            adapterLazy.value.submitList(
                buildList {
                    // Sections are added in order: purposes with a header, special purposes with
                    // no header of their own (so they follow purposes), features, special
                    // features, then the partners title and row. A null from buildItems drops that
                    // section and its header, and a null gvlModel leaves the list empty.
                    viewModel
                        .tcData
                        ?.tcfConfig
                        ?.gvlModel
                        ?.let {
                            viewModel.buildItems(it.purposes, TcfSection.PURPOSES)
                                ?.let {
                                    add(TitleItem(viewModel.getString(R.string.consent_purposes_section_header)))
                                    addAll(it)
                                }
                            viewModel.buildItems(it.specialPurposes, TcfSection.SPECIAL_PURPOSES)
                                ?.let { addAll(it) }
                            viewModel.buildItems(it.features, TcfSection.FEATURES)
                                ?.let {
                                    add(TitleItem(viewModel.getString(R.string.consent_features_section_header)))
                                    addAll(it)
                                }
                            viewModel.buildItems(it.specialFeatures, TcfSection.SPECIAL_FEATURES)
                                ?.let {
                                    add(TitleItem(viewModel.getString(R.string.consent_special_features_section_header)))
                                    addAll(it)
                                }
                            add(TitleItem(viewModel.getString(R.string.consent_partners_title)))
                            add(PartnersItem(viewModel))
                        }
                },
            )
            binding.itemSwitch.isChecked = viewModel.isAllEnabled()
        }
    }

    private fun bindButtons() {
        // Accept-all enables everything first, then saves the TC string and finishes the activity.
        binding.acceptAllButton.setOnClickListener {
            viewModel.setAllEnabled(true)
            viewModel.tcfRepository.saveTcString(viewModel.tcData, 2)
            requireActivity().finishAfterTransition()
        }
        binding.confirmChoices.setOnClickListener {
            // Confirm saves the current per-item choices unchanged.
            viewModel.tcfRepository.saveTcString(viewModel.tcData, 2)
            requireActivity().finishAfterTransition()
        }
        binding.adPrefDesc.text = viewModel.getString(R.string.consent_ad_preferences_general_info)

        // Withdraw is shown only when a consent string already exists; withdrawing disables
        // everything and then saves.
        if (!viewModel.hasConsentString()) {
            binding.withdrawConsent.hideViewGone()
        } else {
            binding.withdrawConsent.setOnClickListener {
                viewModel.setAllEnabled(false)
                viewModel.tcfRepository.saveTcString(viewModel.tcData, 2)
                requireActivity().finishAfterTransition()
            }
        }
    }

    private fun observeViewModel() {
        val allPurposesEnabled = viewModel.allPurposesEnabled
        val observer = Observer<Boolean> {
            SdkLogger.logMessage("TCFAdvertisingPreferencesDialog#observeViewModel: ready? $it handled? ${handled.get()}")
            if (!handled.get() && !viewModel.tcData.isNull()) {
                scheduleItemsUpdate()
            }
        }
        // Register the observer only once, guarded by the observable's lock
        synchronized(allPurposesEnabled.lock) {
            if (!allPurposesEnabled.observers.contains(observer)) {
                allPurposesEnabled.observers.add(observer)
            }
        }
        purposesObserver = observer
        // These three observers are tied to viewLifecycleOwner, so they stop with the view. The
        // error and vendors values are force-unwrapped, so a null emission throws.
        viewModel.link
            .observe(viewLifecycleOwner) {
                TcfPartnerDialogFragment()
                    .show(getChildFragmentManager(), "TCFPartnerDialog")
            }
        viewModel.error
            .observe(viewLifecycleOwner) {
                LearnMoreDialog(it!!)
                    .show(getChildFragmentManager(), "TCFLearnMoreDialog")
            }
        viewModel.vendors
            .observe(viewLifecycleOwner) {
                TcfPartnerDataCategoriesDialog(it!!)
                    .show(getChildFragmentManager(), "TCFPartnerDataCategoriesDialog")
            }
    }
}
