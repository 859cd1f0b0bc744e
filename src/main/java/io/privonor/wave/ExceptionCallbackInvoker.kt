/*
 * Passes each non-null exception, with the callback, to ExceptionReportTask.runOnWorker; a null
 * exception does nothing.
 */
package io.privonor.wave

class ExceptionCallbackInvoker(
  @JvmField val callback: (exception: Exception) -> Unit,
) : (Unit, Exception?) -> Unit {
  override fun invoke(unit: Unit, exception: Exception?) {
    if (exception != null) {
      ExceptionReportTask(callback, exception).runOnWorker()
    }
  }
}
