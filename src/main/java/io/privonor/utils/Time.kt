package io.privonor.utils

/** A span of time, such as a timeout, in milliseconds. */
data class Time(val millis: Long)

fun seconds(value: Long): Time = Time(value * 1000)
