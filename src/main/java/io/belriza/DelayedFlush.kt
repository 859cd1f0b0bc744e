package io.belriza

import kotlinx.coroutines.delay

/**
 * Waits for the queue's flush delay, then sends a [FlushEvent] unless the channel is already closed for sending.
 */
internal suspend fun PublishEventQueue.delayedFlush() {
  delay(flushDelay)
  // Skips the send once the channel is closed for sending, where send would throw.
  if (!channel.isClosedForSend) {
    channel.send(FlushEvent)
  }
}
