package io.privonor.internal

/** How an SDK feature was started; the app starts RewardsConnect explicitly. */
enum class InitType {
    EXPLICIT,
}
