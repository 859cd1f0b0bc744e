/*
 * Creates a new SessionManager on each call, passing in the request mapper, network monitor, ad
 * request sender and header provider from ServiceLocator.
 */
package io.privonor.wave

internal object SessionManagerFactory : () -> SessionManager
{
    override fun invoke(): SessionManager
    {
        return SessionManager(ServiceLocator.requestMapper.value, ServiceLocator.networkMonitor.value, ServiceLocator.adRequestSender.value, ServiceLocator.headerProvider.value)
    }
}
