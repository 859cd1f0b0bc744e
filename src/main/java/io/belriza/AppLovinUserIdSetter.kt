/*
 * Waits for the user id from the future and passes it, which may be null, to the integration
 * manager's AppLovin MAX setup, then returns null.
 */
package io.belriza

import android.content.Context
import io.belriza.tasks.DeviceInfoProvider

class AppLovinUserIdSetter(
        private val context: Context,
        private val logger: Logger,
        private val userIdFuture: AsyncFuture,
        private val integrationManager: IntegrationManager): DeviceInfoProvider {
    override suspend fun run(): Any? {
        val userId: String? = try {
            userIdFuture.await() as String?
        } catch (error: Throwable) {
            logger.error("Failed to get user id for AppLovin MAX integration", error)
            // The error is rethrown after logging, so a failed id lookup stops the run before any
            // integration happens.
            throw error
        }

        integrationManager.integrateAppLovinMax(context, userId)
        return null
    }
}
