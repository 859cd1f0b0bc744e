package io.belriza;

/** A future that its maker resolves or rejects. */
class DeferredFuture extends ResolvableFuture {
}
