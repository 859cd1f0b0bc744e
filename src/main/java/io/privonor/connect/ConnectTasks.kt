package io.privonor.connect

import android.app.Activity
import android.util.Log
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.Request
import io.privonor.johttp.Url

/** The calls of a started RewardsConnect; each runs on its executor and reports on the main thread. */
internal class SendEventTask(
    private val name: String,
    private val type: String?,
    private val params: Map<String, String>,
) : () -> Unit {
    override fun invoke() {
        try {
            RewardsConnectInitializer.session.events.send(name, type, params)
        } catch (e: Exception) {
            Log.w(TAG, "Event $name was not sent", e)
        }
    }
}

internal class LoginWithRewardsConnectTask(
    private val activity: Activity,
    private val listener: RewardsConnectLoginListener?,
) : () -> Unit {
    override fun invoke() {
        val session = RewardsConnectInitializer.session
        val outcome = runCatching {
            session.http.request<LoginResponse>(Request("POST", Url("v1/passkey/login", base = session.passkeyHost))).execute()
        }
        activity.runOnUiThread {
            outcome.fold({ listener?.onSuccess() }, { listener?.onFailure(ConnectError.toException(it)) })
        }
    }

    private class LoginResponse(val userId: String)
}

internal class CanUseRewardsConnectTask(private val listener: RewardsConnectListener<Boolean>) : () -> Unit {
    override fun invoke() {
        val outcome = runCatching {
            RewardsConnectInitializer.session.http.request<Eligibility>(Request("GET", Url("v1/eligibility"))).execute()
        }
        ConnectExecutor.scope.value.ui {
            outcome.fold({ listener.onResult(it.eligible) }, { listener.onError(ConnectError.toException(it)) })
        }
    }

    private class Eligibility(val eligible: Boolean)
}

internal class UpdateTosConsentTask(
    private val action: TosConsentAction,
    private val listener: RewardsConnectTosListener,
) : () -> Unit {
    override fun invoke() {
        val outcome = runCatching {
            RewardsConnectInitializer.session.http.request<EmptyResponse>(Request("POST", Url("v1/tos"), body = TosConsent(action))).execute()
        }
        ConnectExecutor.scope.value.ui {
            outcome.fold({ listener.onUpdated() }, { listener.onError(ConnectError.toException(it)) })
        }
    }

    private class TosConsent(val action: TosConsentAction)
}

private const val TAG = "RewardsConnect"
