package io.belriza

/** A named measure that the SDK publishes through [Logger.publishMetric]. */
class Metric(val name: String) {
    override fun toString(): String = name
}
