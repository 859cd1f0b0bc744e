package io.privonor.wave

import android.view.View
import androidx.viewbinding.ViewBinding
import java.util.concurrent.atomic.AtomicLong

abstract class ViewBindingItem {

    companion object {
        // item ids count downwards from 0L, so every item gets its own negative id
        private val idCounter = AtomicLong(0L)
    }

    abstract fun getViewType(): Int

    /**
     * The first item gets -1, since decrementAndGet returns the new value.
     */
    val id = idCounter.decrementAndGet()

    open fun getStableId(): Any? = null

    abstract fun inflateBinding(view: View): ViewBinding

    abstract fun isSameItem(other: ViewBindingItem): Boolean

    abstract fun bind(holder: ItemAdapter.ItemViewHolder, position: Int, payloads: List<Any>)

    /**
     * Overrides should call super so the holder drops its reference to this item.
     */
    open fun unbind(holder: ItemAdapter.ItemViewHolder) {
        holder.boundItem = null
    }
}
