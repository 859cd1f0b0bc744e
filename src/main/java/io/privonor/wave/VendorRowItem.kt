/*
 * Shows one vendor partner row in a consent list: a title, a consent switch, and a privacy policy
 * button that the title or the arrow expands and collapses. bind takes the holder's binding, fills
 * in the text, sets up listeners and the switch through the shared ConsentSwitchController, and
 * sets the checked state only after that. Turning the switch writes the new state to the row's
 * consent and to the matching vendor in the view model's TCF config. inflateBinding builds the
 * binding by hand from view ids. The binding is held only between bind and unbind.
 */
package io.privonor.wave

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBinding

internal class VendorRowItem(
    private val viewModel: TcfViewModel,
    private val additionalVendorPartner: VendorItem,
    private val enableAll: ConsentSwitchController,
) : ViewBindingItem() {
    override fun getViewType(): Int =
        R.layout.item_additional_vendor_partner

    /**
     * Set in bind and cleared in unbind, so the item stops referring to views once the holder is
     * recycled.
     */
    private var binding: ItemAdditionalVendorPartnerBinding? = null

    override fun bind(
        viewHolder: ItemAdapter.ItemViewHolder,
        position: Int,
        payloads: List<Any>,
    ) {
        // If the holder carries some other binding type, nothing is filled in and the stored
        // binding becomes null.
        val itemBinding = viewHolder.binding as? ItemAdditionalVendorPartnerBinding
        binding = itemBinding
        itemBinding?.let {
            itemBinding.itemTitle.text = additionalVendorPartner.consent.name
            itemBinding.partnerPrivacyPolicyButton.text =
                viewModel.getString(R.string.consent_view_partner_pp_button)
            // Set after its listener, so a recycled row's previous partner never hears it.
            itemBinding.bindItem()
            itemBinding.itemSwitch.isChecked = additionalVendorPartner.consent.enabled
        }
    }

    override fun unbind(holder: ItemAdapter.ItemViewHolder) {
        binding = null
        super.unbind(holder)
    }

    /**
     * Two rows count as the same item when their consent objects are equal, whatever their keys
     * are.
     */
    override fun isSameItem(item: ViewBindingItem): Boolean = (item as? VendorRowItem)?.additionalVendorPartner?.consent == additionalVendorPartner.consent

    /**
     * id is updated before every lookup, so when one fails, id still holds that view's id. For
     * example, if item_title is missing, the exception names item_title rather than an earlier
     * view. The root view must be a LinearLayout.
     */
    override fun inflateBinding(view: View): ViewBinding {
        var id = R.id.expandable_indicator
        val expandableIndicator = view.findViewById<ImageView>(id)
        if (expandableIndicator != null) {
            id = R.id.item_switch
            val itemSwitch = view.findViewById<SwitchCompat>(id)
            if (itemSwitch != null) {
                id = R.id.item_title
                val itemTitle = view.findViewById<TextView>(id)
                if (itemTitle != null) {
                    id = R.id.partner_privacy_policy_button
                    val partnerPrivacyPolicyButton = view.findViewById<TextView>(id)
                    if (partnerPrivacyPolicyButton != null) {
                        id = R.id.toggle_container
                        val toggleContainer = view.findViewById<LinearLayout>(id)
                        if (toggleContainer != null) {
                            return ItemAdditionalVendorPartnerBinding(
                                view as LinearLayout,
                                expandableIndicator,
                                itemSwitch,
                                itemTitle,
                                partnerPrivacyPolicyButton,
                                toggleContainer,
                            )
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    private fun ItemAdditionalVendorPartnerBinding.bindItem() {
        itemTitle.setOnClickListener {
            togglePrivacyPolicy()
        }

        expandableIndicator.setOnClickListener {
            togglePrivacyPolicy()
        }

        partnerPrivacyPolicyButton.setOnClickListener {
            viewModel.showTextUrl(additionalVendorPartner.consent.policyUrl)
        }

        // The switch is registered under "av-" plus the vendor key. The callback receives the new
        // checked state.
        enableAll.bindSwitch("av-${additionalVendorPartner.key}", itemSwitch) { enabled ->
            val consent = additionalVendorPartner.consent
            consent.enabled = enabled

            // Vendors are looked up by their id as map key, or else by scanning for a matching id.
            if (consent.idKeyed) {
                // When the consent is id-keyed, the vendor is found by the id's string form. If
                // the config, the vendor map or that entry is absent, nothing is updated.
                viewModel.tcData?.tcfConfig?.vendors?.get(
                    consent.id.toString(),
                )?.let {
                    it.enabled = enabled
                }
            } else {
                // Otherwise the first vendor whose id matches is updated. With no match, the
                // change stays only on the row's own consent.
                viewModel.tcData?.tcfConfig?.vendors?.values?.find {
                    it.id == consent.id
                }?.let {
                    it.enabled = enabled
                }
            }
        }
    }

    private fun ItemAdditionalVendorPartnerBinding.togglePrivacyPolicy() {
        // Visibility is read once before any change. Because the first branch hides the button,
        // testing isVisible again in the second check would reopen it at once.
        val wasVisible = partnerPrivacyPolicyButton.isVisible
        if (wasVisible) {
            partnerPrivacyPolicyButton.hideViewGone()
            expandableIndicator.setImageResource(R.drawable.privonor_arrow_right)
        }

        if (!wasVisible) {
            partnerPrivacyPolicyButton.showView()
            expandableIndicator.setImageResource(R.drawable.privonor_arrow_down)
        }
    }
}
