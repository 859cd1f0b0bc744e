/*
 * Checks MetadataRepository with real collaborators that all share one ProgrammaticRefPrefs over
 * the Robolectric application. Values written into the prefs come back as request metadata (app,
 * user, SDK, session, device). Cached ads survive a cleared memory cache and expire by their
 * banner refresh rate. An SDK version change clears cached ads, and old downloaded media is
 * deleted. memoryCache belongs to the companion, shared by every repository, so it is cleared
 * before each test and again within tests to force reads from the prefs.
 */
package io.privonor.wave

import android.provider.Settings
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MetadataRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same prefs feed the repository and its collaborators, so a value the test puts here is
     * what the repository reads.
     */
    private val prefs = ProgrammaticRefPrefs(app)
    private val repository = MetadataRepository(
        app, PackageInfoReader(app, prefs), DeviceInfoCollector2(app), UserRepository(prefs), prefs, AdapterRegistry(),
    )

    @Before
    fun clearMemory() {
        MetadataRepository.memoryCache.clear()
    }

    @Test
    fun givesTheAppUserSdkSessionAndDeviceOfRequests() {
        // The device's dpidSha1 below is the SHA-1 of this ANDROID_ID.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f")
        prefs.putValue("io.privonor.wave.sdk.hash", "game-key")
        prefs.putValue("io.privonor.wave.USER_YOB", 1990)
        prefs.putValue("io.privonor.wave.USER_GENDER", "F")
        prefs.putValue("io.privonor.wave.EXTERNAL_USER_ID", "player-7")
        prefs.putValue("io.privonor.wave.GOOGLE_ADVERTISER_ID", "ad-id-1")

        val appInfo = repository.getAppInfo()
        assertEquals("gg.valrerel.catescape", appInfo.packageName)
        assertEquals(646L, appInfo.versionCode)
        val user = repository.getUserData()
        // The user id is never written by the test, so the repository's value is compared with
        // whatever the prefs now hold.
        assertEquals(prefs.getValue<String>("io.privonor.wave.USER_ID"), user.userId)
        assertEquals(1990, user.yearOfBirth)
        assertEquals("F", user.gender)
        assertEquals("player-7", user.ext?.externalUserId)
        assertEquals("game-key", repository.getSdkInfo().hash)
        assertEquals(101060L, repository.getSdkInfo().versionCode)
        assertNotNull(repository.getSessionInfo().id)

        val device = repository.getDeviceInfo()
        assertEquals("ad-id-1", device.ifa)
        assertEquals("5e1f0a2b3c4d5e6f".sha1(), device.dpidSha1)
        assertEquals(DeviceType.MOBILE, device.deviceType)
        assertEquals(35, device.extension?.sdk_info?.sdk_int)
        // The app's own process: the only one that Android 8 and later lists to an app.
        assertEquals(1, device.extension?.hardware_info?.running_processes)
        // Later calls refresh the advertising id.
        prefs.putValue("io.privonor.wave.GOOGLE_ADVERTISER_ID", "ad-id-2")
        // Cleared so that the device info is built again rather than served from memory.
        MetadataRepository.memoryCache.clear()
        assertEquals("ad-id-2", repository.getDeviceInfo().ifa)
    }

    @Test
    fun cachedAdsOutliveMemoryAndExpireAfterTheirRefreshRate() {
        // Cached now with a 30 s refresh rate, so it is still fresh when read back.
        val ad = CacheableAdResponse("home", "r1", adResponse(30), System.currentTimeMillis())
        assertTrue(repository.cacheAd(ad))
        MetadataRepository.memoryCache.clear()
        // Found by its placement id and the format of its placement.
        val cached = repository.getCachedAd("home", AdFormat.VIDEO_INTERSTITIAL)!!
        assertEquals("r1", cached.requestId)
        assertEquals("a1", cached.adResponse.bidResponse.auctionId)
        assertFalse(cached.isExpired)

        // 31 000 ms old against a 30 s refresh rate: expired.
        assertTrue(CacheableAdResponse("home", "r2", adResponse(30), System.currentTimeMillis() - 31_000).isExpired)
        // With no refresh rate, even an ad with a timestamp of 0 does not expire.
        assertFalse(CacheableAdResponse("home", "r3", adResponse(null), 0L).isExpired)
    }

    @Test
    fun anotherSdkVersionClearsCachedAdsAndOldMediaGoes() {
        // A stored version code other than 101060 counts as another SDK version.
        prefs.putValue("io.privonor.wave.PRIVONOR_VERSION_CODE", 100000L)
        repository.cacheAd(CacheableAdResponse("home", "r1", adResponse(30), System.currentTimeMillis()))
        repository.cacheNextAd(CacheableAdResponse("home", "r2", adResponse(30), System.currentTimeMillis()))
        repository.setAdStatus("home", "r1", AdFormat.VIDEO_INTERSTITIAL)

        repository.handleNewSdkVersion()

        assertNull(repository.getCachedAd("home", AdFormat.VIDEO_INTERSTITIAL))
        assertFalse(repository.getAdStatus("home", "r1", AdFormat.VIDEO_INTERSTITIAL))
        // The placement's next ad survives the version change under its NEXT_AD key.
        assertNotNull(prefs.getValue<String>("home_VIDEO_INTERSTITIAL_NEXT_AD"))
        assertEquals(101060L, prefs.getValue<Long>("io.privonor.wave.PRIVONOR_VERSION_CODE"))

        val old = File(app.filesDir, "old.mp4").apply { writeText("old") }
        val recent = File(app.filesDir, "recent.mp4").apply { writeText("recent") }
        repository.addDownloadedFile(old.path)
        repository.addDownloadedFile(recent.path)
        // A file's download time is kept under its path; this one is 8 days back, 691 200 000 ms.
        prefs.putValue(old.path, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)

        repository.cleanMediaCache()

        assertFalse(old.exists())
        assertTrue(recent.exists())
        // The deleted file's path is also dropped from the set of downloaded files.
        assertEquals(setOf(recent.path), prefs.getValue<Set<String>>("io.privonor.wave.DOWNLOADED_FILES"))
    }

    /**
     * Builds an interstitial response for the "home" placement with the given banner refresh rate;
     * null gives one that never expires.
     */
    private fun adResponse(refreshRateSeconds: Long?) = AdResponse(
        bidResponse = BidResponse(auctionId = "a1", bidder = BidResponse.Bidder(name = "PRIVONOR")),
        requestId = "r1",
        placement = Placement(id = "home", format = AdFormat.VIDEO_INTERSTITIAL),
        bannerRefreshRateSeconds = refreshRateSeconds,
    )
}
