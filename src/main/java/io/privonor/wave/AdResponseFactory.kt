/*
 * Builds the TrackingParameters for an ad by merging the bid response's auction and campaign ids
 * with SDK, session, user and app data from the metadata repository, device info built with the
 * Google advertiser id, the wrapper name and version, and the placement, test and experiment
 * fields of the response.
 */
package io.privonor.wave

import okio.ByteString

class AdResponseFactory(
    val metadataRepository: MetadataRepository,
    val deviceUtil: DeviceInfoCollector2,
    val wrapperRepository: WrapperInfo
) {
    fun toAdModel(adResponse: AdResponse): TrackingParameters {
        return TrackingParameters(
            auction = adResponse.bidResponse.run {
                // Missing bid and impression ids become empty strings; timestamp stays null and
                // unknownFields empty.
                TrackingParameters.Auction(
                    id = auctionId,
                    bid_id = bidId ?: "",
                    imp_id = id ?: "",
                    bidder_name = bidder.name,
                    timestamp = null,
                    unknownFields = ByteString.EMPTY,
                )
            },
            sdk = metadataRepository.getSdkInfo(),
            session = metadataRepository.getSessionInfo(),
            user = metadataRepository.getUserData(),
            device = deviceUtil.buildRequestInfo(metadataRepository.getGoogleAdvertiserId()),
            campaign = adResponse.bidResponse.run {
                // Campaign and creative ids are copied as they are, with no defaults.
                TrackingParameters.Campaign(
                    id = campaignId,
                    creative_id = creativeId,
                )
            },
            app = metadataRepository.getAppInfo(),
            placement = adResponse.placement,
            is_test_user = adResponse.isTestUser,
            experiment = adResponse.experiment,
            extra = adResponse.extra,
            realistic_testing = adResponse.realisticTesting,
            wrapper = Wrapper(
                wrapperRepository.getWrapperName(),
                wrapperRepository.getWrapperVersion()
            ),
            experiments = adResponse.experiments
        )
    }
}
