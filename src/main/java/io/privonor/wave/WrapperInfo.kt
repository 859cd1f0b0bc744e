/*
 * Holds the wrapper name and version, starting from "native" and "1.1.6" until the block in init
 * reads the stored values from prefs and assigns them. The pair is delegated to an
 * ObservableProperty, so each assignment, including that load, hands the old and new pairs to
 * runOnWorker as a WrapperChangeTask. The getters return the defaults until that load has run.
 */
package io.privonor.wave

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class WrapperInfo(private val prefs: ProgrammaticRefPrefs) {
    private var wrapper: Pair<String, String> by WrapperObserver(
        Pair("native", "1.1.6"),
        this
    )

    init {
        // Loads the stored wrapper name and version in the background.
        runOnWorker {
            val name = prefs.getPrefs().getString("io.privonor.wave.WRAPPER_NAME", null)
                ?: "native"
            val version = prefs.getPrefs().getString("io.privonor.wave.WRAPPER_VERSION", null)
                ?: "1.1.6"

            wrapper = Pair(name, version)
        }
    }

    fun getWrapperName(): String {
        return wrapper.first
    }

    fun getWrapperVersion(): String {
        return wrapper.second
    }

    private class WrapperObserver(
        initialValue: Pair<String, String>,
        private val info: WrapperInfo
    ) :
        ObservableProperty<Pair<String, String>>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Pair<String, String>,
            newValue: Pair<String, String>
        ) {
            // This runs on every set, even when the stored values equal the defaults, because
            // beforeChange is not overridden.
            runOnWorker(WrapperChangeTask(oldValue, newValue, info))
        }
    }
}
