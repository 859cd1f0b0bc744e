/*
 * Holds one integrity token outcome: the token or the failure, whether it was already sent, and a
 * timestamp that defaults to construction time in epoch milliseconds.
 */
package io.belriza.data

import io.belriza.exceptions.IntegrityException

internal class IntegrityTokenData(
    val previouslySent: Boolean = false,
    val token: String? = null,
    val integrityException: IntegrityException? = null,
    val generatedTimestamp: Long = System.currentTimeMillis(),
) {
    override fun toString(): String {
        return "IntegrityTokenData(previouslySent=$previouslySent, token=$token, integrityException=$integrityException, generatedTimestamp=$generatedTimestamp)"
    }
}
