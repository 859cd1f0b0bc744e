package gg.valrerel.catescape

import org.junit.rules.ExternalResource

/**
 * A class rule that gives the process's crash handler back after the class. The handler is the whole
 * JVM's, which every Robolectric sandbox shares: a sandbox's ads SDK installs its own at its start
 * (also when BelriZa's Privonor hook starts it), and another sandbox's SDK would find it.
 */
internal class ProcessCrashHandler : ExternalResource() {
    private var handler: Thread.UncaughtExceptionHandler? = null

    override fun before() {
        handler = Thread.getDefaultUncaughtExceptionHandler()
    }

    override fun after() = Thread.setDefaultUncaughtExceptionHandler(handler)
}
