/*
 * Shows one partner as a collapsible list row and turns taps on that row into changes to the
 * partner's consent flags and requests to the view model. bind looks up the partner's purpose,
 * special purpose and feature ids in the partner's gvl maps and fills each section as a bulleted
 * list. It hides the legitimate-interest block when none of those ids resolve. It then calls
 * bindListeners, which writes switch changes back to the partner and sends link and data-category
 * taps to the view model. inflateBinding builds the typed binding from view ids, and the binding
 * field holds it only between bind and unbind.
 */
package io.privonor.wave

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding

/**
 * UI representation for one partner (vendor).
 */
class VendorPartnerDetailItem(
    val viewModel: TcfViewModel,
    val partner: PartnerItem,
    val enableAll: ConsentSwitchController
) : ViewBindingItem() {

    /**
     * Set by bind and cleared by unbind, so it is null whenever no row is attached.
     */
    var binding: PartnerDetailItemBinding? = null

    @LayoutRes
    override fun getViewType(): Int {
        return R.layout.item_partner_detail
    }

    /**
     * Every handler captures this item's partner. bind calls this method again on each bind, after
     * it has reset the legitimate-interest switch. The main switch goes to the shared controller
     * under the key "p-" plus the partner id, with a callback that sets partner.partner.enabled.
     */
    fun bindListeners(b: PartnerDetailItemBinding) {

        // expand / collapse the partner details
        b.itemTitle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The title and the arrow both toggle the same section, so either one can be
                // tapped.
                updateCollapseState(b)
            }
        })
        b.expandableIndicator.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                updateCollapseState(b)
            }
        })

        b.legitimateInterestSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            partner.partner.legitimateInterestEnabled = isChecked
            PrivonorLogger.logMessage(
                "TCFViewModel#onPartnerSwitchChangeFor: "
                        + partner.id
                        + " : "
                        + isChecked
            )
            // Writes the same flag into the vendor entry of the view model's gvl, keyed by the
            // partner id, so both copies agree. If any link in that chain is null, only the
            // partner's own flag changes.
            viewModel.tcData?.tcfConfig?.gvl?.vendors?.get(partner.id)?.legitimateInterestEnabled = isChecked
        }

        // view partner legitimate explanation
        b.legitimateExplanationButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                // Picks the policy link whose id equals the current tcf language, or else the
                // first link. If that link has no explanation url, the tap does nothing.
                PrivonorLogger.logMessage("VendorPartnerDetailItem#registerListener: legitimateExplanationButton")
                (partner.partner.policyLinks.find{ url -> url.id == viewModel.tcData?.tcf?.language} ?: partner.partner.policyLinks.get(0)).explanationUrl?.let{ url ->
                    viewModel.showTextUrl(url)
                }
            }
        })

        // view partner privacy policy
        b.partnerPrivacyPolicyButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                PrivonorLogger.logMessage("VendorPartnerDetailItem#registerListener: partnerPrivacyPolicy")
                // Uses the same language match as the explanation button, but passes the link's
                // url without a null check.
                viewModel.showTextUrl(
                    (partner.partner.policyLinks.find{ url -> url.id == viewModel.tcData?.tcf?.language} ?: partner.partner.policyLinks.get(0)).url
                )
            }
        })

        // view partner data categories
        b.dataCategoryTextButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {

                PrivonorLogger.logMessage("VendorPartnerDetailItem#registerListener: dataCategory")

                // Keeps only the gvl data categories whose value id appears in the partner's
                // dataCategoryIds, then posts that map to vendorsEvent. If the gvl has no category
                // map, the event gets null.
                viewModel.vendorsEvent.value = partner.gvl?.dataCategories?.filterKeys { key ->
                    partner.partner.dataCategoryIds?.find{id -> id == partner.gvl?.dataCategories?.get(key)?.id} != null
                }

            }
        })


        // Partner switch
        enableAll.bindSwitch(
            "p-" + partner.id,
            b.itemSwitch,
            { value: Boolean ->
                partner.partner.enabled = value
            }
        )
    }

    /**
     * Returns null only when purposeIds is null. Ids missing from allPurposes are dropped. For
     * example, ids [1, 3] with only "1" named "Store" and retention {"1": 30} give "\n • Store. "
     * plus the retention text formatted with 30, then "\n\n".
     */
    fun buildPurposesText(
        purposeIds: List<Int>?,
        allPurposes: Map<String, Purpose>?,
        purposeRetention: Map<String, Int>?
    ): String? {

        return purposeIds?.let { ids ->

            ids.mapNotNull { id ->

                allPurposes?.get(id.toString())?.let { purpose ->

                    val purposeName = purpose.name
                    // Data retention: purpose specific, else the partner's default
                    val retDays = purposeRetention?.get(id.toString())
                        ?: partner.partner.disclosure?.retentionDays
                        ?: 0
                    // A retention of zero, or none at the purpose or partner level, shows the name
                    // without any retention sentence.
                    if (retDays > 0) {
                        val retentionText = String.format(
                            viewModel.getString2(R.string.consent_data_retention_info),
                            retDays
                        )
                        "$purposeName. $retentionText"
                    } else {
                        purposeName
                    }
                }
            }.joinToString(prefix = "\n • ", separator = "\n • ", postfix = "\n\n")
        }
    }

    override fun bind(viewHolder: ItemAdapter.ItemViewHolder, position: Int, payloads: List<Any>) {
        // A holder whose binding is not this class's binding type leaves binding null, and the
        // whole bind is then skipped.
        binding = viewHolder.binding as? PartnerDetailItemBinding

        binding?.let{ b ->

            b.itemTitle.text = partner.partner.name

            val partnerPurposes = partner.partner.purposeIds
            val allPurposes = partner.gvl?.purposes
            val retentions = partner.partner.disclosure?.purposeRetentions
            // Titles and descriptions are cleared first so a row that has no ids for a section
            // does not keep text from an earlier bind.
            b.consentBasedPurposesTitle.text = ""
            b.consentBasedPurposesDesc.text = ""
            // Partner consent-based purposes

            buildPurposesText(
                partnerPurposes,
                allPurposes,
                retentions
            )?.let {
                // Shown in the collapsible section
                b.consentBasedPurposesTitle.text =
                    viewModel.getString2(R.string.consent_consent_based_purposes)
                b.consentBasedPurposesDesc.text = it
            }


            // Partner special purposes
            val partnerSpecialPurposes = partner.partner.specialPurposeIds
            // With no special-purpose map in the gvl, an empty map is used instead, so no
            // special-purpose id resolves to a name.
            val allSpecialPurposes = partner.gvl?.specialPurposes.orEmpty()
            val retentions2 = partner.partner.disclosure?.specialPurposeRetentions
            b.consentSpecialPurposesTitle.text = ""
            b.consentSpecialPurposesDesc.text = ""
            buildPurposesText(
                partnerSpecialPurposes,
                allSpecialPurposes,
                retentions2
            )?.let {
                // Shown in the collapsible section
                b.consentSpecialPurposesTitle.text =
                    viewModel.getString2(R.string.consent_special_purposes_section_header)
                b.consentSpecialPurposesDesc.text = it
            }


            // Partner features
            val partnerFeatures = partner.partner.featureIds
            b.consentFeaturesTitle.text = ""
            b.consentFeaturesDesc.text = ""
            // Unlike the purpose sections, features get no retention text; a null featureIds
            // leaves both feature fields empty.
            partnerFeatures?.let { features ->

                val partnerNames = features.mapNotNull { featureId ->

                    val feature = partner.gvl?.features?.get(featureId.toString())
                    feature?.name
                }

                val fullText = partnerNames.joinToString(
                    prefix = "\n • ",
                    separator = "\n • ",
                    postfix = "\n\n"
                )

                // display in collapsable state
                fullText.let {
                    b.consentFeaturesTitle.text =
                        viewModel.getString2(R.string.consent_features_section_header)
                    b.consentFeaturesDesc.text = it
                }
            }


            // Partner legitimate interest purposes
            val partnerLIPurposes = partner.partner.legitimateInterestPurposeIds
            // Null when the partner has no legitimate-interest ids or when none of them resolves
            // to a purpose name. The block below is then hidden.
            val partnerText = partnerLIPurposes?.let {

                val partnerNames = it.mapNotNull { purposeId ->

                    partner.gvl?.purposes?.get(purposeId.toString())?.name
                }

                if (partnerNames.isNotEmpty()) {
                    partnerNames.joinToString(
                        prefix = "\n • ",
                        separator = "\n • ",
                        postfix = "\n\n"
                    )
                } else {
                    null
                }
            }

            // The header, description, list, explanation button and switch container are shown or
            // hidden as one group.
            if (partnerText?.isNotEmpty() == true) {

                showView(b.legitimateInterestContainer)
                showView(b.consentLegitimateTitle)
                showView(b.legitimateListDesc)
                showView(b.legitimateExplanationButton)
                showView(b.consentLegitimateDesc)

                // A recycled row still has the previous partner's listener: it is dropped first.
                b.legitimateInterestSwitch.setOnCheckedChangeListener(null)
                // Set while no listener is attached, so restoring the stored value does not write
                // it back to the partner or the view model.
                b.legitimateInterestSwitch.isChecked = partner.partner.legitimateInterestEnabled

                // Section title
                b.consentLegitimateTitle.text =
                    viewModel.getString2(R.string.consent_legitimate_interest_section_header)

                // Section description
                b.consentLegitimateDesc.text = String.format(
                    viewModel.getString2(R.string.consent_legitimate_interest_description),
                    partner.partner.name
                )

                // Switch title
                b.legitimateInterestTitle.text =
                    viewModel.getString2(R.string.consent_legitimate_interest)

                // Explanation button
                b.legitimateExplanationButton.text =
                    viewModel.getString2(R.string.consent_partners_legitimate_interest_explanation)

                // Legitimate interest purposes list
                b.legitimateListDesc.text = partnerText

            } else {

                // Hide legitimate interest
                hideViewGone(b.legitimateInterestContainer)
                // GONE rather than invisible, so the hidden block takes no space in the row.
                hideViewGone(b.consentLegitimateTitle)
                hideViewGone(b.legitimateListDesc)
                hideViewGone(b.legitimateExplanationButton)
                hideViewGone(b.consentLegitimateDesc)
            }


            // buttons shown for every partner
            b.dataCategoryTextButton.text =
                viewModel.getString2(R.string.consent_categories_of_data_button)

            b.partnerPrivacyPolicyButton.text =
                viewModel.getString2(R.string.consent_view_partner_pp_button)

            // Listeners are attached again on every bind, so they always refer to this item's
            // partner; the switch is set after them, so the previous partner's never hears it.
            bindListeners(b)
            b.itemSwitch.isChecked = partner.partner.enabled
        }
    }

    override fun unbind(holder: ItemAdapter.ItemViewHolder) {
        binding = null
        super.unbind(holder)
    }

    override fun isSameItem(item: ViewBindingItem): Boolean {
        // Two items count as the same when their wrapped partner objects are equal by equals. An
        // item of any other class is never the same.
        return (item as? VendorPartnerDetailItem)?.let { partnerItem ->
            partner.partner == partnerItem.partner.partner
        } ?: false
    }

    fun updateCollapseState(b: PartnerDetailItemBinding) {
        // Anything other than VISIBLE, GONE or INVISIBLE, counts as collapsed, so the first tap on
        // a hidden container expands it.
        val expanded = b.collapsibleContainer.getVisibility() == View.VISIBLE

        if (expanded) {
            hideViewGone(b.collapsibleContainer)
            // updated the indicator arrow
            b.expandableIndicator.setImageResource(R.drawable.privonor_arrow_right)
        }
        // expanded was read once before the first branch, so only one of the two branches runs per
        // tap.
        if (!expanded) {
            showView(b.collapsibleContainer)
            // updated the indicator arrow
            b.expandableIndicator.setImageResource(R.drawable.privonor_arrow_down)
        }
    }

    override fun inflateBinding(view: View): ViewBinding {
        // id of the view looked up last, reported when it is missing
        var id = R.id.collapsible_container
        // Each lookup leaves the run block as soon as a view is missing, so id then names the
        // first id that failed. For example, if item_switch is absent, the lookup stops there and
        // the exception reports that name.
        run {
            val collapsibleContainer = view.findViewById<LinearLayout>(id) ?: return@run
            id = R.id.consent_based_purposes_desc
            val consentBasedPurposesDesc = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_based_purposes_title
            val consentBasedPurposesTitle = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_features_desc
            val consentFeaturesDesc = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_features_title
            val consentFeaturesTitle = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_legitimate_desc
            val consentLegitimateDesc = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_legitimate_title
            val consentLegitimateTitle = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_special_purposes_desc
            val consentSpecialPurposesDesc = view.findViewById<TextView>(id) ?: return@run
            id = R.id.consent_special_purposes_title
            val consentSpecialPurposesTitle = view.findViewById<TextView>(id) ?: return@run
            id = R.id.data_category_text_button
            val dataCategoryTextButton = view.findViewById<TextView>(id) ?: return@run
            id = R.id.expandable_indicator
            val expandableIndicator = view.findViewById<ImageView>(id) ?: return@run
            id = R.id.item_switch
            val itemSwitch = view.findViewById<SwitchCompat>(id) ?: return@run
            id = R.id.item_title
            val itemTitle = view.findViewById<TextView>(id) ?: return@run
            id = R.id.legitimate_explanation_button
            val legitimateExplanationButton = view.findViewById<TextView>(id) ?: return@run
            id = R.id.legitimate_interest_container
            val legitimateInterestContainer = view.findViewById<LinearLayout>(id) ?: return@run
            id = R.id.legitimate_interest_switch
            val legitimateInterestSwitch = view.findViewById<SwitchCompat>(id) ?: return@run
            id = R.id.legitimate_interest_title
            val legitimateInterestTitle = view.findViewById<TextView>(id) ?: return@run
            id = R.id.legitimate_list_desc
            val legitimateListDesc = view.findViewById<TextView>(id) ?: return@run
            id = R.id.partner_privacy_policy_button
            val partnerPrivacyPolicyButton = view.findViewById<TextView>(id) ?: return@run
            id = R.id.toggle_container
            val toggleContainer = view.findViewById<LinearLayout>(id) ?: return@run
            // The root view is cast to LinearLayout, so a layout with any other root type throws a
            // ClassCastException here.
            return PartnerDetailItemBinding(
                view as LinearLayout, collapsibleContainer,
                consentBasedPurposesDesc, consentBasedPurposesTitle,
                consentFeaturesDesc, consentFeaturesTitle,
                consentLegitimateDesc, consentLegitimateTitle,
                consentSpecialPurposesDesc, consentSpecialPurposesTitle,
                dataCategoryTextButton, expandableIndicator,
                itemSwitch, itemTitle, legitimateExplanationButton,
                legitimateInterestContainer, legitimateInterestSwitch,
                legitimateInterestTitle, legitimateListDesc,
                partnerPrivacyPolicyButton, toggleContainer
            )
        }
        // Reached only when some lookup returned null, because a successful pass returns the
        // binding from inside run.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
