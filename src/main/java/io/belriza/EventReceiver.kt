package io.belriza

/**
 * Takes the next event from the queue, blocking until one is available.
 */
internal suspend fun PublishEventQueue.receiveEvent(): Any = eventQueue.take()
