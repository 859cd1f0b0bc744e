package io.privonor.connect

import android.app.Activity
import android.app.Application
import io.privonor.internal.InitType
import io.privonor.utils.TaskState

/**
 * Every call except initialize runs only after initialization has completed successfully.
 */
object RewardsConnect {

    /**
     * Initializes the RewardsConnect feature. The result is reported to [listener], if given.
     */
    @JvmStatic
    @JvmOverloads
    fun initialize(
        application: Application,
        sdkHash: String? = null,
        listener: RewardsConnectInitializationListener? = null,
    ) {
        RewardsConnectInitializer.initialize(
            application,
            InitType.EXPLICIT,
            sdkHash,
            listener,
            false,
        )
    }

    /** Sends an event; ignored while RewardsConnect is not initialized. */
    @JvmStatic
    @JvmOverloads
    fun sendEvent(name: String, type: String? = null, params: Map<String, String> = emptyMap()) {
        // Before success, while initialization is still running or after it failed, events are
        // dropped with no callback.
        if (RewardsConnectInitializer.state.get() == TaskState.Completed.Success) {
            // Hands the work to the executor and returns at once; the send happens later.
            ConnectExecutor.scope.value.cpu(SendEventTask(name, type, params))
        }
    }

    /**
     * Starts the RewardsConnect login. Reports a not-initialized error to [listener] when
     * RewardsConnect is not initialized.
     */
    @Deprecated(message = "Experimental API: not intended for production use. It may change or be removed in any release.")
    @JvmStatic
    fun loginWithRewardsConnect(
        activity: Activity,
        listener: RewardsConnectLoginListener? = null,
    ) {
        // State is read once; a later change does not cancel a task that was already dispatched.
        val dispatched = if (RewardsConnectInitializer.state.get() == TaskState.Completed.Success) {
            ConnectExecutor.scope.value.cpu(LoginWithRewardsConnectTask(activity, listener))
            true
        } else {
            false
        }
        // Reported synchronously on the caller's thread; with a null listener the failure goes
        // unreported.
        if (!dispatched) {
            listener?.onFailure(ConnectError.toException(ConnectError.NOT_INITIALIZED))
        }
    }

    /**
     * Reports to [listener] whether RewardsConnect can be used, or a not-initialized error when
     * RewardsConnect is not initialized.
     */
    @Deprecated(message = "Experimental API: not intended for production use. It may change or be removed in any release.")
    @JvmStatic
    fun canUseRewardsConnect(listener: RewardsConnectListener<Boolean>) {
        // Same initialization gate as login; the answer arrives later through listener.
        val dispatched = if (RewardsConnectInitializer.state.get() == TaskState.Completed.Success) {
            ConnectExecutor.scope.value.cpu(CanUseRewardsConnectTask(listener))
            true
        } else {
            false
        }
        if (!dispatched) {
            listener.onError(ConnectError.toException(ConnectError.NOT_INITIALIZED))
        }
    }

    /**
     * Updates the terms-of-service consent with [action]. The outcome is reported to [listener],
     * including a not-initialized error when RewardsConnect is not initialized.
     */
    @JvmStatic
    fun updateTosConsent(action: TosConsentAction, listener: RewardsConnectTosListener) {
        // The error path below calls the listener on the caller's thread, before this method
        // returns.
        val dispatched = if (RewardsConnectInitializer.state.get() == TaskState.Completed.Success) {
            ConnectExecutor.scope.value.cpu(UpdateTosConsentTask(action, listener))
            true
        } else {
            false
        }
        if (!dispatched) {
            listener.onError(ConnectError.toException(ConnectError.NOT_INITIALIZED))
        }
    }

}
