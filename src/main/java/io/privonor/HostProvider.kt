package io.privonor

import android.content.Context
import android.content.SharedPreferences
import io.privonor.utils.debug

/**
 * Resolves backend host URLs at runtime, selectable via a debug environment setting persisted in
 * SharedPreferences. Switching follows the SDK's [debug] flag; while it is off,
 * [Environment.Production] and the given fallbacks are always used.
 */
internal class HostProvider(context: Context) {

    /**
     * Keeps the application context so an Activity passed in is not retained.
     */
    private val appContext: Context = context.applicationContext

    /**
     * Lazy, so the preferences file is opened only once switching is enabled; every access sits
     * behind that check.
     */
    private val prefs: SharedPreferences by lazy {
        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** True when the environment selector can modify the backend host used by the SDK. */
    fun isSwitchingEnabled(): Boolean = debug

    /** The environment currently in effect, resolved from the persisted value (falls back to [Environment.Production]). */
    fun environment(): Environment {
        // The persisted value is ignored while switching is off, even if one was stored earlier.
        if (!isSwitchingEnabled()) return Environment.Production
        return Environment.decode(prefs.getString(KEY_ENVIRONMENT, null))
    }

    /**
     * Returns the host to use for SDK backend requests.
     *
     * [fallback] is returned unless switching is enabled and a non-production environment is
     * selected.
     */
    fun host(fallback: String): String {
        if (!isSwitchingEnabled()) return fallback
        return when (val env = environment()) {
            // Production returns the caller's fallback, not Production.backendHost.
            Environment.Production -> fallback
            is Environment.Sandbox -> env.backendHost
            is Environment.Local -> env.backendHost
            is Environment.Ephemeral -> env.backendHost
        }
    }

    /**
     * Like host(), Production here returns fallback rather than
     * Production.rewardsConnectPasskeyHost.
     */
    fun rewardsConnectPasskeyHost(fallback: String): String {
        if (!isSwitchingEnabled()) return fallback
        return resolveHost(fallback) { it.rewardsConnectPasskeyHost }
    }

    fun rewardsConnectApiHost(fallback: String): String {
        if (!isSwitchingEnabled()) return fallback
        return when (val environment = environment()) {
            Environment.Production -> fallback
            is Environment.Sandbox -> environment.rewardsConnectApiHost
            is Environment.Local -> environment.rewardsConnectApiHost
            is Environment.Ephemeral -> environment.rewardsConnectApiHost
        }
    }

    /** Returns [fallback] unless switching is enabled and a non-production environment is selected. */
    private inline fun resolveHost(fallback: String, select: (Environment) -> String): String {
        if (!isSwitchingEnabled()) return fallback
        return when (val environment = environment()) {
            Environment.Production -> fallback
            else -> select(environment)
        }
    }

    /**
     * Does nothing while switching is off; nothing is persisted.
     */
    fun setEnvironment(environment: Environment) {
        if (!isSwitchingEnabled()) return
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        prefs.edit().putString(KEY_ENVIRONMENT, environment.encode()).commit()
    }

    private companion object {
        const val PREFS_NAME = "io.privonor.debug.environment"
        const val KEY_ENVIRONMENT = "environment"
    }
}
