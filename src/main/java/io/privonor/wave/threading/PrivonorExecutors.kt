package io.privonor.wave.threading

import java.util.concurrent.TimeUnit

/**
 * cpu-bound tasks run here
 */
internal fun cpuExecutor(): PrivonorExecutor = ExecutorHolder.cpu.value

/**
 * io-bound tasks run here
 */
internal fun ioExecutor(): PrivonorExecutor = ExecutorHolder.io.value

/**
 * ui-related tasks run here
 */
internal fun uiExecutor(): PrivonorExecutor = ExecutorHolder.ui.value

/**
 * cpu-bound tasks run here
 */
internal fun cpuExecutor(f: () -> Unit) = cpuExecutor().execute(f)

/**
 * io-bound tasks run here
 */
internal fun ioExecutor(f: () -> Unit) = ioExecutor().execute(f)

/**
 * ui-related tasks run here
 */
internal fun uiExecutor(f: () -> Unit) = uiExecutor().execute(f)

/**
 * cpu-bound tasks run here
 */
internal fun cpuExecutor(
    delay: Long,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    f: () -> Unit
) = cpuExecutor().schedule(delay, timeUnit, f)

/**
 * io-bound tasks run here
 */
internal fun ioExecutor(
    delay: Long,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    f: () -> Unit
) = ioExecutor().schedule(delay, timeUnit, f)

/**
 * ui-related tasks run here
 */
internal fun uiExecutor(
    delay: Long,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    f: () -> Unit
) = uiExecutor().schedule(delay, timeUnit, f)
