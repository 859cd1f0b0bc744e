/*
 * Builds a new AdManager on every call from the application, config provider and clock provider
 * held in AppComponents.
 */
package io.privonor.wave

internal object ManagerFactory : () -> AdManager
{
    override fun invoke(): AdManager { return AdManager(AppComponents.application.value, AppComponents.configProvider.value, AppComponents.clockProvider.value) }
}
