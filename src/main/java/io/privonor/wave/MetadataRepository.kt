/*
 * Gathers the app, device, user, SDK and session metadata for ad requests, and keeps per-placement
 * ad state: cached ad responses, shown flags, an auto-reload count and downloaded media files.
 * Most reads look in the process-wide memoryCache first, fall back to SharedPref, and copy any
 * value found back into memoryCache; most writes go to both layers. Ad entries use keys joined
 * with "_" from the placement id, the format's toString and, for status keys, the request id.
 * handleNewSdkVersion wipes memoryCache and ad-related preference keys when the stored SDK version
 * code is not 101060. cleanMediaCache, at most once per calendar day, deletes tracked files whose
 * recorded time is over a week old. Optional steps that throw are logged and sent to the error
 * reporter when SdkInstance is initialized; otherwise a warning to call initialize is logged.
 */
package io.privonor.wave

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.text.format.DateUtils
import androidx.core.content.pm.PackageInfoCompat
import okio.ByteString
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import kotlin.collections.joinToString
import kotlin.reflect.KClass
import kotlin.text.endsWith

class MetadataRepository(
    private val context: Context,
    private val sdkUtil: SdkUtil,
    private val deviceUtil: DeviceUtil,
    private val userRepository: UserRepository,
    val sharedPref: SharedPref,
    private val adapterFactory: AdapterFactory
) {

    /**
     * Set by the first getDeviceInfo call and never reset here, so the fields that getDeviceInfo
     * does not refresh keep their values from that first build.
     */
    private var cachedDeviceInfo: Device? = null

    /**
     * Built on the first getAppInfo call and then reused. A failed version lookup becomes 0L and a
     * failed installer lookup becomes null, so building AppInfo never throws from these two steps.
     */
    @get:JvmName("appInfoLazy")
    private val appInfo by lazy {

        val packageName = context.packageName
        val msdkName = sdkUtil.getSdkName()
        // PackageInfoCompat.getLongVersionCode returns the long version code on newer Android
        // releases and the plain versionCode on older ones. Any exception falls through to 0L.
        val versionCode = (try {
            PackageInfoCompat.getLongVersionCode(sdkUtil.context.packageManager.getPackageInfo(sdkUtil.context.packageName, 0))
        } catch (e: Exception) {
            PrivonorLogger.logError("tryOptional WARNING", e)
            if (SdkInstance.isInitialized()) {
                SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            null
        }) ?: 0L
        val installerPackage = try {
            // On API 30 and later, InstallSourceInfo gives the installing, initiating and
            // originating packages. packageSource is only available from API 33, so it is null
            // below that level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val installSourceInfo = sdkUtil.context.packageManager.getInstallSourceInfo(sdkUtil.context.packageName)
                InstallerInfo(
                    installSourceInfo.installingPackageName,
                    installSourceInfo.initiatingPackageName,
                    installSourceInfo.originatingPackageName,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) installSourceInfo.packageSource else null
                )
            } else {
                // Below API 30, only the installer package name is available through
                // getInstallerPackageName.
                InstallerInfo(sdkUtil.context.packageManager.getInstallerPackageName(sdkUtil.context.packageName))
            }
        } catch (e: Exception) {
            PrivonorLogger.logError("tryOptional WARNING", e)
            if (SdkInstance.isInitialized()) {
                SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            // A null here means AppInfo is built without installer info rather than failing.
            null
        }

        AppInfo(
            sdkName = msdkName,
            packageName = packageName,
            versionCode = versionCode,
            installerInfo = installerPackage
        )
    }

    /**
     * The session id is read once, on first access. If userRepository.userSessionId changes later,
     * getSessionInfo still returns the SessionInfo built from the first value.
     */
    @get:JvmName("sessionInfoLazy")
    private val sessionInfo by lazy {
        SessionInfo(userRepository.userSessionId, ByteString.EMPTY)
    }

    // The SDK's preferences under the names their users give them; the UA parameters are kept there.
    val prefs: SharedPref get() = sharedPref
    val preferenceStore: SharedPref get() = sharedPref
    val preferences: SharedPref get() = sharedPref
    val persistentCache: SharedPref get() = sharedPref
    /**
     * Unlike the aliases above, this returns the repository itself, not sharedPref.
     */
    val uaParametersStore: MetadataRepository get() = this

    /** The SDK's ad adapters, whose bidding tokens go into ad requests. */
    val adaptersManager: AdapterFactory get() = adapterFactory

    /** Gives the device's advertising id. */
    val advertisingIdProvider: DeviceUtil get() = deviceUtil

    /**
     * Exposed as the Lazy object rather than its value, so callers read .value. readMetaData runs
     * at most once, on the first such read.
     */
    val publisherId = lazy {
        sdkUtil.readMetaData("io.privonor.wave.publisher.id")
    }

    /**
     * Returns false only when writing the JSON to SharedPref throws. The memory entry is written
     * first and stays in place, so getCachedAd in this process still finds the ad. Example:
     * placementId "p1" and a format whose toString is "X" give the key "p1_X".
     */
    fun cacheAd(cacheableAdResponse: CacheableAdResponse): Boolean {
        val placementId = cacheableAdResponse.placementId
        val key = listOf(placementId, cacheableAdResponse.adResponse.placement.format.toString()).joinToString("_")
        // The memory write comes before the persistent write, so the in-memory copy does not
        // depend on that write succeeding.
        memoryCache[key] = cacheableAdResponse
        return try {
            sharedPref.putValue(key, cacheableAdResponse.toJsonString())
            true
        } catch (e: Exception) {
            PrivonorLogger.logError("tryOptional WARNING", e)
            if (SdkInstance.isInitialized()) {
                SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            false
        }
    }

    /**
     * Persisted only, with no memoryCache entry. The "_NEXT_AD" suffix keeps this key apart from
     * cacheAd's key for the same placement ("p1_X_NEXT_AD" against "p1_X"). clearNextAd removes
     * it.
     */
    fun cacheNextAd(cache: CacheableAdResponse): Boolean = try {
        val placementId = cache.placementId
        val key = listOf(placementId, cache.adResponse.placement.format.toString(), "NEXT_AD").joinToString("_")
        sharedPref.putValue(key, cache.toJsonString())
        true
    } catch (e: Exception) {
        PrivonorLogger.logError("tryOptional WARNING", e)
        if (SdkInstance.isInitialized()) {
            SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
        } else {
            PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
        false
    }

    /**
     * A found id is kept in memoryCache. A missing id is not cached, so each call reads the
     * preferences again until an id has been stored.
     */
    fun getGoogleAdvertiserId(): String? {
        var did = memoryCache["io.privonor.wave.GOOGLE_ADVERTISER_ID"] as? String
        if (did == null) {
            val preferences = sharedPref.getPreferences()
            val valueType: KClass<*> = String::class
            did = when (valueType) {
                // The String branch is the one taken; it yields null when the key is absent.
                String::class -> preferences.getString("io.privonor.wave.GOOGLE_ADVERTISER_ID", null)
                Int::class -> preferences.getInt("io.privonor.wave.GOOGLE_ADVERTISER_ID", -1) as String?
                Boolean::class -> preferences.getBoolean("io.privonor.wave.GOOGLE_ADVERTISER_ID", false) as String?
                Float::class -> preferences.getFloat("io.privonor.wave.GOOGLE_ADVERTISER_ID", -1.0f) as String?
                Long::class -> preferences.getLong("io.privonor.wave.GOOGLE_ADVERTISER_ID", -1L) as String?
                Set::class -> ConcurrentSkipListSet<String>(
                    preferences.getStringSet("io.privonor.wave.GOOGLE_ADVERTISER_ID", emptySet())
                ) as String?
                else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
            }
            if (did != null) {
                memoryCache["io.privonor.wave.GOOGLE_ADVERTISER_ID"] = did
            }
        }
        return did
    }

    /**
     * Screen size, connection type, advertising id and the extension data are refreshed on every
     * call after the first. All other Device fields come from the first buildRequestInfo result.
     */
    fun getDeviceInfo(): Device {
        // Resources.getSystem() gives metrics for the whole display, not for the app's window.
        // They are read on every call because the width and height swap when the screen rotates.
        val metrics = Resources.getSystem().displayMetrics
        val screenWidth = metrics.widthPixels
        val screenHeight = metrics.heightPixels
        val deviceInfo = cachedDeviceInfo
        return if (deviceInfo != null) {
            // copy keeps every field not listed here from the cached Device.
            deviceInfo.copy(
                width = screenWidth,
                height = screenHeight,
                connectionType = deviceUtil.getConnectionType(),
                ifa = getGoogleAdvertiserId(),
                extension = deviceUtil.collectDeviceInfo(),
            )
        } else {
            // On the first call, the Device from buildRequestInfo is cached as returned; the width
            // and height read above are not applied to it.
            deviceUtil.buildRequestInfo(
                getGoogleAdvertiserId(),
            ).also {
                cachedDeviceInfo = it
            }
        }
    }

    /**
     * The user id comes from userRepository. Year of birth, gender and external id are read from
     * userRepository.prefRepository, not from this class's sharedPref.
     */
    fun getUserData(): User {
        val sdkUserId = userRepository.getUserId()

        val yearOfBirthPreferences = userRepository.prefRepository.getPreferences()
        val yearOfBirthType: KClass<*> = Int::class
        // The Int branch is the one taken, so a missing key reads as -1 rather than null.
        val storedYearOfBirth: Int? = when (yearOfBirthType) {
            String::class -> yearOfBirthPreferences.getString("io.privonor.wave.USER_YOB", null) as Int?
            Int::class -> yearOfBirthPreferences.getInt("io.privonor.wave.USER_YOB", -1)
            Boolean::class -> yearOfBirthPreferences.getBoolean("io.privonor.wave.USER_YOB", false) as Int?
            Float::class -> yearOfBirthPreferences.getFloat("io.privonor.wave.USER_YOB", -1.0f) as Int?
            Long::class -> yearOfBirthPreferences.getLong("io.privonor.wave.USER_YOB", -1L) as Int?
            Set::class -> ConcurrentSkipListSet<String>(
                yearOfBirthPreferences.getStringSet("io.privonor.wave.USER_YOB", emptySet())
            ) as Int?
            else -> throw IllegalArgumentException("Unsupported type: " + Int::class.simpleName)
        }
        // Any negative value, including the -1 default, becomes null. For example, a stored 1990
        // gives 1990, while a missing key gives -1 and then null.
        val yearOfBirth = storedYearOfBirth.let { if (it != null && it < 0) null else it }

        val genderPreferences = userRepository.prefRepository.getPreferences()
        val genderType: KClass<*> = String::class
        // The String branch is taken; an unset gender stays null.
        val gender: String? = when (genderType) {
            String::class -> genderPreferences.getString("io.privonor.wave.USER_GENDER", null)
            Int::class -> genderPreferences.getInt("io.privonor.wave.USER_GENDER", -1) as String?
            Boolean::class -> genderPreferences.getBoolean("io.privonor.wave.USER_GENDER", false) as String?
            Float::class -> genderPreferences.getFloat("io.privonor.wave.USER_GENDER", -1.0f) as String?
            Long::class -> genderPreferences.getLong("io.privonor.wave.USER_GENDER", -1L) as String?
            Set::class -> ConcurrentSkipListSet<String>(
                genderPreferences.getStringSet("io.privonor.wave.USER_GENDER", emptySet())
            ) as String?
            else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
        }

        val externalIdPreferences = userRepository.prefRepository.getPreferences()
        val externalIdType: KClass<*> = String::class
        // The String branch is taken; an unset external id stays null.
        val externalUserId: String? = when (externalIdType) {
            String::class -> externalIdPreferences.getString("io.privonor.wave.EXTERNAL_USER_ID", null)
            Int::class -> externalIdPreferences.getInt("io.privonor.wave.EXTERNAL_USER_ID", -1) as String?
            Boolean::class -> externalIdPreferences.getBoolean("io.privonor.wave.EXTERNAL_USER_ID", false) as String?
            Float::class -> externalIdPreferences.getFloat("io.privonor.wave.EXTERNAL_USER_ID", -1.0f) as String?
            Long::class -> externalIdPreferences.getLong("io.privonor.wave.EXTERNAL_USER_ID", -1L) as String?
            Set::class -> ConcurrentSkipListSet<String>(
                externalIdPreferences.getStringSet("io.privonor.wave.EXTERNAL_USER_ID", emptySet())
            ) as String?
            else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
        }
        // The external id travels in the user's ext block rather than as a top-level field.
        val reference = UserMessage.UserExt(externalUserId = externalUserId)
        return User(
            userId = sdkUserId,
            yearOfBirth = yearOfBirth,
            gender = gender,
            ext = reference
        )
    }

    /**
     * The hash is read from sdkUtil's SharedPref, and the call throws IllegalArgumentException
     * when no hash is stored. Callers therefore need the hash written before they build SdkInfo.
     */
    fun getSdkInfo(): SdkInfo {
        val preferences = sdkUtil.sharedPref.getPreferences()
        val valueType: KClass<*> = String::class
        val sdkHash: String? = when (valueType) {
            String::class -> preferences.getString("io.privonor.wave.sdk.hash", null)
            Int::class -> preferences.getInt("io.privonor.wave.sdk.hash", -1) as String?
            Boolean::class -> preferences.getBoolean("io.privonor.wave.sdk.hash", false) as String?
            Float::class -> preferences.getFloat("io.privonor.wave.sdk.hash", -1.0f) as String?
            Long::class -> preferences.getLong("io.privonor.wave.sdk.hash", -1L) as String?
            Set::class -> ConcurrentSkipListSet<String>(
                preferences.getStringSet("io.privonor.wave.sdk.hash", emptySet())
            ) as String?
            else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
        }
        // versionCode 101060L is the same value that handleNewSdkVersion compares against and
        // stores; the two have to change together.
        return SdkInfo(
            hash = sdkHash ?: throw IllegalArgumentException("SdkHash is missing"),
            version = "1.1.6",
            versionCode = 101060L,
            ext = ByteString.EMPTY
        )
    }

    /**
     * Always returns the instance built by the sessionInfo lazy.
     */
    fun getSessionInfo(): SessionInfo = sessionInfo

    // Once a day, deletes downloaded media files that are older than a week
    fun cleanMediaCache() {
        val timestampPreferences = sharedPref.getPreferences()
        val timestampType: KClass<*> = Long::class
        // The Long branch is taken, so a missing timestamp reads as -1.
        val lastCheckedTimestamp: Long? = when (timestampType) {
            String::class -> timestampPreferences.getString("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", null) as Long?
            Int::class -> timestampPreferences.getInt("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", -1) as Long?
            Boolean::class -> timestampPreferences.getBoolean("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", false) as Long?
            Float::class -> timestampPreferences.getFloat("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", -1.0f) as Long?
            Long::class -> timestampPreferences.getLong("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", -1L)
            Set::class -> ConcurrentSkipListSet<String>(
                timestampPreferences.getStringSet("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", emptySet())
            ) as Long?
            else -> throw IllegalArgumentException("Unsupported type: " + Long::class.simpleName)
        }
        // DateUtils.isToday checks against the current day in the device's time zone. A value of
        // -1 is never today, so the first run goes ahead.
        if (DateUtils.isToday(lastCheckedTimestamp ?: -1L)) return

        // The timestamp is stored before any cleanup work. If the cleanup below throws, the next
        // attempt still waits until the following day.
        sharedPref.putValue("io.privonor.wave.MEDIA_CACHE_CHECKED_TIMESTAMP", System.currentTimeMillis())

        val filesPreferences = sharedPref.getPreferences()
        val filesType: KClass<*> = Set::class
        // The Set branch is taken; the stored set is copied into a sorted ConcurrentSkipListSet,
        // and a missing key gives an empty set.
        val storedFiles: Set<String>? = when (filesType) {
            String::class -> filesPreferences.getString("io.privonor.wave.DOWNLOADED_FILES", null) as Set<String>?
            Int::class -> filesPreferences.getInt("io.privonor.wave.DOWNLOADED_FILES", -1) as Set<String>?
            Boolean::class -> filesPreferences.getBoolean("io.privonor.wave.DOWNLOADED_FILES", false) as Set<String>?
            Float::class -> filesPreferences.getFloat("io.privonor.wave.DOWNLOADED_FILES", -1.0f) as Set<String>?
            Long::class -> filesPreferences.getLong("io.privonor.wave.DOWNLOADED_FILES", -1L) as Set<String>?
            Set::class -> ConcurrentSkipListSet<String>(
                filesPreferences.getStringSet("io.privonor.wave.DOWNLOADED_FILES", emptySet())
            )
            else -> throw IllegalArgumentException("Unsupported type: " + Set::class.simpleName)
        }
        val downloadedMedia = storedFiles ?: emptySet()
        // Nothing is tracked, so nothing is written and no files are touched.
        if (downloadedMedia.isEmpty()) return

        // After removeAll, this set holds only the paths that were kept; expired paths have been
        // taken out.
        val removedFiles = downloadedMedia.toMutableSet()
        removedFiles.removeAll { path ->
            val preferences = sharedPref.getPreferences()
            val valueType: KClass<*> = Long::class
            // Each tracked path is also a preference key holding the time addDownloadedFile
            // recorded for it. getLong returns -1 for a missing key, so a path without a time gets
            // a very large age and counts as expired.
            val downloadedAt: Long? = when (valueType) {
                String::class -> preferences.getString(path, null) as Long?
                Int::class -> preferences.getInt(path, -1) as Long?
                Boolean::class -> preferences.getBoolean(path, false) as Long?
                Float::class -> preferences.getFloat(path, -1.0f) as Long?
                Long::class -> preferences.getLong(path, -1L)
                Set::class -> ConcurrentSkipListSet<String>(preferences.getStringSet(path, emptySet())) as Long?
                else -> throw IllegalArgumentException("Unsupported type: " + Long::class.simpleName)
            }
            val lastAccessed = downloadedAt ?: return@removeAll false
            val age = System.currentTimeMillis() - lastAccessed

            // 1000*60*60*24 = 86,400,000 still fits in an Int, and the final 7L makes the product
            // a Long: 604,800,000 ms. For example, a file recorded 8 days ago has an age of about
            // 691,200,000 ms and is deleted.
            if (age > 1000 * 60 * 60 * 24 * 7L) {
                try {
                    // A missing file, a false return from delete, or an exception here does not
                    // stop the path from being dropped below.
                    File(path).let { if (it.exists()) it.delete() else false }
                } catch (e: Exception) {
                    PrivonorLogger.logError("tryOptional WARNING", e)
                    if (SdkInstance.isInitialized()) {
                        SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
                    } else {
                        PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
                    }
                }
                // The path's time key is removed together with its set entry, so the two stay in
                // step.
                sharedPref.removeKey(path)
                true
            } else false
        }
        // Equal sizes mean no path was removed, so the stored set is not rewritten.
        if (removedFiles.size != downloadedMedia.size) {
            sharedPref.putValue("io.privonor.wave.DOWNLOADED_FILES", removedFiles)
        }
    }

    @Synchronized
    fun handleNewSdkVersion() {
        // Looks in memoryCache first, then in the preferences; getLong yields -1 for a missing
        // key, and that value is cached as well.
        val cachedSdkVersion = memoryCache["io.privonor.wave.PRIVONOR_VERSION_CODE"] as? Long
            ?: run {
                val preferences = sharedPref.getPreferences()
                val valueType: KClass<*> = Long::class
                val storedSdkVersion: Long? = when (valueType) {
                    String::class -> preferences.getString("io.privonor.wave.PRIVONOR_VERSION_CODE", null) as Long?
                    Int::class -> preferences.getInt("io.privonor.wave.PRIVONOR_VERSION_CODE", -1) as Long?
                    Boolean::class -> preferences.getBoolean("io.privonor.wave.PRIVONOR_VERSION_CODE", false) as Long?
                    Float::class -> preferences.getFloat("io.privonor.wave.PRIVONOR_VERSION_CODE", -1.0f) as Long?
                    Long::class -> preferences.getLong("io.privonor.wave.PRIVONOR_VERSION_CODE", -1L)
                    Set::class -> ConcurrentSkipListSet<String>(
                        preferences.getStringSet("io.privonor.wave.PRIVONOR_VERSION_CODE", emptySet())
                    ) as Long?
                    else -> throw IllegalArgumentException("Unsupported type: " + Long::class.simpleName)
                }
                storedSdkVersion?.also {
                    memoryCache["io.privonor.wave.PRIVONOR_VERSION_CODE"] = it
                }
            }
        // Example: a stored 101060 returns here. A missing key reads as -1, so it does not return;
        // the new code is written and the caches are cleared. The next call then finds 101060 and
        // returns.
        if ((cachedSdkVersion ?: 101060L) == 101060L) return
        sharedPref.putValue("io.privonor.wave.PRIVONOR_VERSION_CODE", 101060L)

        val obsoleteKeys = mutableSetOf<String>()

        // Remove any previously cached ads
        memoryCache.clear()
        // Example: setAdStatus keys end with "io.privonor.wave.AD_STATUS" and match here. cacheAd
        // keys match only when the format's toString is "VIDEO_INTERSTITIAL" or "VIDEO_REWARDED".
        sharedPref.getPreferences().all.keys.forEach { key ->
            if (key.endsWith("VIDEO_INTERSTITIAL") ||
                key.endsWith("VIDEO_REWARDED") ||
                key.endsWith("io.privonor.wave.AD_STATUS") ||
                key.endsWith("io.privonor.wave.INSTALL_PROMPT") ||
                key.endsWith("io.privonor.wave.COMPANION")
            ) {
                obsoleteKeys.add(key)
            }
        }

        // By this point memoryCache is already cleared and the new version is stored; the return
        // only skips the removal and the log message.
        if (obsoleteKeys.isEmpty()) return
        sharedPref.removeKeys(*obsoleteKeys.toTypedArray())

        PrivonorLogger.logMessage("MetadataRepository#handleNewSdkVersion: done clearing caches")
    }

    /**
     * A missing key reads as 0: no reload has run since the last ad was shown.
     */
    fun getAutoReloadCount(): Int {
        // The Int branch defaults to 0 for a missing key, and that value is also cached in
        // memoryCache.
        val cachedAutoReloadCount = (memoryCache["io.privonor.wave.AUTO_RELOAD_COUNT_KEY"] as? Int)
            ?: run {
                val preferences = sharedPref.getPreferences()
                val valueType: KClass<*> = Int::class
                val storedCount: Int? = when (valueType) {
                    String::class -> preferences.getString("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", null) as Int?
                    Int::class -> preferences.getInt("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", 0)
                    Boolean::class -> preferences.getBoolean("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", false) as Int?
                    Float::class -> preferences.getFloat("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", -1.0f) as Int?
                    Long::class -> preferences.getLong("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", -1L) as Int?
                    Set::class -> ConcurrentSkipListSet<String>(
                        preferences.getStringSet("io.privonor.wave.AUTO_RELOAD_COUNT_KEY", emptySet())
                    ) as Int?
                    else -> throw IllegalArgumentException("Unsupported type: " + Int::class.simpleName)
                }
                storedCount?.also {
                    memoryCache["io.privonor.wave.AUTO_RELOAD_COUNT_KEY"] = it
                }
            }
        return cachedAutoReloadCount ?: 0
    }

    /**
     * The first call triggers the package manager lookups in the appInfo lazy.
     */
    fun getAppInfo() = appInfo

    /** An ad's impression: it counts as shown, so it is not shown again. */
    fun recordImpression(placementId: String, requestId: String, type: AdFormat) = setAdStatus(placementId, requestId, type)

    /**
     * A null response does nothing. Otherwise the ad is marked shown using the response's own
     * placement id, request id and format, which also resets the auto-reload count.
     */
    fun markShown(adResponse: AdResponse?) {
        adResponse?.let { setAdStatus(it.placement.id, it.requestId, it.placement.format) }
    }

    /**
     * Looks in memoryCache first. On a miss, the stored JSON is parsed and the result cached. Any
     * exception is logged and reported, and the method returns null.
     */
    fun getCachedAd(
        placementId: String,
        type: AdFormat,
    ): CacheableAdResponse? {
        val key = listOf(placementId, type.toString()).joinToString("_")
        val cachedAd = memoryCache[key] as? CacheableAdResponse
        if (cachedAd != null) {
            return cachedAd
        } else {
            return try {
                val preferences = sharedPref.getPreferences()
                val valueType: KClass<*> = String::class
                val json: String? = when (valueType) {
                    String::class -> preferences.getString(key, null)
                    Int::class -> preferences.getInt(key, -1) as String?
                    Boolean::class -> preferences.getBoolean(key, false) as String?
                    Float::class -> preferences.getFloat(key, -1.0f) as String?
                    Long::class -> preferences.getLong(key, -1L) as String?
                    Set::class -> ConcurrentSkipListSet<String>(preferences.getStringSet(key, emptySet())) as String?
                    else -> throw IllegalArgumentException("Unsupported type: " + String::class.simpleName)
                }
                // This return leaves getCachedAd directly, with null for a placement that has no
                // stored ad.
                if (json == null) return null
                val cacheableAd = CacheableAdResponse.parseJson(json)
                if (cacheableAd != null) {
                    // A null parse result is not cached, so a later call parses the stored JSON
                    // again.
                    memoryCache[key] = cacheableAd
                }
                cacheableAd
            } catch (e: Exception) {
                PrivonorLogger.logError("tryOptional WARNING", e)
                if (SdkInstance.isInitialized()) {
                    SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
                } else {
                    PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
                }
                null
            }
        }
    }

    /**
     * Removes only the persisted entry; cacheNextAd writes no memory entry, so there is nothing
     * else to clear.
     */
    fun clearNextAd(
        placementId: String,
        type: AdFormat
    ) {
        val key = listOf(placementId, type.toString(), "NEXT_AD").joinToString("_")
        sharedPref.removeKey(key)
    }

    /**
     * The stored status is always true. Example key: "p1_X_r1_io.privonor.wave.AD_STATUS". Keys
     * for an ad are removed by clearAdCache and handleNewSdkVersion.
     */
    fun setAdStatus(
        placementId: String,
        requestId: String,
        type: AdFormat
    ) {
        val status = true
        val key = listOf(placementId, type.toString(), requestId, "io.privonor.wave.AD_STATUS").joinToString("_")
        memoryCache[key] = status
        sharedPref.putValue(key, status)
        // Reset the reload count
        memoryCache.remove("io.privonor.wave.AUTO_RELOAD_COUNT_KEY")
        sharedPref.removeKey("io.privonor.wave.AUTO_RELOAD_COUNT_KEY")
    }

    /**
     * An absent key reads as false through getBoolean's default, and that value is cached as well.
     * A later setAdStatus overwrites the cached entry.
     */
    @Suppress("UNCHECKED_CAST")
    fun getAdStatus(
        placementId: String,
        requestId: String,
        type: AdFormat
    ): Boolean {
        val key = listOf(placementId, type.toString(), requestId, "io.privonor.wave.AD_STATUS").joinToString("_")
        val default = false
        val adStatus = (memoryCache[key] as? Boolean) ?: run {
            val preferences = sharedPref.getPreferences()
            val valueType: KClass<*> = Boolean::class
            val storedStatus: Boolean? = when (valueType) {
                String::class -> preferences.getString(key, (default as Any) as? String) as Boolean?
                Int::class -> preferences.getInt(key, ((default as Any) as? Int) ?: -1) as Boolean?
                Boolean::class -> preferences.getBoolean(key, false)
                Float::class -> preferences.getFloat(key, ((default as Any) as? Float) ?: -1.0f) as Boolean?
                Long::class -> preferences.getLong(key, ((default as Any) as? Long) ?: -1L) as Boolean?
                Set::class -> ConcurrentSkipListSet<String>(
                    preferences.getStringSet(key, ((default as Any) as? Set<String>) ?: emptySet())
                ) as Boolean?
                else -> throw IllegalArgumentException("Unsupported type: " + Boolean::class.simpleName)
            }
            storedStatus?.also {
                memoryCache[key] = it
            }
        }
        return adStatus ?: default
    }

    /**
     * memoryCache.clear() empties the whole shared map: every placement's ads and statuses, the
     * cached advertising id, the version code and the reload count. The preference keys removed
     * afterwards are only those PrefKeys builds for this placement, format and request id.
     */
    fun clearAdCache(placementId: String, type: AdFormat, requestId: String) {
        memoryCache.clear()
        val adKey = PrefKeys.adKey(placementId, type.toString())
        val rewarded = PrefKeys.rewardedKey(placementId, type.toString())
        val status = PrefKeys.statusKey(placementId, type.toString(), requestId)
        val installedPromptKey = PrefKeys.installPromptKey(placementId, type.toString())
        val autoReloadKey = PrefKeys.autoReloadKey(placementId)

        sharedPref.removeKeys(
            adKey,
            rewarded,
            status,
            installedPromptKey,
            autoReloadKey
        )
    }

    /**
     * A null or empty path is ignored. Each call stores the current time under the path, so adding
     * the same path again resets its age for cleanMediaCache. The tracked set is rewritten only
     * when the path is new.
     */
    fun addDownloadedFile(path: String?) {
        try {
            if (path == null || path.isEmpty()) return
            val preferences = sharedPref.getPreferences()
            val valueType: KClass<*> = Set::class
            val storedFiles: Set<String>? = when (valueType) {
                String::class -> preferences.getString("io.privonor.wave.DOWNLOADED_FILES", null) as Set<String>?
                Int::class -> preferences.getInt("io.privonor.wave.DOWNLOADED_FILES", -1) as Set<String>?
                Boolean::class -> preferences.getBoolean("io.privonor.wave.DOWNLOADED_FILES", false) as Set<String>?
                Float::class -> preferences.getFloat("io.privonor.wave.DOWNLOADED_FILES", -1.0f) as Set<String>?
                Long::class -> preferences.getLong("io.privonor.wave.DOWNLOADED_FILES", -1L) as Set<String>?
                Set::class -> ConcurrentSkipListSet<String>(
                    preferences.getStringSet("io.privonor.wave.DOWNLOADED_FILES", emptySet())
                )
                else -> throw IllegalArgumentException("Unsupported type: " + Set::class.simpleName)
            }
            val downloadedMedia = storedFiles ?: emptySet()
            val modifiedSet = downloadedMedia.toMutableSet()
            // The time is written before the set is updated, so a path already in the set still
            // has its time refreshed.
            sharedPref.putValue(path, System.currentTimeMillis())
            if (modifiedSet.add(path)) {
                sharedPref.putValue("io.privonor.wave.DOWNLOADED_FILES", modifiedSet)
            }
        } catch (e: Exception) {
            PrivonorLogger.logError("tryOptional WARNING", e)
            if (SdkInstance.isInitialized()) {
                SdkInstance.getErrorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.logWarning("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
        }
    }

    /**
     * memoryCache is one map for the whole process, shared by every instance and thread. It holds
     * values of several types (String, Boolean, Int, Long, CacheableAdResponse), so reads go
     * through as? casts that give null on a type mismatch.
     */
    companion object {
        val memoryCache = ConcurrentHashMap<String, Any>()

        // memoryCache under the names its users give it.
        val sharedValues get() = memoryCache
        val installPromptCache get() = memoryCache
    }
}
