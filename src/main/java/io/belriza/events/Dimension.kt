package io.belriza.events

/** Dimension keys that the SDK gives a meaning. */
enum class Dimension(private val key: String) {
    JT_TOKEN("jt_token"),
    JT_LEVEL_NAME("jt_level_name");

    override fun toString(): String = key
}
