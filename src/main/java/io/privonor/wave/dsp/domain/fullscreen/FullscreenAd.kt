/*
 * Models a resolved fullscreen ad as a sealed hierarchy with two subclasses, Vast and MRAID. Each
 * subclass forwards its own constructor arguments to one shared base constructor and fixes the
 * format field to its own FullscreenAdFormat value, so callers never pass format. Vast takes
 * privonorClickUrl ahead of responseExtras but hands them on in base order. It takes no view URL:
 * it uses the first impression URL of its VAST model, and gets null when that list is empty. MRAID
 * takes the view URL directly. The base keeps every common field read-only except installPrompt,
 * which is set after creation.
 */
package io.privonor.wave.dsp.domain.fullscreen

import io.privonor.joshi.k0
import io.privonor.wave.ad.AdType
import io.privonor.wave.dsp.domain.Auction
import io.privonor.wave.dsp.domain.Campaign
import io.privonor.wave.dsp.domain.Experiment
import io.privonor.wave.dsp.domain.TestUser
import io.privonor.wave.dsp.domain.fullscreen.vast.UIOptions
import io.privonor.wave.dsp.domain.fullscreen.vast.VastModel
import io.privonor.wave.dsp.domain.AdResponseExtraValue

/**
 * The base class of all Ads that resolve as Fullscreen Ad.
 */
sealed class FullscreenAd(
    val id: String,
    val type: AdType,
    val placementId: String,
    val bidderName: String,
    val auction: Auction,
    val experiment: Experiment,
    val experimentsPartition: Int?,
    val experiments: List<Experiment>?,
    val campaign: Campaign,
    val testUser: TestUser,
    val isPrivonor: Boolean,
    val responseExtras: Map<String, AdResponseExtraValue>?,
    val privonorViewUrl: String?,
    val privonorClickUrl: String?,
    val payloadIdentifier: String,
    val isOmEnabled: Boolean,
    val uiOptions: UIOptions?,
    val format: FullscreenAdFormat,
    val impressionTrackers: List<String>,
) {
    /**
     * Not a constructor parameter of the base or either subclass, so every new instance starts
     * with null here and any value must be assigned afterwards; the MRAID JSON adapter does this
     * after construction, only when the installPrompt key was present in its input.
     */
    var installPrompt: InstallPromptModel? = null

    /**
     * An Ad resolved as a Fullscreen VAST Ad.
     *
     * @param vastModel The VAST model of the Ad.
     */
    @k0
    class Vast(
        id: String,
        type: AdType,
        placementId: String,
        bidderName: String,
        auction: Auction,
        experiment: Experiment,
        experimentsPartition: Int?,
        experiments: List<Experiment>?,
        campaign: Campaign,
        testUser: TestUser,
        isPrivonor: Boolean,
        privonorClickUrl: String?,
        responseExtras: Map<String, AdResponseExtraValue>?,
        impressionTrackers: List<String>,
        payloadIdentifier: String,
        isOmEnabled: Boolean,
        options: UIOptions?,
        val vastModel: VastModel,
        var clickUrl: String? = null,
    ) : FullscreenAd(
        id,
        type,
        placementId,
        bidderName,
        auction,
        experiment,
        experimentsPartition,
        experiments,
        campaign,
        testUser,
        isPrivonor,
        responseExtras,
        // The first URL of the VAST model serves as the view URL.
        vastModel.impressionUrls.firstOrNull(),
        privonorClickUrl,
        payloadIdentifier,
        isOmEnabled,
        options,
        FullscreenAdFormat.VAST,
        impressionTrackers,
    )

    /**
     * An Ad resolved as a Fullscreen MRAID Ad.
     */
    @k0
    class MRAID(
        id: String,
        type: AdType,
        placementId: String,
        bidderName: String,
        auction: Auction,
        experiment: Experiment,
        experimentsPartition: Int?,
        experiments: List<Experiment>?,
        campaign: Campaign,
        testUser: TestUser,
        isPrivonor: Boolean,
        responseExtras: Map<String, AdResponseExtraValue>?,
        privonorViewUrl: String?,
        privonorClickUrl: String?,
        impressionTrackers: List<String>,
        payloadIdentifier: String,
        isOmEnabled: Boolean,
        options: UIOptions?,
    ) : FullscreenAd(
        id,
        type,
        placementId,
        bidderName,
        auction,
        experiment,
        experimentsPartition,
        experiments,
        campaign,
        testUser,
        isPrivonor,
        responseExtras,
        privonorViewUrl,
        privonorClickUrl,
        payloadIdentifier,
        isOmEnabled,
        options,
        FullscreenAdFormat.MRAID,
        impressionTrackers,
    )
}
