/*
 * Closes the target's send channel, then suspends until one value is received.
 */
package io.belriza

internal suspend fun drainChannel(target: DrainTarget) {
    target.sendChannel.close()
    target.channel.receive()
}
