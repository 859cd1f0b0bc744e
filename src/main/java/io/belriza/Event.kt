package io.belriza

/**
 * An event that the game tracks: its name and dimensions (lowercase keys, see InputValidator),
 * and a value with its unit.
 */
class Event @JvmOverloads constructor(
    val name: String,
    val dimensions: Map<String, String> = emptyMap(),
    val value: Double = 0.0,
    val unit: String? = null,
)

/** The game's event, as the trackers see it. */
typealias UserEvent = Event
