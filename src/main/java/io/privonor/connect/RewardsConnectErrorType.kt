/*
 * Categories of RewardsConnect failure; RewardsConnectException.errorType defaults to UNKNOWN when
 * none is given.
 */
package io.privonor.connect

enum class RewardsConnectErrorType {
    NETWORK,
    NETWORK_VPN,
    API,
    RESPONSE_FORMAT,
    SDK_CONFIG,
    UNKNOWN,
}
