package io.privonor.wave

import android.content.Context
import io.privonor.wave.domain.PrivonorResults
import java.io.File
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathFactory
import kotlin.math.abs
import org.w3c.dom.Element
import org.w3c.dom.Node

/**
 * Reads a VAST ad: follows its wrappers (VastResolver), parses the resolved documents (VastParser)
 * and picks the video to play (the [mediaPicker]).
 */
class ParserRepository(private val mediaPicker: MediaPicker) {
    @Throws(VastException::class)
    fun parse(adm: String): VastModel {
        val resolver = VastResolver(mediaPicker)
        val builder = StringBuilder()
        resolver.resolveWrapper(adm.byteInputStream(), 0, builder)
        val document = resolver.toDocument(builder)
        return VastModel(
            impressions = VastParser.parseImpressions(document),
            mediaFile = mediaPicker.pickVideo(VastParser.parseCreatives(document).toMutableList()),
            companions = VastParser.parseCompanions(document),
            trackingEvents = VastParser.parseTrackingEvents(document),
            clickData = VastParser.parseVideoClicks(document),
        )
    }
}

/** A VAST ad that cannot be read; [code] tells which step failed. */
class VastException(val code: Int, message: String?, cause: Throwable? = null) : Exception(message, cause)

/** Hears the result of a parse. */
fun interface ResultListener<T> {
    fun onComplete(result: PrivonorResults<T>)
}

/** Chooses the media file to play among a creative's. */
interface MediaPicker {
    fun pickVideo(mediaFiles: MutableList<VastMediaFile>): VastMediaFile?
}

/** Orders media files by how close their area is to the device's. */
internal class MediaFileAreaComparator(private val deviceArea: Int) : Comparator<VastMediaFile> {
    override fun compare(first: VastMediaFile, second: VastMediaFile): Int =
        abs(first.width * first.height - deviceArea).compareTo(abs(second.width * second.height - deviceArea))
}

internal object XPathInitializer : () -> XPath {
    override fun invoke(): XPath = XPathFactory.newInstance().newXPath()
}

internal object XmlUtils {
    /** The node's text, CDATA included, trimmed. */
    fun extractText(node: Node): String = node.textContent?.trim().orEmpty()
}

/** Reads a `MediaFile` node into [mediaFiles]: its URL, type and size. */
internal class MediaFileParser(private val mediaFiles: MutableList<VastMediaFile>) : (Node) -> Unit {
    override fun invoke(node: Node) {
        val element = node as? Element ?: return
        mediaFiles += VastMediaFile(
            XmlUtils.extractText(element),
            element.getAttribute("type"),
            element.getAttribute("width").toIntOrNull() ?: 0,
            element.getAttribute("height").toIntOrNull() ?: 0,
        )
    }
}

/** Reads a `Companion` node into [companions]: its resources, click URLs and tracking. */
internal class CompanionParser(private val companions: MutableList<CompanionAd>) : (Node) -> Unit {
    override fun invoke(node: Node) {
        val element = node as? Element ?: return
        fun child(name: String): Element? = element.getElementsByTagName(name).item(0) as? Element
        fun text(name: String): String? = child(name)?.let(XmlUtils::extractText)?.ifEmpty { null }
        companions += CompanionAd(
            staticResource = text("StaticResource"),
            htmlResource = text("HTMLResource"),
            iframeResource = text("IFrameResource"),
            clickThrough = text("CompanionClickThrough"),
            clickTracking = text("CompanionClickTracking"),
            staticResourceFilePath = null,
            mimeType = child("StaticResource")?.getAttribute("creativeType")?.ifEmpty { null },
        ).apply {
            val tracking = element.getElementsByTagName("Tracking")
            trackingEvents = (0 until tracking.length).map { tracking.item(it) as Element }
                .associate { it.getAttribute("event").uppercase() to XmlUtils.extractText(it) }
        }
    }
}

/** Where the SDK keeps a downloaded media file, and whether it is there already. */
internal object MediaFileLocator {
    /** The media cache: the folder of the downloaded media files. */
    fun dir(context: Context): File = File(context.filesDir, "privonor/media")

    fun locate(context: Context, fileName: String): Pair<String, Boolean> {
        val file = File(dir(context), fileName)
        return file.absolutePath to file.exists()
    }
}
