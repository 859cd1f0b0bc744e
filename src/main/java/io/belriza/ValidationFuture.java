package io.belriza;

/** The validation of deep-link parameters: resolved with a ValidateResult, or rejected when the attribution failed. */
class ValidationFuture extends ResolvableFuture {
}
