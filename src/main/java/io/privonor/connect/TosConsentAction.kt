/*
 * Consent change requested through RewardsConnect.updateTosConsent: accept or withdraw the terms.
 */
package io.privonor.connect

enum class TosConsentAction {
    ACCEPT,
    WITHDRAW,
}
