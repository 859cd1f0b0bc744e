package io.privonor.wave

import android.os.Parcelable
import org.json.JSONObject

/**
 * A state of the ad screen: the main view ([MainViewState]: the MRAID page or the video), the end
 * card ([EmptyParcelable]), the install prompt ([SingletonParcelable]) and closed ([SignalParcelable]).
 */
sealed interface ViewState : Parcelable

/** What the main view of the ad screen shows. */
enum class ViewType {
    MRAID,
    VAST,
}

/** The install prompt, as MraidUIView names it. */
internal val FallbackView: ViewState get() = SingletonParcelable

/** The closed state, as MraidUIView names it. */
internal val CloseState: ViewState get() = SignalParcelable.instance

/**
 * Which ad screen shows an ad: the MRAID page (also SIGNAL) or the VAST video (also VIDEO_AD), and
 * the markup ads that the page shows like MRAID.
 */
enum class AdViewType {
    MRAID,
    VAST,
    MARKUP;

    companion object {
        @JvmField
        val SIGNAL = MRAID

        @JvmField
        val VIDEO_AD = VAST
    }
}

typealias AdFormat2 = AdViewType

/**
 * The install prompt of an ad: its template's URL, the downloaded copy at [downloadedTemplatePath],
 * and the [params] that the copy is opened with.
 */
class AdState(
    val templateUrl: String,
    val downloadedTemplatePath: String,
    val params: String,
) : JsonModel<AdState>(serializer) {
    val basePath: String get() = downloadedTemplatePath

    companion object {
        val serializer = object : JsonSerializer<AdState> {
            override fun toJson(value: AdState): JSONObject = JSONObject().put("templateUrl", value.templateUrl)
                .put("downloadedTemplatePath", value.downloadedTemplatePath).put("params", value.params)

            override fun fromJson(json: JSONObject?): AdState? = json?.run {
                AdState(getString("templateUrl"), getString("downloadedTemplatePath"), getString("params"))
            }
        }
    }
}
