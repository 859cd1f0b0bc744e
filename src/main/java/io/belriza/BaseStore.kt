package io.belriza

/** A store of the SDK's, known by its name. */
abstract class BaseStore {
    abstract fun getStoreName(): String
}
