package io.belriza

/** A named measure that the SDK publishes through [Logger.publishMetric], with fixed dimensions and a unit. */
class Metric @JvmOverloads constructor(
    val name: String,
    val dimensions: Map<String, String> = emptyMap(),
    val unit: MetricUnit = MetricUnit.COUNT,
) {
    override fun toString(): String = name
}
