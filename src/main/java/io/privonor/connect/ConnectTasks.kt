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

/** [RewardsConnect] passes the activity; the login itself needs none. */
internal class LoginWithRewardsConnectTask(
    @Suppress("UNUSED_PARAMETER") activity: Activity,
    private val listener: RewardsConnectLoginListener?,
) : () -> Unit {
    override fun invoke() {
        val passkeyHost = RewardsConnectInitializer.session.passkeyHost
        callAndReport<LoginResponse>(
            Request("POST", Url("v1/passkey/login", base = passkeyHost)),
            { listener?.onSuccess() },
            { listener?.onFailure(it) },
        )
    }

    private class LoginResponse(val userId: String)
}

internal class CanUseRewardsConnectTask(private val listener: RewardsConnectListener<Boolean>) : () -> Unit {
    override fun invoke() {
        callAndReport<Eligibility>(Request("GET", Url("v1/eligibility")), { listener.onResult(it.eligible) }, listener::onError)
    }

    private class Eligibility(val eligible: Boolean)
}

internal class UpdateTosConsentTask(
    private val action: TosConsentAction,
    private val listener: RewardsConnectTosListener,
) : () -> Unit {
    override fun invoke() {
        callAndReport<EmptyResponse>(Request("POST", Url("v1/tos"), body = TosConsent(action)), { listener.onUpdated() }, listener::onError)
    }

    private class TosConsent(val action: TosConsentAction)
}

/**
 * Sends [request] through the session's client on the calling thread, then reports on the main
 * thread: the response to [onSuccess], or any failure, as the public error, to [onError].
 */
private inline fun <reified T : Any> callAndReport(
    request: Request,
    crossinline onSuccess: (T) -> Unit,
    crossinline onError: (RewardsConnectException) -> Unit,
) {
    val outcome = runCatching { RewardsConnectInitializer.session.http.request<T>(request).execute() }
    ConnectExecutor.scope.value.ui {
        outcome.fold({ onSuccess(it) }, { onError(ConnectError.toException(it)) })
    }
}

private const val TAG = "RewardsConnect"
