package io.belriza.util

import android.content.Context
import android.content.SharedPreferences

/** The SDK's shared preferences, read and written one block at a time. */
object PreferencesIo {
    fun getPreferences(context: Context, name: String, mode: Int): SharedPreferences =
        context.getSharedPreferences(name, mode)

    fun <T> withIO(preferences: SharedPreferences, block: SharedPreferences.() -> T): T =
        synchronized(preferences) { preferences.block() }
}
