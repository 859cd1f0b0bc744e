package io.privonor.foundation

import io.privonor.johttp.BaseUrl

/**
 * Turns the URL of a local or ephemeral environment into its hosts, in the form of the fixed ones:
 * an absolute base ending in '/', and the RewardsConnect API host as the `rc.` subdomain of the
 * backend host (as Sandbox has it).
 */
internal object EnvironmentHosts {
    fun backendHost(url: String): String = BaseUrl(url).normalizedUrl + "/"

    fun rewardsConnectApiHost(backendHost: String): String =
        backendHost.substringBefore("://") + "://rc." + backendHost.substringAfter("://")
}
