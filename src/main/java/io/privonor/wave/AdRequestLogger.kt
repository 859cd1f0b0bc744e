package io.privonor.wave

/**
 * Implements () -> Unit, so it can be passed anywhere a no-argument lambda is expected. The
 * session id is read when invoked, not when constructed.
 */
internal class AdRequestLogger(
    private val adRequest: RequestAdRequest,
    private val sessionHolder: AdRepository,
    private val userInfo: UserMessage,
    private val deviceInfo: Device
) : () -> Unit {
    override fun invoke() {
        SdkLogger.log("\nRequesting ad: \nRequestID = ${adRequest.requestId}, \nPlacementID = ${adRequest.placementConfigId}, \n"+
        "SessionID = ${sessionHolder.sessionManager.currentSession().sessionId}, \n" +
        "UserID = ${userInfo.userId}, \n" +
        "ExternalUserID = ${userInfo.ext?.externalUserId}, \n"+
        "DeviceID = ${deviceInfo.ifa}\n")

        // Missing adapter extensions print as "null" rather than being skipped.
        SdkLogger.logInfo("\nadapters:\nMintegral = "+ adRequest.ext?.mintegral + "\nvungle = " +
                adRequest.ext?.vungle +
                "\nMeta = " +
                adRequest.ext?.meta +
                "\nPangle = " +
                adRequest.ext?.pangle +"\n")

        // The banner line is logged only for banner requests that carry a size.
        adRequest.bidRequest.bannerSize?.let {
            SdkLogger.logInfo("\nBanner: size<W,H> = ${it.width}x${it.height}")
        }

        SdkLogger.logInfo("\nWrapper: ${adRequest.wrapper}")
        SdkLogger.logInfo("\nUA: ${adRequest.ua}")
        SdkLogger.logInfo("\nConsent: ${adRequest.bidRequest.user?.ext?.consent}\n")
    }
}
