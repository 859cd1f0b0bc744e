package io.privonor.wave

/**
 * An ad failure as the SDK reports it to listeners and to the error reporter. [code] names the
 * failure for reports, when it has one.
 */
open class AdException @JvmOverloads constructor(
    message: String,
    cause: Throwable? = null,
    val code: String? = null,
) : Exception(message, cause) {
    val errorCode: String?
        get() = code
}

/**
 * An ad network's error: its own [code] and [message].
 */
class AdError2 @JvmOverloads constructor(
    code: String,
    override val message: String?,
    cause: Throwable? = null,
) : AdException(message.orEmpty(), cause, code)

typealias AdError = AdError2
