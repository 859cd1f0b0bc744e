package io.belriza

/** Follows the game's events while the app is in the foreground (between [onStart] and [onStop]). */
interface Tracker {
    fun onStart()

    fun onStop()

    /** What the tracker measured up to this event, or -1 when it measured nothing. */
    fun stopEvent(event: UserEvent): Double
}
