package io.privonor.wave

import android.text.style.ClickableSpan
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DiffUtil

// The small pieces of the consent screens (layer 2: AdvertisingPreferencesDialog and its partner
// dialogs) and of the SDK screens' info sheet (BottomSheetActivity).

/**
 * A master switch and the child switches under it, by key. Turning the master turns every child
 * the same way, then runs the master's action; turning a child runs its action and shows on the
 * master whether every child is on. A switch may belong to two controllers (the partners' master
 * is also a child of the preferences' master): each keeps its own listener on it.
 */
class ConsentSwitchController {
    private var master: SwitchCompat? = null
    private val children = LinkedHashMap<String, SwitchCompat>()
    private var syncing = false

    fun bind(switch: SwitchCompat, onChange: (Boolean) -> Unit) {
        master = switch
        listen(switch) { checked ->
            if (!syncing) {
                sync { children.values.forEach { it.isChecked = checked } }
                onChange(checked)
            }
        }
    }

    fun bindSwitch(switch: SwitchCompat, onChange: (Boolean) -> Unit) = bind(switch, onChange)

    fun bindSwitch(key: String, switch: SwitchCompat, onChange: (Boolean) -> Unit) {
        // A recycled row's switch leaves the key of the row it showed before.
        children.values.remove(switch)
        children[key] = switch
        listen(switch) { checked ->
            onChange(checked)
            if (!syncing) sync { master?.isChecked = children.values.all { it.isChecked } }
        }
    }

    fun bindConsentSwitch(key: String, switch: SwitchCompat, onChange: (Boolean) -> Unit) = bindSwitch(key, switch, onChange)

    private fun sync(block: () -> Unit) {
        syncing = true
        try {
            block()
        } finally {
            syncing = false
        }
    }

    private fun listen(switch: CompoundButton, listener: (Boolean) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        val listeners = switch.getTag(R.id.consent_switch_listeners) as? MutableMap<ConsentSwitchController, (Boolean) -> Unit>
            ?: LinkedHashMap<ConsentSwitchController, (Boolean) -> Unit>().also { map ->
                switch.setTag(R.id.consent_switch_listeners, map)
                switch.setOnCheckedChangeListener { _, checked -> map.values.toList().forEach { it(checked) } }
            }
        listeners[this] = listener
    }
}

/** The action of the partners' master switch: its rows carry the choice. */
object ConsentChangeHandler : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) = PrivonorLogger.logMessage("TCFPartnerDialog: all partners enabled: $enabled")
}

/**
 * The kind of a row of layer 2. The dialog names them by section: purposes are CONSENTS and
 * special purposes LEGITIMATE_INTEREST.
 */
enum class TcfItemType {
    CONSENTS, LEGITIMATE_INTEREST, SPECIAL_FEATURES, FEATURES;

    companion object {
        @JvmField val PURPOSES = CONSENTS
        @JvmField val SPECIAL_PURPOSES = LEGITIMATE_INTEREST
    }
}

typealias TcfSection = TcfItemType

/** One purpose row: the purpose (key [purposeId] in its map) and the vendors that declare it. */
data class TcfItemModel(val purposeId: String, val type: TcfItemType, val purpose: Purpose, val vendors: List<Partner>)

/** A vendor of the IAB list (key [id]) with the list, for its row in the partners dialog. */
data class PartnerItem(val id: String, val partner: Partner, val gvl: GvlModel?)

/** Another partner (key [key]) with the vendor list, for its row in the partners dialog. */
data class VendorItem(val key: String, val consent: VendorConsent, val gvl: GvlModel?)

/** Data categories by id. */
class DataCategoryComparator : Comparator<Pair<String, DataCategory>> {
    override fun compare(a: Pair<String, DataCategory>, b: Pair<String, DataCategory>) = a.second.id.compareTo(b.second.id)
}

/** Rows are the same when their items say so; a new list's items are new contents. */
class ItemDiffCallback : DiffUtil.ItemCallback<ViewBindingItem>() {
    override fun areItemsTheSame(oldItem: ViewBindingItem, newItem: ViewBindingItem) = oldItem.isSameItem(newItem)

    override fun areContentsTheSame(oldItem: ViewBindingItem, newItem: ViewBindingItem) = oldItem.id == newItem.id
}

/** Makes the adapter of the preferences list. */
class AdapterInitializer : () -> ItemAdapter {
    override fun invoke() = ItemAdapter()
}

/** A link in the consent text: a tap asks the screen to open [link]. */
class LinkClickSpan(private val owner: TcfViewModel, private val link: String) : ClickableSpan() {
    override fun onClick(widget: View) = owner.showTextUrl(link)
}

/**
 * What the SDK screen shows under the info sheet: it hides when the sheet shows, and shows again
 * (returning, or not when another screen opens) when the sheet is dismissed.
 */
interface BottomSheetHandler {
    fun setInfoClickListener(onInfoClick: (infoLayout: FrameLayout) -> Unit)

    fun onHide(isReturning: Boolean)

    fun onShow(isReturning: Boolean)
}

internal fun hideViewGone(view: View) = view.hideViewGone()

internal fun showView(view: View) = view.showView()
