package io.belriza

/**
 * Transforms a promise by a given transformer. When promise is resolved, [resolve] method will be called, routed to
 * underlying [promise]'s `resolve` method with the use of [future]'s [TransformingFuture.transformer].
 */
internal class TransformingPromise(
    private val promise: Promise,
    private val future: TransformingFuture
) : Promise {

  /**
   * Rejections reach the wrapped promise unchanged; only resolved values go through the
   * transformer.
   */
  override fun reject(exception: Throwable) =
      promise.reject(exception)

  override fun resolve(value: Any?) =
      promise.resolve(future.transformer.transform(value))
}
