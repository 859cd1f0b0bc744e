/*
 * A list row whose title is the partners-button text from TcfViewModel and whose toggle area sets
 * the view model's linkEvent to null when tapped.
 */
package io.privonor.wave

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

class PartnersItem(val tcfViewModel: TcfViewModel) : ViewBindingItem() {

    /**
     * Looks up expandable_indicator, item_title and toggle_container in that order and stops at
     * the first one missing. The root view must be a LinearLayout, or the cast throws.
     */
    override fun inflateBinding(view: View): ViewBinding {
        var id = R.id.expandable_indicator
        val expandableIndicator = view.findViewById<ImageView>(id)
        if (expandableIndicator != null) {
            id = R.id.item_title
            val itemTitle = view.findViewById<TextView>(id)
            if (itemTitle != null) {
                id = R.id.toggle_container
                val toggleContainer = view.findViewById<LinearLayout>(id)
                if (toggleContainer != null) {
                    return PartnersItemBinding(
                        view as LinearLayout,
                        expandableIndicator,
                        itemTitle,
                        toggleContainer
                    ).apply {
                        toggleContainer.setOnClickListener { tcfViewModel.linkEvent.value = null }
                    }
                }
            }
        }
        // id now holds the first view that could not be found
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    /**
     * Returns false for every item, so this row is never treated as the same as another row.
     */
    override fun isSameItem(item: ViewBindingItem) = false
    /**
     * The layout resource id also serves as the view type.
     */
    override fun getViewType(): Int {
        return R.layout.item_partners
    }

    override fun bind(viewHolder: ItemAdapter.ItemViewHolder, i: Int, payloads: List<Any>) {
        (viewHolder.binding as? PartnersItemBinding)?.apply {
            itemTitle.text = tcfViewModel.getString(R.string.consent_view_partners_button)
        }
    }
}
