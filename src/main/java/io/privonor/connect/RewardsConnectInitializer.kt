package io.privonor.connect

import android.app.Application
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import io.privonor.Environment
import io.privonor.HostProvider
import io.privonor.connect.user.UserEventRepository
import io.privonor.internal.InitType
import io.privonor.johttp.JoHttp
import io.privonor.johttp.Request
import io.privonor.johttp.Url
import io.privonor.utils.TaskState
import java.util.concurrent.atomic.AtomicReference

/**
 * Starts RewardsConnect: opens a session with the RewardsConnect API for the app's [sdkHash], after
 * which the other calls of [RewardsConnect] run. Listeners hear the outcome on the main thread; those
 * that ask while a start runs hear the outcome of that one.
 */
internal object RewardsConnectInitializer {
    val state = AtomicReference<TaskState>(TaskState.NotStarted)

    /** Set once a start succeeds. */
    @Volatile
    lateinit var session: ConnectSession

    private val waiting = mutableListOf<RewardsConnectInitializationListener>()

    /** A start after a success only reports it again, unless [reinitialize] asks for a new session. */
    fun initialize(
        application: Application,
        initType: InitType,
        sdkHash: String?,
        listener: RewardsConnectInitializationListener?,
        reinitialize: Boolean,
    ) {
        synchronized(waiting) {
            listener?.let(waiting::add)
            val current = state.get()
            if (current == TaskState.Running) return
            if (current == TaskState.Completed.Success && !reinitialize) return report(current)
            state.set(TaskState.Running)
        }
        ConnectExecutor.scope.value.io {
            val outcome = try {
                session = start(application, initType, sdkHash)
                TaskState.Completed.Success
            } catch (e: Exception) {
                TaskState.Completed.Failure(ConnectError.toException(e))
            }
            synchronized(waiting) {
                state.set(outcome)
                report(outcome)
            }
        }
    }

    private fun start(application: Application, initType: InitType, sdkHash: String?): ConnectSession {
        val hosts = HostProvider(application)
        val scope = ConnectExecutor.scope.value
        val http = JoHttp.Builder(scope, Moshi.Builder().add(KotlinJsonAdapterFactory()).build())
            .baseUrl(hosts.rewardsConnectApiHost(Environment.Production.rewardsConnectApiHost))
            .build()
        val request = InitRequest(sdkHash, application.packageName, initType.name)
        val token = http.request<InitResponse>(Request("POST", Url("v1/sdk/init"), body = request)).execute().sessionToken
        val authorized = http.withRequestInterceptor { it.copy(headers = it.headers + ("Authorization" to "Bearer $token")) }
        return ConnectSession(
            authorized,
            hosts.rewardsConnectPasskeyHost(Environment.Production.rewardsConnectPasskeyHost),
            UserEventRepository(authorized, application),
        )
    }

    /** Called holding the lock of [waiting]. */
    private fun report(outcome: TaskState) {
        val status = if (outcome is TaskState.Completed.Failure) {
            RewardsConnectInitializationStatus(RewardsConnectInitializationStatus.State.FAILURE, outcome.cause as RewardsConnectException)
        } else {
            RewardsConnectInitializationStatus(RewardsConnectInitializationStatus.State.SUCCESS)
        }
        val listeners = waiting.toList()
        waiting.clear()
        ConnectExecutor.scope.value.ui { listeners.forEach { it.onInitializationCompleted(status) } }
    }

    private class InitRequest(val sdkHash: String?, val appId: String, val initType: String)

    private class InitResponse(val sessionToken: String)
}

/** A started RewardsConnect: its authorized client, its passkey host and its event sender. */
internal class ConnectSession(val http: JoHttp, val passkeyHost: String, val events: UserEventRepository)
