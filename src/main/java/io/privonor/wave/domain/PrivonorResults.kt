package io.privonor.wave.domain

/**
 * The outcome of a load: its result, or the exception that stopped it.
 */
sealed class PrivonorResults<out T> {
    class Success<out T>(val result: T) : PrivonorResults<T>()

    class Fail<out T>(val result: T?, val exception: Exception) : PrivonorResults<T>()
}
