/*
 * Shows a list of ViewBindingItem objects in a RecyclerView, and each item picks its layout,
 * creates its binding, and binds and unbinds itself. ListAdapter diffs each new list with
 * ItemDiffCallback. Each holder remembers the item bound to it so that recycling can hand that
 * same item back for cleanup.
 */
package io.privonor.wave

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class ItemAdapter : ListAdapter<ViewBindingItem, RecyclerView.ViewHolder>(ItemDiffCallback()) {

    override fun getItemViewType(position: Int): Int {
        return getItem(position).getViewType()
    }

    /**
     * The view type doubles as a layout resource id. The first current item with that type
     * inflates the layout and creates the binding, and !! throws if no item in the list has that
     * type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val items = (0 until itemCount).asSequence().map { getItem(it) }
        return items.firstOrNull { item ->
            item.getViewType() == viewType
        }!!.let { item ->
            LayoutInflater
                .from(parent.context)
                .inflate(item.getViewType(), parent, false)
                .let { view ->
                    item.inflateBinding(view)
                }
                .let { binding ->
                    return@let ItemViewHolder(binding)
                }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is done in the overload that receives the payloads.
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        holder as ItemViewHolder
        val item = getItem(position)
        // Stored before bind so that onViewRecycled can unbind the item this holder last showed,
        // even after the list has changed.
        holder.boundItem = item
        item.bind(holder, position, payloads)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as ItemViewHolder).boundItem?.unbind(holder)
    }

    class ItemViewHolder(
        val binding: ViewBinding,
    ) : RecyclerView.ViewHolder(binding.root) {
        var boundItem: ViewBindingItem? = null
    }
}
