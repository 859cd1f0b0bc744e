/*
 * Gives the protection checks a factory of numbered daemon threads and a single dispatcher to the
 * main thread.
 */
package io.privonor.protection.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/** Daemon threads named after [name]. */
class NamedThreadFactory(private val name: String) : ThreadFactory {
    private val count = AtomicInteger()

    /**
     * Names run name-1, name-2 and so on; daemon threads do not keep the process alive.
     */
    override fun newThread(runnable: Runnable): Thread =
        Thread(runnable, "$name-${count.incrementAndGet()}").apply { isDaemon = true }
}

/** Delivers the outcomes of protection checks on the main thread. */
class ThreadDispatcher private constructor() {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun submit(task: () -> Unit) {
        // post queues the task even when called on the main thread, so it never runs inline.
        mainHandler.post(task)
    }

    companion object {
        private val instance by lazy { ThreadDispatcher() }

        @JvmStatic
        fun get(): ThreadDispatcher = instance
    }
}
