package io.privonor.utils

/** The state of a one-time task, such as the RewardsConnect initialization. */
sealed class TaskState {
    object NotStarted : TaskState()

    object Running : TaskState()

    sealed class Completed : TaskState() {
        object Success : Completed()

        class Failure(val cause: Throwable) : Completed()
    }
}
