/*
 * Wraps one private SharedPreferences file, opened on first use, and reads and writes values in
 * it. Several getters return that same instance. putValue picks the typed setter from the value's
 * runtime type and stores a JsonModel as its JSON string. removeKeys commits synchronously and
 * reports a failed commit through the service locator when it is initialized; otherwise it logs a
 * warning.
 */
package io.privonor.wave

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

class ProgrammaticRefPrefs(private val context: Context) {
    @JvmField
    val version: Int = 2

    /**
     * Lazy, so building this object does not open the file; the first access of any getter does.
     */
    val prefs: SharedPreferences by lazy {
        context.getSharedPreferences(
            "privonor_programmatic_ref",
            Context.MODE_PRIVATE
        )
    }

    fun getPreferences(): SharedPreferences = prefs

    // The preferences under the other call forms their users have.
    fun getSharedPreferences(): SharedPreferences = prefs

    fun get(): SharedPreferences = prefs

    @JvmName("prefsNow")
    fun getPrefs(): SharedPreferences = prefs

    fun put(key: String, value: Any?) = putValue(key, value)

    /** The stored value of [key], or null when there is none or it is of another type. */
    inline fun <reified T> getValue(key: String): T? = prefs.all[key] as? T

    /**
     * Each branch writes through edit {}, which applies asynchronously, so a read soon after sees
     * the new value in memory before it reaches disk.
     */
    fun putValue(
        key: String,
        value: Any?
    ) {
        prefs.apply {
            // A null value falls through to the else branch and throws, so null cannot clear a
            // key; removeKey does that.
            when (value) {
                is String -> edit { putString(key, value) }
                is Int -> edit { putInt(key, value) }
                is Boolean -> edit { putBoolean(key, value) }
                is Float -> edit { putFloat(key, value) }
                is Long -> edit { putLong(key, value) }
                is Set<*> -> edit { putStringSet(key, value as Set<String>) }
                is JsonModel<*> -> edit { putString(key, value.toJsonString()) }
                else -> throw IllegalArgumentException("Unsupported type: ${value?.javaClass?.simpleName}")
            }
        }
    }

    fun removeKey(key: String) {
        prefs.edit { remove(key) }
    }

    fun removeKeys(vararg keys: String) {
        // commit() is used instead of apply(), so the Boolean result tells whether all removals
        // were written; every key is removed in one edit.
        prefs.edit().apply { keys.forEach { remove(it) } }.commit()
            .let {
                if (!it) {
                    if (AdServiceLocator.instance.isInitialized()) {
                        // The removed keys go in a single tag, joined by ';', e.g. "a;b" for
                        // removeKeys("a", "b").
                        AdServiceLocator.instance.sessionManager.sendSentryError(
                            "Error removing keys",
                            Exception(),
                            additionalTags = mapOf("keys" to keys.joinToString(";"))
                        )
                    } else {
                        WaveLogger.warning("Please make sure you call PrivonorWave.initialize(applicationContext);")
                    }
                }
            }
    }
}
