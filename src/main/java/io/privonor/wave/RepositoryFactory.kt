/*
 * Builds a new AdRepository on every call from the ServiceLocator preference store and device
 * repository.
 */
package io.privonor.wave

internal object RepositoryFactory : () -> AdRepository
{
    override fun invoke(): AdRepository { return AdRepository(ServiceLocator.preferenceStore.value, ServiceLocator.deviceRepository.value) }
}
