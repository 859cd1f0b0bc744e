package io.belriza.internal

import android.content.Context
import android.content.SharedPreferences
import io.belriza.Breadcrumb
import io.belriza.util.PreferencesIo

/** CrashReporter's name for the SDK's date format. */
typealias CrashFormatter = DateFormatter

/** Takes the breadcrumbs that a crash report shows: what the app did before it crashed. */
interface BreadcrumbSink {
    fun addBreadcrumb(breadCrumb: Breadcrumb)
}

/** The last [limit] breadcrumbs, oldest first. */
internal class BreadcrumbStore(private val limit: Int) {
    private val breadcrumbs = ArrayDeque<Breadcrumb>()

    @Synchronized
    fun add(breadcrumb: Breadcrumb) {
        if (breadcrumbs.size == limit) {
            breadcrumbs.removeFirst()
        }
        breadcrumbs.addLast(breadcrumb)
    }

    @Synchronized
    fun getAll(): List<Breadcrumb> = breadcrumbs.toList()
}

/** CrashReporter's access to shared preferences, through PreferencesIo; writes are committed at once. */
internal object PrefsHelper {
    fun <T> getSharePrefWithIO(context: Context, name: String, mode: Int, block: SharedPreferences.() -> T): T =
        PreferencesIo.withIO(PreferencesIo.getPreferences(context, name, mode), block)

    fun putLong(preferences: SharedPreferences, key: String, value: Long) = preferences.edit().putLong(key, value).commit()

    fun remove(preferences: SharedPreferences, key: String) = preferences.edit().remove(key).commit()
}
