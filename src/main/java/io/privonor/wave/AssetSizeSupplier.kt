/*
 * Reads an asset's dimensions from an XML node on each invoke, preferring assetWidth/assetHeight
 * and falling back to width/height.
 */
package io.privonor.wave

import org.w3c.dom.Node

class AssetSizeSupplier(
    private val parser: XmlAssetReader,
    private val assetNode: Node
) : () -> AssetDimensions {
    override fun invoke(): AssetDimensions {
        val assetWidth = XmlAttributes.readInt(assetNode, "assetWidth")
        val assetHeight = XmlAttributes.readInt(assetNode, "assetHeight")
        // Both must be positive: assetWidth 300 with assetHeight 0 gives null, so width/height are
        // read instead.
        val assetSize = if (assetWidth > 0 && assetHeight > 0) {
            AssetDimensions(assetWidth, assetHeight)
        } else {
            null
        }
        // Fall back to the plain width/height attributes when no valid asset size is given
        return assetSize ?: AssetDimensions(
            XmlAttributes.readInt(assetNode, "width"),
            XmlAttributes.readInt(assetNode, "height")
        )
    }
}
