package io.belriza;

/** Maps the result of a future (TransformingFuture). */
interface ResultTransformer {
    Object transform(Object value);
}
