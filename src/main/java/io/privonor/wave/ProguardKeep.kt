package io.privonor.wave

/** Marks a class that code shrinking must keep as it is. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ProguardKeep
