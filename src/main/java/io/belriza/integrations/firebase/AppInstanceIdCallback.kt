/*
 * Forwards a non-null app instance ID to the SDK through setFirebaseAppInstanceId and ignores a
 * null one.
 */
package io.belriza.integrations.firebase

import io.belriza.BelriZaSdk

internal class AppInstanceIdCallback(private val sdk: BelriZaSdk) : (String?) -> Unit {
  override fun invoke(appInstanceId: String?) {
    if (appInstanceId != null) {
      sdk.setFirebaseAppInstanceId(appInstanceId)
    }
  }
}
