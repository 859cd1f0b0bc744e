/*
 * Wraps the views of the consent dialogs, the partner rows, the info sheet and the licence screen
 * in ViewBinding classes, each holding its root and the child views the screens use. The factories
 * inflate or bind a layout, then look up each child by id through requireView, which throws
 * NullPointerException naming the missing resource instead of returning null. inflateInto inflates
 * without attaching and adds the view afterwards, so the factories get the layout's own root,
 * which some then cast to LinearLayout.
 */
package io.privonor.wave

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import io.privonor.wave.databinding.WaveAdViewBinding

// The view bindings of the consent screens, the info sheet and the licence screen, over their
// layouts in res/layout: the views that the code uses.

internal fun <T : View> View.requireView(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/**
 * The view is inflated with attachToRoot false and then added, so the result is the layout's root
 * and not the parent; inflate with attachToRoot true would return the parent, and the LinearLayout
 * casts below would fail. The parent still supplies layout params while inflating. With a null
 * parent, nothing is added even when attachToParent is true.
 */
internal fun LayoutInflater.inflateInto(layout: Int, parent: ViewGroup?, attachToParent: Boolean): View =
    inflate(layout, parent, false).also { if (attachToParent) parent?.addView(it) }

class DialogTcfLearnMoreBinding(private val rootView: LinearLayout, val consentIllustrations: TextView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflateInto(R.layout.dialog_tcf_learn_more, parent, attachToParent).let {
                // The layout's root must be a LinearLayout or the cast throws ClassCastException,
                // and a missing consent_illustrations view throws NullPointerException from
                // requireView.
                DialogTcfLearnMoreBinding(it as LinearLayout, it.requireView(R.id.consent_illustrations))
            }
    }
}

class DialogTcfPartnerDataCategoriesBinding(private val rootView: LinearLayout, val dataCategoryList: RecyclerView) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflateInto(R.layout.dialog_tcf_partner_data_categories, parent, attachToParent).let {
                DialogTcfPartnerDataCategoriesBinding(it as LinearLayout, it.requireView(R.id.data_category_list))
            }
    }
}

/**
 * The factory looks up six child views by id and passes them in the constructor's parameter order.
 */
class AdvertisingPreferencesBinding(
    private val rootView: LinearLayout,
    val adPrefDesc: TextView,
    val itemSwitch: SwitchCompat,
    val adPrefList: RecyclerView,
    val acceptAllButton: Button,
    val confirmChoices: Button,
    val withdrawConsent: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            inflater.inflateInto(R.layout.dialog_tcf_advertising_preferences, parent, attachToParent).let {
                AdvertisingPreferencesBinding(
                    it as LinearLayout, it.requireView(R.id.ad_pref_desc), it.requireView(R.id.item_switch),
                    it.requireView(R.id.ad_pref_list), it.requireView(R.id.accept_all_button),
                    it.requireView(R.id.confirm_choices), it.requireView(R.id.withdraw_consent),
                )
            }
    }
}

class TcfPartnerBinding(
    private val rootView: LinearLayout,
    val adPrefDesc: TextView,
    val adPrefTitle: TextView,
    val partnerHeader: TextView,
    val itemSwitch: SwitchCompat,
    val itemTitle: TextView,
    val partnerList: RecyclerView,
    val toggleContainer: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

/**
 * One partner row: a title, a consent switch and a legitimate-interest switch, an expand indicator
 * with its collapsible container, and a title and description for each purpose section.
 */
class PartnerDetailItemBinding(
    private val rootView: LinearLayout,
    val collapsibleContainer: LinearLayout,
    val consentBasedPurposesDesc: TextView,
    val consentBasedPurposesTitle: TextView,
    val consentFeaturesDesc: TextView,
    val consentFeaturesTitle: TextView,
    val consentLegitimateDesc: TextView,
    val consentLegitimateTitle: TextView,
    val consentSpecialPurposesDesc: TextView,
    val consentSpecialPurposesTitle: TextView,
    val dataCategoryTextButton: TextView,
    val expandableIndicator: ImageView,
    val itemSwitch: SwitchCompat,
    val itemTitle: TextView,
    val legitimateExplanationButton: TextView,
    val legitimateInterestContainer: LinearLayout,
    val legitimateInterestSwitch: SwitchCompat,
    val legitimateInterestTitle: TextView,
    val legitimateListDesc: TextView,
    val partnerPrivacyPolicyButton: TextView,
    val toggleContainer: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

class ItemAdditionalVendorPartnerBinding(
    private val rootView: LinearLayout,
    val expandableIndicator: ImageView,
    val itemSwitch: SwitchCompat,
    val itemTitle: TextView,
    val partnerPrivacyPolicyButton: TextView,
    val toggleContainer: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

class PartnersItemBinding(
    private val rootView: LinearLayout,
    val expandableIndicator: ImageView,
    val itemTitle: TextView,
    val toggleContainer: LinearLayout,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}

class PrefTitleBinding(private val rootView: View, val adPrefTitle: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Binds a view that already exists instead of inflating one, and since the root is typed
         * as a plain View, no cast is made.
         */
        fun bind(view: View) = PrefTitleBinding(view, view.requireView(R.id.ad_pref_title))
    }
}

/**
 * Building this binding also looks up info_bar in the root for infoBar, so a sheet layout without
 * that id throws NullPointerException, even though bind passes only four views.
 */
class BottomSheetBinding(
    private val rootView: View,
    val buttonAbout: Button,
    val buttonSystemInfo: Button,
    val closeSheet: Button,
    val spacer: FrameLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /** The sheet's own info button, which closes it on the ad screen. */
    internal val infoBar = WaveAdViewBinding.InfoBarBinding(rootView.requireView(R.id.info_bar))

    companion object {
        fun bind(view: View) = BottomSheetBinding(
            view, view.requireView(R.id.button_about), view.requireView(R.id.button_system_info),
            view.requireView(R.id.close_sheet), view.requireView(R.id.spacer),
        )

        // The sheet is inflated with a null parent, so the layout_ attributes on its root are not
        // applied until it is given a parent.
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.privonor_bottom_sheet, null, false))
    }
}

/**
 * Holds the licence screen's root FrameLayout and the WebView inside it.
 */
class ActivityLicenseBinding(private val rootView: FrameLayout, val licenseWebview: WebView) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView
}
