/*
 * Pulls impression URLs, media files with creative durations, tracking events, video click URLs
 * and companion ads out of an already built VAST Document through one shared XPath. Each function
 * returns fresh collections, so the calls can run in any order. parseImpressions,
 * parseTrackingEvents, parseVideoClicks and parseMediaFiles catch exceptions, log them and return
 * what was gathered so far. The XPath evaluation in parseCreatives and parseCompanions is not
 * wrapped, so its errors reach the caller. forEachNode is the common loop that hands each node of
 * a NodeList to a callback.
 */
package io.privonor.wave

import java.util.concurrent.TimeUnit
import javax.xml.xpath.XPath
import javax.xml.xpath.XPathConstants
import org.w3c.dom.CharacterData
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

object VastParser {

  /**
   * The XPath is created on the first getXPath call; Kotlin's default lazy is synchronized, so
   * concurrent first calls share one instance.
   */
  private val xPath = lazy(XPathInitializer)

  fun getXPath(): XPath = xPath.value

  fun parseImpressions(mainDoc: Document): List<String> {
    val impressionUrls: MutableList<String> = mutableListOf()
    try {
      // The leading double slash matches Impression elements at any depth, so every ad in the
      // document contributes.
      val expression = "//Impression"
      val impressions = getXPath().evaluate(
        expression,
        mainDoc,
        XPathConstants.NODESET
      ) as NodeList?
      impressions?.let { impressionNodeList ->
        forEachNode(impressionNodeList) { n ->
          if(XmlUtils.extractText(n).isNotEmpty()){
            // Blank impressions are skipped, and URLs keep document order.
            impressionUrls.add(XmlUtils.extractText(n))
          }
        }
      }
    } catch (e: Exception) {
      PrivonorLogger.logException(e)
    }
    return impressionUrls
  }

  /**
   * Parse the `Creative`(s) of a VAST document.
   * @param mainDoc The XML Document.
   * @return A list of Creatives.
   */
  fun parseCreatives(mainDoc: Document): List<VastMediaFile> {
    val creatives = mutableListOf<VastMediaFile>()
    (getXPath().evaluate(
      "//Creative",
      mainDoc,
      XPathConstants.NODESET
    ) as? NodeList)?.let { creativeNodeList ->
      forEachNode(creativeNodeList) { node ->
        var creativeLength: String? = null
        // Each Duration element overwrites creativeLength, so only the last one under a Creative
        // counts. A failure here is only reported, and the media files are still parsed.
        try {
          (node as? Element)
            ?.getElementsByTagName("Duration")?.let { durationNodes ->
              forEachNode(durationNodes) { durationNode ->
                creativeLength = XmlUtils.extractText(durationNode)
              }
            }
        } catch (e: Exception) {
          PrivonorLogger.logWarning("tryOptional WARNING", e)
          // The error reporter is reachable only after SDK initialization; otherwise a setup hint
          // is logged instead.
          if (ServiceLocator.isInitialized()) {
            ServiceLocator.errorReporter().report("TRY_OPTIONAL", e, ErrorSeverity.WARNING)
          } else {
            PrivonorLogger.logInfo("Please make sure you call PrivonorWave.initialize(applicationContext);")
          }
        }
        val mediaFiles = parseMediaFiles(node)
        val durationText = creativeLength
        if (!durationText.isNullOrEmpty()) {
          // Duration has the form HH:MM:SS with optional fractional seconds; unparsable values give 0
          val timeParts = durationText.split(":")
          var durationMillis = 0L
          // Example: "01:02:03.5" splits into 1, 2 and "3.5". The fraction is padded to "500",
          // giving 500 + 3600000 + 120000 + 3000 = 3723500 ms. Extra fraction digits are cut, so
          // ".1234" counts as 123 ms.
          if (timeParts.size >= 3) {
            timeParts[0].toLongOrNull()?.let { hours ->
              timeParts[1].toLongOrNull()?.let { minutes ->
                val secondParts = timeParts[2].split(".")
                secondParts[0].toLongOrNull()?.let { seconds ->
                  if (secondParts.size > 1) {
                    secondParts[1].take(3).padEnd(3, '0').toLongOrNull()?.let { fraction ->
                      durationMillis = fraction
                      durationMillis += TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) +
                        TimeUnit.SECONDS.toMillis(seconds)
                    }
                  } else {
                    durationMillis += TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(minutes) +
                      TimeUnit.SECONDS.toMillis(seconds)
                  }
                }
              }
            }
          }
          // Every media file of this creative gets the same duration, narrowed from Long to Int.
          mediaFiles.forEach {
            it.durationMillis = durationMillis.toInt()
          }
        }
        creatives += mediaFiles
      }
    } ?: run {
      // This fallback runs only when the result is not a NodeList; it gathers media files from the
      // whole document, without durations.
      creatives += parseMediaFiles(mainDoc)
    }

    return creatives
  }

  /**
   * Parse the tracking events found in the `Linear` and `NonLinearAds`
   * creatives of `InLine` and `Wrapper` ads.
   * @param mainDoc The XML Document.
   * @return A Map containing the upper-cased event name as a key and the URLs as a value.
   */
  fun parseTrackingEvents(
    mainDoc: Document
  ): Map<String, List<String>> {
    val trackingEvents = mutableMapOf<String, MutableList<String>>()
    // The union covers Linear and NonLinearAds tracking for both InLine and Wrapper ads under a
    // VASTS root; Tracking elements elsewhere are ignored.
    val trackingCreativeXPATH =
      "/VASTS/VAST/Ad/InLine/Creatives/Creative/Linear/TrackingEvents/Tracking" +
              "|/VASTS/VAST/Ad/InLine/Creatives/Creative/NonLinearAds/TrackingEvents/Tracking" +
              "|/VASTS/VAST/Ad/Wrapper/Creatives/Creative/Linear/TrackingEvents/Tracking" +
              "|/VASTS/VAST/Ad/Wrapper/Creatives/Creative/NonLinearAds/TrackingEvents/Tracking"

    try {
      val creatives = getXPath().evaluate(
        trackingCreativeXPATH,
        mainDoc,
        XPathConstants.NODESET
      ) as NodeList?
      creatives?.also { creativeNodeList ->
        forEachNode(creativeNodeList) { creativeNode ->
          val eventName = creativeNode
            .attributes
            .getNamedItem("event")
            ?.nodeValue
            ?.takeIf { it.isNotEmpty() }
            ?.uppercase()
          // Tracking elements with a missing or empty event attribute are skipped.
          if (eventName != null) {
            var eventUrl = ""
            val textNodes = creativeNode.childNodes
            // Takes the first child whose trimmed text is non-empty. A child that is not character
            // data throws, and the outer catch ends the whole scan.
            for (textIndex in 0 until textNodes.length) {
              eventUrl = (textNodes.item(textIndex) as CharacterData).data.trim()
              if (eventUrl.isNotEmpty()) break
            }
            if (eventUrl.isNotEmpty()) {
              // Repeated events append in document order, e.g. two start events give "START"
              // mapped to the first URL and then the second.
              val urls = trackingEvents[eventName] ?: mutableListOf()
              urls += eventUrl
              trackingEvents[eventName] = urls
            }
          }
        }
      }
    } catch (e: Exception) {
      PrivonorLogger.logException(e)
    }

    return trackingEvents
  }

  /**
   * Parse “VideoClicks“.
   * @param mainDoc The XML Document.
   * @return A [VideoClicks] object.
   */
  fun parseVideoClicks(mainDoc: Document): VideoClicks {
    var clickThrough: String? = null
    val clickTracking = mutableListOf<String>()
    val customClick = mutableListOf<String>()
    try {
      val usages = getXPath().evaluate(
        "//VideoClicks",
        mainDoc,
        XPathConstants.NODESET
      ) as NodeList?
      if (usages != null) {
        // Children of all VideoClicks elements are merged. Whitespace text nodes between elements
        // have no children, so their value stays empty and they are skipped.
        for (usageIndex in 0 until usages.length) {
          val childNodes = usages.item(usageIndex).childNodes
          for (nodeIndex in 0 until childNodes.length) {
            val node = childNodes.item(nodeIndex)
            val name = node.nodeName
            var value = ""
            val textNodes = node.childNodes
            for (textIndex in 0 until textNodes.length) {
              value = (textNodes.item(textIndex) as CharacterData).data.trim()
              if (value.isNotEmpty()) break
            }
            if (value.isNotEmpty()) {
              // Names match case-insensitively; the last ClickThrough wins, while tracking and
              // custom clicks accumulate.
              when (name.lowercase()) {
                "clickthrough" -> clickThrough = value
                "clicktracking" -> clickTracking += value
                "customclick" -> customClick += value
              }
            }
          }
        }
      }
    } catch (e: Exception) {
      PrivonorLogger.logException(e)
    }

    return VideoClicks(
      clickThrough = clickThrough,
      clickTracking = clickTracking,
      customClick = customClick
    )
  }

  /**
   * Parse the `MediaFile` tag.
   * @param parentNode The parent node (should have been `Creative`).
   * @return A list of media files.
   */
  fun parseMediaFiles(
    parentNode: Node
  ): List<VastMediaFile> {
    val videoAds = mutableListOf<VastMediaFile>()
    try {
      (parentNode as? Element)?.getElementsByTagName("MediaFile")?.let { mediaNodes ->
        forEachNode(mediaNodes, MediaFileParser(videoAds))
      }
    } catch (e: Exception) {
      PrivonorLogger.logException(e)
    }
    return videoAds
  }

  fun parseCompanions(
    mainDoc: Document
  ): List<CompanionAd> {
    val companions = mutableListOf<CompanionAd>()
    ((getXPath().evaluate(
      "//Companion",
      mainDoc,
      XPathConstants.NODESET
    ) as? NodeList?)?.let { vastCompanions ->
      val companionParser = CompanionParser(companions)
      // Each Companion node goes to one CompanionParser built over companions, and that list is
      // returned.
      forEachNode(
        nodeList = vastCompanions,
        function = companionParser
      )
    })
    return companions
  }

  fun forEachNode(nodeList: NodeList, function: (Node) -> Unit) {
    if (nodeList.length > 0) {
      (0 until nodeList.length).forEach { index ->
        function(nodeList.item(index))
      }
    }
  }
}
