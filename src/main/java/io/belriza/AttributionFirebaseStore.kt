/*
 * Names a BaseStore "belriza-attribution-firebase-store" and shares a lazily created instance
 * through its companion.
 */
package io.belriza

class AttributionFirebaseStore : BaseStore() {

    override fun getStoreName(): String {
        return "belriza-attribution-firebase-store"
    }

    companion object {
        @JvmStatic
        val instance by lazy { AttributionFirebaseStore() }
    }
}
