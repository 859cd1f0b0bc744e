/*
 * Holds the state behind the TCF consent screens: a model kept in an atomic reference, bulk
 * switches over every consent group, and one-shot LiveData events for text, links, errors and
 * vendor maps. Until a model is present, the checks return false and the setters do nothing.
 * buildItems turns a purpose map into toggle rows, each listing the vendors that declare that
 * purpose for the item type. Strings come from a weakly held screen context when one is set,
 * otherwise from the application.
 */
package io.privonor.wave

import android.app.Application
import android.content.Context
import android.text.SpannableString
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class TcfViewModel(
    val app: Application,
    val tcfRepository: ConsentManager
) : AndroidViewModel(app) {

    /**
     * Must be assigned before buildItems runs, since every built item receives it; reading it
     * earlier throws.
     */
    lateinit var enableAll: ConsentSwitchController
    lateinit var enableAllPartners: ConsentSwitchController

    /**
     * Atomic so a model written on a worker thread is seen by the main thread.
     */
    private val tcDataRef = AtomicReference<TcfModel?>()

    fun getTcData() = tcDataRef.get()

    @get:JvmName("tcData")
    val tcData: TcfModel? get() = tcDataRef.get()
    /**
     * Exposes the reference itself, so a caller can replace the model, not just read it.
     */
    val tcfModel: AtomicReference<TcfModel?> get() = tcDataRef

    fun hasConsentString(): Boolean =
        !tcfRepository.storage.getTcString().isNullOrEmpty()

    val initialized: AtomicBoolean = AtomicBoolean(false)

    /** A consent screen opened: the first one loads the model (ConsentUpdater, on a worker). */
    fun onCreate() {
        // compareAndSet lets only the first call start the worker, even when two screens call at
        // once.
        if (initialized.compareAndSet(false, true)) runOnWorker(ConsentUpdater(this))
    }

    val layer2Visible = AtomicBoolean(false)

    /** Layer 2 opens its dialog on the screen's first start; a recreated screen has it back. */
    var pendingLayer2 = true

    /** Layer 1's accept: every purpose and partner on, saved as the first screen's choice. */
    fun onAccept() {
        setAllEnabled(true)
        tcfRepository.saveTcString(getTcData(), 1)
    }

    val allPurposesEnabled = ObservableValue(false)

    fun isAllEnabled(): Boolean {
        val data = getTcData() ?: return false
        val tcfConfig = data.tcfConfig ?: return false
        // all() on an empty map is true, so a config with no purposes passes this check.
        val coreSettingsEnabled = tcfConfig.vendorList.purposes.values.all { it.consent }
        // A missing special-features map counts as all enabled.
        val specialFeaturesEnabled = tcfConfig.vendorList.specialFeatures?.values?.all { it.consent } ?: true
        return coreSettingsEnabled && specialFeaturesEnabled && areAllPurposesEnabled()
    }

    fun areAllPurposesEnabled(): Boolean {
        val data = getTcData() ?: return false
        val tcfConfig = data.tcfConfig ?: return false
        // Checks the enabled flags of custom consents, vendors and additional consents, while
        // isAllEnabled checks consent flags; setAllEnabled sets both kinds, so after
        // setAllEnabled(true) both checks return true once a config is loaded.
        return tcfConfig.customConsents.values.all { it.enabled } &&
            tcfConfig.vendorList.vendors.values.all { it.enabled } &&
            tcfConfig.additionalConsents.values.all { it.enabled }
    }

    val privacyText = MutableLiveData<SpannableString>()
    val privacyTextLive: LiveData<SpannableString> get() = privacyText
    internal val textUrlEvent = SingleEventLiveData<String>()
    val textUrl: LiveData<String> = textUrlEvent
    internal val linkEvent = SingleEventLiveData<String?>()
    val link: LiveData<String?> = linkEvent
    internal val errorEvent = SingleEventLiveData<String?>()
    val error: LiveData<String?> = errorEvent

    override fun onCleared() {
        // Dropping the screen context makes getString2 fall back to the application.
        contextRef.clear()
        super.onCleared()
    }

    private val BulletTransform = '\u2022'
    /**
     * For ["a", "b"] this returns "\n\n • a\n • b\n\n": blank lines around the list and one bullet
     * per entry.
     */
    fun formatBullets(list: List<String>): String {
        return list.joinToString(
            separator = "\n $BulletTransform ",
            prefix = "\n\n $BulletTransform ",
            postfix = "\n\n",
            transform = { it }
        )
    }

    fun showTextUrl(textUrl: String) {
        textUrlEvent.postValue(textUrl)
    }

    internal val vendorsEvent = SingleEventLiveData<Map<String, DataCategory>?>()
    val vendors: LiveData<Map<String, DataCategory>?> = vendorsEvent

    internal var contextRef: WeakReference<Context?> = WeakReference(null)

    fun getString(resId: Int): String = getString2(resId)

    fun getString2(resId: Int): String {
        // Prefers the screen's context so its resources are used; a cleared or unset reference
        // yields null and the application resolves the string.
        val context = contextRef.get()?.getString(resId)
        return if (context == null) {
            app.getString(resId)
        } else {
            context
        }
    }

    fun buildItems(map: Map<String, Purpose>?, type: TcfItemType): List<ViewBindingItem>? {
        map ?: return null
        // Rows follow purpose id order, not map order.
        return map.values.sortedBy { it.id }.map {
            val purposeName = it.id.toString()
            val tcData = getTcData()
            val vendors = tcData?.tcfConfig?.vendorList?.vendors
                ?.asSequence()
                ?.filter { partner ->
                    when (type) {
                        // For consents, a vendor's purpose ids and extra purpose ids are merged
                        // through a set, so a purpose named in both lists still matches once.
                        TcfItemType.CONSENTS -> partner.value.purposeIds?.toMutableSet()
                            ?.apply { addAll(partner.value.extraPurposeIds?.toSet().orEmpty()) }
                            ?.toList()

                        // A vendor whose list for this type is null is left out, since the
                        // comparison with true then fails.
                        TcfItemType.LEGITIMATE_INTEREST -> partner.value.legIntPurposeIds
                        TcfItemType.SPECIAL_FEATURES -> partner.value.specialFeatureIds
                        TcfItemType.FEATURES -> partner.value.featureIds
                    }?.contains(it.id) == true
                }
                ?.associate { it.key to it.value }
                ?.values
                ?.toList() ?: emptyList()
            ExpandableToggleItem(
                this,
                TcfItemModel(
                    purposeName,
                    type,
                    it,
                    vendors
                ),
                enableAll
            )
        }
    }

    fun setLegitimateInterest(itemModel: TcfItemModel, legitimateInterest: Boolean) {
        WaveLogger.info(
            "TCFViewModel#onLegitimateChangeFor: purpose ${itemModel.purposeId} leg int" +
                " toggle is $legitimateInterest"
        )
        // Does nothing when the model, config or purpose is missing; the purpose is looked up by
        // its id string.
        getTcData()
            ?.tcfConfig
            ?.vendorList
            ?.purposes
            ?.get(itemModel.purposeId)
            ?.legitimateInterest = legitimateInterest
    }

    fun setAllEnabled(enabled: Boolean) {
        // Each item type selects one map: LEGITIMATE_INTEREST sets the special purposes, and every
        // selected purpose gets the same consent value.
        TcfItemType.values().forEach {
            val map: Map<String, Purpose>? = getTcData()
                ?.tcfConfig
                ?.vendorList
                ?.let { core ->
                    when (it) {
                        TcfItemType.CONSENTS -> core.purposes
                        TcfItemType.LEGITIMATE_INTEREST -> core.specialPurposes
                        TcfItemType.SPECIAL_FEATURES -> core.specialFeatures
                        TcfItemType.FEATURES -> core.features
                    }
                }
            map?.forEach { key ->
                key.value.consent = enabled
            }
        }
        // Vendors, custom consents and additional consents use an enabled flag instead of consent,
        // so they are set separately.
        getTcData()
            ?.tcfConfig
            ?.vendorList
            ?.vendors
            ?.forEach { map ->
                map.value.enabled = enabled
            }
        getTcData()
            ?.tcfConfig
            ?.customConsents
            ?.forEach { map ->
                map.value.enabled = enabled
            }
        getTcData()
            ?.tcfConfig
            ?.additionalConsents
            ?.forEach { map ->
                map.value.enabled = enabled
            }
    }
}
