package io.privonor.connect

import io.privonor.executor.JoExecutorScope

/** The threads of RewardsConnect, made on first use. */
internal object ConnectExecutor {
    val scope: Lazy<JoExecutorScope> = lazy { JoExecutorScope() }
}
