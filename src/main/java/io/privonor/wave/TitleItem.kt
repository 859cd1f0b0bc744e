/*
 * Shows a list title in upper case with the pref-title layout; the title is both stable id and
 * identity, so two TitleItems with equal text count as the same item.
 */
package io.privonor.wave

import android.view.View
import androidx.viewbinding.ViewBinding

internal class TitleItem(private val title: String) : ViewBindingItem() {

    override fun isSameItem(otherItem: ViewBindingItem): Boolean {
        return (otherItem as? TitleItem)?.title == title
    }

    override fun getViewType(): Int =
        R.layout.item_ad_pref_title

    override fun getStableId(): Any? =
        title

    override fun bind(viewHolder: ItemAdapter.ItemViewHolder, position: Int, payloads: List<Any>) {
        (viewHolder.binding as? PrefTitleBinding)?.adPrefTitle?.apply {
            text = title.uppercase()
        }
    }

    override fun inflateBinding(view: View): ViewBinding = PrefTitleBinding.bind(view)
}
