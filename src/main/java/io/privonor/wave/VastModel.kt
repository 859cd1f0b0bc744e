/*
 * Holds a parsed VAST ad and converts it to and from org.json objects so it can be cached with its
 * ad. VastModel passes its serializer to JsonModel. VastModelSerializer writes each part as a
 * nested object or array, and fromJson reverses this, reading a missing part as empty or null
 * instead of failing. CompanionAd has its own serializer, which this serializer calls for each
 * companion; VastMediaFile and VideoClicks are written inline. The key names in toJson and
 * fromJson must stay in step, because a renamed key reads back as empty.
 */
package io.privonor.wave

import org.json.JSONArray
import org.json.JSONObject

/**
 * A parsed VAST ad, as VastParser reads it: impression URLs, the chosen media file, the companion
 * ads, the tracking URLs by upper-case event name, and the video's click URLs. It is cached with
 * its ad as JSON.
 */
class VastModel(
    val impressions: List<String> = emptyList(),
    val mediaFile: VastMediaFile? = null,
    val companions: List<CompanionAd> = emptyList(),
    val trackingEvents: Map<String, List<String>> = emptyMap(),
    val clickData: VideoClicks = VideoClicks(),
) : JsonModel<VastModel>(serializer) {

    /**
     * Keeps no state, so the single instance held by the companion object serves every model.
     */
    class VastModelSerializer : JsonSerializer<VastModel> {
        override fun toJson(value: VastModel): JSONObject = JSONObject().apply {
            put("impressions", JSONArray(value.impressions))
            // The mediaFile object is written only when there is a media file, so on reading its
            // absence gives a null mediaFile.
            value.mediaFile?.let { file ->
                put("mediaFile", JSONObject().put("url", file.url).put("mimeType", file.mimeType).put("width", file.width)
                    .put("height", file.height).put("durationMillis", file.durationMillis).put("localPath", file.localPath))
            }
            // Each companion is written by CompanionAd's serializer, so CompanionAd's key names,
            // not this class's, apply inside this array.
            put("companions", JSONArray(value.companions.map { it.toJson() }))
            // Example: a map from START to [a, b] becomes {"START":["a","b"]}, and urlsFromJson
            // reads it back as the same map.
            put("trackingEvents", urlsToJson(value.trackingEvents))
            // A null clickThrough is left out by org.json's put, and fromJson turns the resulting
            // empty optString back into null.
            put("clickData", JSONObject().put("clickThrough", value.clickData.clickThrough)
                .put("clickTracking", JSONArray(value.clickData.clickTracking))
                .put("customClick", JSONArray(value.clickData.customClick)))
        }

        /**
         * A null json gives a null model; any other object yields a model, with each missing key
         * falling back to an empty list, null or the default VideoClicks.
         */
        override fun fromJson(json: JSONObject?): VastModel? = json?.run {
            // getJSONObject throws on a companion entry that is not an object. mapNotNull drops
            // null results, which fromJson returns only for a null argument.
            VastModel(
                impressions = strings(optJSONArray("impressions")),
                mediaFile = optJSONObject("mediaFile")?.let { file ->
                    VastMediaFile(file.optString("url"), file.optString("mimeType"), file.optInt("width"), file.optInt("height"))
                        .apply {
                            // optInt gives 0 when the key is missing, which matches the field's
                            // initial value.
                            durationMillis = file.optInt("durationMillis")
                            // org.json's put removes a key whose value is null, so a null path is
                            // not stored and optString returns an empty string. ifEmpty turns that
                            // back into null, so an empty path also reads back as null.
                            localPath = file.optString("localPath").ifEmpty { null }
                        }
                },
                companions = optJSONArray("companions")?.let { array ->
                    (0 until array.length()).mapNotNull { CompanionAd.serializer.fromJson(array.getJSONObject(it)) }
                }.orEmpty(),
                trackingEvents = urlsFromJson(optJSONObject("trackingEvents")),
                clickData = optJSONObject("clickData")?.let { clicks ->
                    VideoClicks(
                        clicks.optString("clickThrough").ifEmpty { null },
                        strings(clicks.optJSONArray("clickTracking")),
                        strings(clicks.optJSONArray("customClick")),
                    )
                } ?: VideoClicks(),
            )
        }

        /**
         * Each event name becomes a key whose value is an array of its URLs, in list order.
         */
        private fun urlsToJson(urls: Map<String, List<String>>) =
            JSONObject().apply { urls.forEach { (event, list) -> put(event, JSONArray(list)) } }

        /**
         * A key whose value is not an array maps to an empty list, because optJSONArray returns
         * null and strings turns null into an empty list.
         */
        private fun urlsFromJson(json: JSONObject?): Map<String, List<String>> =
            json?.keys()?.asSequence()?.associateWith { strings(json.optJSONArray(it)) }.orEmpty()

        /**
         * A null array, as from a missing key, yields an empty list; otherwise entries are read by
         * index in order.
         */
        private fun strings(array: JSONArray?): List<String> =
            array?.let { (0 until it.length()).map(it::getString) }.orEmpty()
    }

    companion object {
        val serializer: JsonSerializer<VastModel> = VastModelSerializer()
    }
}

/** A media file of a VAST creative; its duration and its local copy are filled in later. */
class VastMediaFile(val url: String?, val mimeType: String?, val width: Int, val height: Int) {
    /**
     * Stays 0 until set. fromJson also reads a missing value as 0.
     */
    var durationMillis: Int = 0
    var localPath: String? = null
}

/**
 * A VAST companion ad (the end card): its resources, its click URLs, the local copy of its image
 * and its tracking URL by event. It is cached as JSON.
 */
class CompanionAd(
    val staticResource: String?,
    val htmlResource: String?,
    val iframeResource: String?,
    val clickThrough: String?,
    val clickTracking: String?,
    var staticResourceFilePath: String?,
    val mimeType: String? = null,
) : JsonModel<CompanionAd>(serializer) {
    /**
     * This is not a constructor parameter, so fromJson sets it after construction. Both directions
     * store it under the singular key trackingEvent.
     */
    var trackingEvents: Map<String, String> = emptyMap()

    companion object {
        val serializer = object : JsonSerializer<CompanionAd> {
            override fun toJson(value: CompanionAd): JSONObject = JSONObject()
                .put("staticResource", value.staticResource).put("htmlResource", value.htmlResource)
                .put("iframeResource", value.iframeResource).put("clickThrough", value.clickThrough)
                .put("clickTracking", value.clickTracking).put("staticResourceFilePath", value.staticResourceFilePath)
                .put("mimeType", value.mimeType).put("trackingEvent", JSONObject(value.trackingEvents))

            override fun fromJson(json: JSONObject?): CompanionAd? = json?.run {
                // Each text field reads both a missing key and an empty string as null.
                fun text(name: String) = optString(name).ifEmpty { null }
                CompanionAd(
                    text("staticResource"), text("htmlResource"), text("iframeResource"), text("clickThrough"),
                    text("clickTracking"), text("staticResourceFilePath"), text("mimeType"),
                ).apply {
                    // A missing trackingEvent object gives an empty map.
                    trackingEvents = optJSONObject("trackingEvent")?.let { events ->
                        events.keys().asSequence().associateWith { events.getString(it) }
                    }.orEmpty()
                }
            }
        }
    }
}

/** The click URLs of a VAST video. */
class VideoClicks(
    val clickThrough: String? = null,
    val clickTracking: List<String> = emptyList(),
    val customClick: List<String> = emptyList(),
)
