package io.belriza.tasks

/** A piece of the SDK's work that runs on its coroutines (BaseBelriZaSdk.submit, RetryingTask). */
interface DeviceInfoProvider {
    suspend fun run(): Any?
}
