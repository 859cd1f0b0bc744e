/*
 * Asks the activity of the banner for adUnitId to open eventName; does nothing if the banner,
 * reference or activity is missing.
 */
package io.privonor.wave

internal class ShowBannerAdTask(
    private val owner: BannerAdController,
    private val adUnitId: String,
    private val eventName: String
) : () -> Unit {
    override fun invoke() {
        owner.bannerViewHandler.getBanner(adUnitId)
            ?.activityRef?.get()?.let {
                it.openUrl(eventName)
            }
    }
}
