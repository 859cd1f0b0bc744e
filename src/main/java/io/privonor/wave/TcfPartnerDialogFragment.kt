/*
 * Shows the TCF partner consent dialog. onCreateView inflates the layout and checks each required
 * view before building a TcfPartnerBinding. onViewCreated fills the partner list from the view
 * model shared with PrivonorTCFActivity. The list holds global vendor list rows sorted by name,
 * then a title row, then consent rows sorted by label. The consent rows are built from the vendor
 * consents merged with consent entries that have no override. The master switch starts from
 * areAllPurposesEnabled before its controllers are bound.
 */
package io.privonor.wave

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.privonor.wave.ui.tcf.PrivonorTCFActivity

/**
 * Both controllers of the shared view model are bound to the same itemSwitch in onViewCreated,
 * enableAllPartners first and then enableAll. The fragment reads them there, so the fragment
 * manager can make it again after a restore.
 */
internal class TcfPartnerDialogFragment : DialogFragment() {

    /**
     * Assigned only in onCreateView once every required view is found; reading it before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var binding: TcfPartnerBinding
    /**
     * Scoped to the host activity, so this dialog shares its ViewModel with PrivonorTCFActivity. The
     * cast throws if any other activity hosts the dialog, and the first access must come after
     * attach.
     */
    val viewModel: TcfViewModel by lazy {
        val activity = requireActivity() as PrivonorTCFActivity
        val factory = SdkViewModelFactory(activity)
        // The factory is used only when the activity's ViewModelStore has no TcfViewModel yet;
        // later lookups return the stored instance.
        ViewModelProvider(activity, factory)[TcfViewModel::class.java]
    }
    /**
     * Built on first use in onViewCreated, so each fragment instance keeps one adapter for the
     * list.
     */
    private val partnerAdapter by lazy { ItemAdapter() }

    override fun getTheme() = R.style.Theme_PrivonorWave_DialogTheme

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without attaching to the container; the root is returned to the fragment, which
        // places it.
        val view = inflater.inflate(R.layout.dialog_tcf_partner, container, false)
        // Each required view is looked up in turn; the id of the first missing one is reported
        var id = R.id.ad_pref_desc
        val adPrefDesc = view.findViewById<TextView>(id)
        if (adPrefDesc != null) {
            id = R.id.ad_pref_title
            val adPrefTitle = view.findViewById<TextView>(id)
            if (adPrefTitle != null) {
                id = R.id.iab_tcf_partner_header
                val partnerHeader = view.findViewById<TextView>(id)
                if (partnerHeader != null) {
                    id = R.id.item_switch
                    val itemSwitch = view.findViewById<SwitchCompat>(id)
                    if (itemSwitch != null) {
                        id = R.id.item_title
                        val itemTitle = view.findViewById<TextView>(id)
                        if (itemTitle != null) {
                            id = R.id.partner_list
                            val partnerList = view.findViewById<RecyclerView>(id)
                            if (partnerList != null) {
                                id = R.id.toggle_container
                                val toggleContainer = view.findViewById<LinearLayout>(id)
                                if (toggleContainer != null) {
                                    // The root view is cast to LinearLayout, so the layout's top
                                    // element must be one or this line throws.
                                    binding = TcfPartnerBinding(
                                        view as LinearLayout,
                                        adPrefDesc,
                                        adPrefTitle,
                                        partnerHeader,
                                        itemSwitch,
                                        itemTitle,
                                        partnerList,
                                        toggleContainer
                                    )
                                    return binding.root
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the lookup that failed. For example, if item_title is absent,
        // ad_pref_desc through item_switch were found and the message names item_title.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast in the divider setup throws if the list has no LinearLayoutManager by this
        // point.
        binding.partnerList.apply {
            adapter = partnerAdapter
            addItemDecoration(
                DividerItemDecoration(
                    context,
                    (layoutManager as LinearLayoutManager).orientation
                )
            )
        }

        binding.adPrefDesc.text = viewModel.getString(R.string.consent_partners_description)
        // The switch gets its first state here, before the two controllers are bound to it at the
        // end of this method.
        binding.itemSwitch.isChecked = viewModel.areAllPurposesEnabled()

        partnerAdapter.submitList(buildList {
            // A missing tcData, config, GVL or vendor map adds no partner rows, but the title row
            // and the consent rows below are still added.
            viewModel.tcData?.tcfConfig?.gvl?.vendors?.toList()
                ?.sortedBy { it.second.name }
                ?.forEach {
                    add(
                        VendorPartnerDetailItem(
                            viewModel,
                            PartnerItem(it.first, it.second, viewModel.tcData?.tcfConfig?.gvl),
                            enableAll = viewModel.enableAllPartners
                        )
                    )
                }
            // Copied into a new mutable map so the putAll below leaves the view model's map
            // unchanged; with no vendor consents it starts empty.
            val combinedConsentData: MutableMap<String, VendorConsent> =
                viewModel.tcData?.tcfConfig?.vendorConsents?.toMutableMap() ?: LinkedHashMap()

            // Consent entries without an overrideValue are added and replace any vendor consent
            // with the same key. They are marked enabledByPrivonor. Entries that have an override are
            // left out.
            combinedConsentData.putAll(
                viewModel.tcData?.tcfConfig?.consentEntries?.filterValues {
                    it.overrideValue == null
                }?.map {
                    it.key to VendorConsent(
                        it.value.id,
                        it.value.label,
                        it.value.description,
                        it.value.enabled,
                        enabledByPrivonor = true
                    )
                }?.toMap() ?: emptyMap()
            )
            // The title row always sits between the vendor rows and the consent rows, even when
            // either group is empty.
            val otherSdkPartnerHeader = viewModel.getString(R.string.consent_other_partners_section_header)
            add(TitleItem(otherSdkPartnerHeader))
            // Each row uses its map key. For example, an entry key equal to a vendor consent key
            // shows once, with the entry's values and enabledByPrivonor set.
            combinedConsentData.toList()
                .sortedBy { it.second.label }
                .forEach {
                    add(
                        VendorRowItem(
                            viewModel,
                            VendorItem(it.first, it.second, viewModel.tcData?.tcfConfig?.gvl),
                            enableAll = viewModel.enableAllPartners
                        )
                    )
                }
        }
        )

        viewModel.enableAllPartners.bindSwitch(binding.itemSwitch, ConsentChangeHandler)
        viewModel.enableAll.bindConsentSwitch("master", binding.itemSwitch) {}
    }
}
