/*
 * Logs the details of one outgoing ad request each time it is invoked: request, placement,
 * session, user and device identifiers, then the per-network extension data, the banner size if
 * present, wrapper, user agent and consent. As a function object it can be handed to a caller and
 * run later.
 */
package io.privonor.wave

internal class AdRequestLogger(
    private val adRequest: RequestAdRequest,
    private val sessionHolder: AdRepository,
    private val userInfo: UserMessage,
    private val deviceInfo: Device
) : () -> Unit {
    override fun invoke() {
        SdkLogger.log("\nRequesting ad: \nRequestID = ${adRequest.request_id}, \nPlacementID = ${adRequest.placement_config_id}, \n"+
        "SessionID = ${sessionHolder.metadataRepository.getSessionInfo().id}, \n" +
        "UserID = ${userInfo.userId}, \n" +
        "ExternalUserID = ${userInfo.ext?.externalUserId}, \n"+
        "DeviceID = ${deviceInfo.ifa}\n")

        SdkLogger.logInfo("\nadapters:\nMintegral = "+ adRequest.ext?.mintegral_ext + "\nvungle = " +
                adRequest.ext?.vungle_ext +
                "\nMeta = " +
                adRequest.ext?.meta_ext +
                "\nPangle = " +
                adRequest.ext?.pangle_ext +"\n")

        // Only requests that carry a banner log a size line, e.g. "Banner: size<W,H> = 320x50".
        adRequest.bid_request.banner?.let {
            SdkLogger.logInfo("\nBanner: size<W,H> = ${it.width}x${it.height}")
        }

        SdkLogger.logInfo("\nWrapper: ${adRequest.wrapper}")
        SdkLogger.logInfo("\nUA: ${adRequest.ua}")
        SdkLogger.logInfo("\nConsent: ${adRequest.bid_request.user?.ext?.consent}\n")
    }
}
