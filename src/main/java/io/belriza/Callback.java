package io.belriza;

/** The receiving end of a result, as a Promise. */
interface Callback extends Promise {
}
