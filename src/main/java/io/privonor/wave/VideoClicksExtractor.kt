/*
 * Returns the child named VideoClicks of the wrapped DOM node each time it is invoked.
 */
package io.privonor.wave

import org.w3c.dom.Node

internal class VideoClicksExtractor(private val node: Node) : () -> Any?
{
    override fun invoke(): Any?
    {
        return node.getChild("VideoClicks")
    }
}
