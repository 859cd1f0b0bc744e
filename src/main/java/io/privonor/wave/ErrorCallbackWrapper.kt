package io.privonor.wave

class ErrorCallbackWrapper(val callback: (Exception) -> Unit) : (Unit, Exception?) -> Unit {
    // Only failures are forwarded to the callback
    override fun invoke(result: Unit, error: Exception?) {
        // The callback is dispatched through runOnWorker rather than called inline.
        error?.let {
            runOnWorker(ErrorNotifier(callback, it))
        }
    }
}
