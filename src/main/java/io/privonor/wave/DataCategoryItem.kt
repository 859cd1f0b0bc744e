/*
 * A list row for one data category: the title is shown with a leading bullet and the description
 * below it, bound through a view binding made from the item_data_category layout.
 */
package io.privonor.wave

import android.view.View
import androidx.viewbinding.ViewBinding
import io.privonor.wave.databinding.ItemDataCategoryBinding

internal class DataCategoryItem(val title: String, val description: String) : ViewBindingItem() {

    override fun isSameItem(item: ViewBindingItem): Boolean {
        // Any item that is not a DataCategoryItem is never the same item; two DataCategoryItems
        // match only when both title and description are equal.
        val other = item as? DataCategoryItem ?: return false
        return title == other.title && description == other.description
    }

    override fun getViewType(): Int = R.layout.item_data_category

    override fun bind(viewHolder: ItemAdapter.ItemViewHolder, position: Int, payloads: List<Any>) {
        val binding = viewHolder.binding as ItemDataCategoryBinding
        val dataCategoryTitle = "• $title"
        binding.dataCategoryTitle.text = dataCategoryTitle
        binding.dataCategoryDescription.text = description
    }

    override fun inflateBinding(view: View): ViewBinding {
        return ItemDataCategoryBinding.bind(view)
    }
}
