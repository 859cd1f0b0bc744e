/*
 * Binds the consent screen's layer-1 layout and its row layouts to typed view fields, each looked
 * up by id with requireView when the binding is built. ActivityTcfBinding inflates its own layout
 * with no parent and casts the root to LinearLayout. The two row bindings instead take a row view
 * that is already inflated and search only beneath it, so one row's binding never reaches views of
 * another row.
 */
package io.privonor.wave.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import io.privonor.wave.R
import io.privonor.wave.inflateInto
import io.privonor.wave.requireView

// The view bindings of the consent screen's layer 1 and of its rows, over their layouts in
// res/layout.

class ItemDataCategoryBinding(private val rootView: View, val dataCategoryTitle: TextView, val dataCategoryDescription: TextView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * Only this bind is static for Java callers; the other two factories are reached through
         * Companion from Java.
         */
        @JvmStatic
        fun bind(view: View) = ItemDataCategoryBinding(
            view, view.requireView(R.id.data_category_title), view.requireView(R.id.data_category_description),
        )
    }
}

class ActivityTcfBinding(
    private val rootView: LinearLayout,
    val titleText: TextView,
    val descriptionText: TextView,
    val acceptButton: Button,
    val moreInfoButton: Button,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * With no parent and attachToRoot false, the root's layout params are not resolved against
         * any container. The layout's root must be a LinearLayout, or the cast throws.
         */
        fun inflate(inflater: LayoutInflater) = inflater.inflateInto(R.layout.activity_tcf, null, false).let {
            ActivityTcfBinding(
                it as LinearLayout, it.requireView(R.id.title_text), it.requireView(R.id.description_text),
                it.requireView(R.id.accept_button), it.requireView(R.id.more_info_button),
            )
        }
    }
}

class ItemExpandableToggleBinding(
    private val rootView: View,
    val toggleContainer: LinearLayout,
    val expandableIndicator: ImageView,
    val itemTitle: TextView,
    val itemSwitch: SwitchCompat,
    val collapsibleContainer: LinearLayout,
    val itemDescription: TextView,
    val learnMoreButton: TextView,
    val legitimateInterestContainer: LinearLayout,
    val legitimateInterestSwitch: SwitchCompat,
    val itemVendors: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        /**
         * The view passed in becomes the root whatever its type, and all ten children are found
         * under it, so it must be the row's top view and not a child.
         */
        fun bind(view: View) = ItemExpandableToggleBinding(
            view, view.requireView(R.id.toggle_container), view.requireView(R.id.expandable_indicator),
            view.requireView(R.id.item_title), view.requireView(R.id.item_switch),
            view.requireView(R.id.collapsible_container), view.requireView(R.id.item_description),
            view.requireView(R.id.learn_more_button), view.requireView(R.id.legitimate_interest_container),
            view.requireView(R.id.legitimate_interest_switch), view.requireView(R.id.item_vendors),
        )
    }
}
