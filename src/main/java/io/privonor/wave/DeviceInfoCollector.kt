/*
 * Gathers a one-time snapshot of battery, screen, app, root and storage details and exposes it
 * through the DeviceInfo interface. collectDeviceInfo reads the sticky battery broadcast, a tablet
 * resource flag, package data, the presence of su files, the secure Android ID and display
 * metrics, then passes them to the inner DeviceInfoSnapshot. The snapshot returns those captured
 * values unchanged, but several other properties (memory, locale, time zone, external storage,
 * user ID, metadata) are read again on every access, so they can differ between reads. Calls that
 * may throw go through tryOptional, which turns a failure into null and logs or reports it.
 */
package io.privonor.wave

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Point
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.SystemClock
import android.provider.Settings
import android.util.DisplayMetrics
import android.view.WindowManager
import java.io.File
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Collects and provides information about the device.
 *
 * @property context The application context.
 */
internal class DeviceInfoCollector(
    private val context: Context,
    private val deviceUtil: DeviceUtil,
    private val metadataRepository: MetadataRepository,
    private val userRepository: UserRepository,
) {

    /**
     * Collects device information snapshot.
     * @return A [DeviceInfo] object containing device details.
     */
    fun collectDeviceInfo(): DeviceInfo {
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // Registering with a null receiver registers nothing and only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null if there is none; every extra read below then
        // falls back to -1.
        val batteryStatus = context.registerReceiver(null, batteryFilter)

        val status = batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
        // A FULL status also counts as charging; any other status, including the -1 fallback,
        // gives false.
        val isCharging =
            status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL

        val batteryLevel = batteryStatus?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        // Level and scale stay raw here; getBatteryPercent turns them into a percentage, e.g.
        // level 45 with scale 100 gives 45.0.
        val batteryScale = batteryStatus?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1

        // The flag comes from a boolean resource, so its value depends on which resource
        // qualifiers the system matches for this device.
        val isTablet = deviceUtil.context.resources.getBoolean(R.bool.privonor_isTablet)
        val deviceType = if (isTablet) DeviceType.TABLET else DeviceType.MOBILE

        val packageName: String = context.packageName
        // Null when the lookup throws, which later leaves appVersion null.
        val packageInfo = tryOptional(
            action = {
                context.packageManager.getPackageInfo(context.packageName, 0)
            },
        )
        val applicationLabel: CharSequence = context.packageManager.getApplicationLabel(context.applicationInfo)

        val suPaths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
        )
        // Any one existing path marks the device as rooted; if a file check throws, tryOptional
        // returns null and the elvis turns that into false.
        val isRooted = tryOptional {
            suPaths.any { path -> File(path).exists() }
        } ?: false
        val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

        // Screen size
        val screenSize = Point()
        // If the cast or the metrics lookup throws, the Point keeps its default 0,0, so the widths
        // read 0 and screenSize reads "0x0".
        tryOptional {
            val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            screenSize.x = metrics.widthPixels
            screenSize.y = metrics.heightPixels
        }

        // An inner-class instance keeps a reference to this collector, which is how its getters
        // reach userRepository and metadataRepository on each read.
        return DeviceInfoSnapshot(
            charging = isCharging,
            batteryLevel = batteryLevel,
            batteryScale = batteryScale,
            screen = screenSize,
            type = deviceType.toString(),
            rooted = isRooted,
            secureId = androidId,
            appPackage = packageName,
            label = applicationLabel,
            packageInfo = packageInfo,
        )
    }

    /**
     * Snapshot of device information.
     */
    private inner class DeviceInfoSnapshot(
        private val charging: Boolean,
        private val batteryLevel: Int,
        private val batteryScale: Int,
        private val screen: Point,
        private val type: String,
        private val rooted: Boolean,
        private val secureId: String,
        private val appPackage: String,
        private val label: CharSequence,
        private val packageInfo: PackageInfo?,
    ) : DeviceInfo {
        override val tag: String = PrivonorLogger::class.java.canonicalName
        override val model: String = Build.MODEL
        override val brand: String = Build.BRAND
        override val deviceModel: String = Build.MODEL
        override val buildId: String = Build.ID
        override val cpuAbi: String = Build.CPU_ABI
        override val brandName: String = brand
        override val enabled: Boolean = true

        override val isCharging: Boolean
            get() = charging

        /**
         * These two are computed once when the snapshot is built and are not wrapped in
         * tryOptional, so a StatFs failure here propagates out of collectDeviceInfo.
         */
        override val totalDiskSpace: Long = getTotalDiskSpace()
        override val freeDiskSpace: Long = getFreeDiskSpace()
        override val environmentName: String = "production"

        override val flavor: String
            get() = "production"

        override val baseUrl: String
            get() = "https://prod.ads-platform.example"

        /**
         * Declared nullable, but this getter always returns a value: true only when the build
         * fingerprint contains "generic".
         */
        override val isEmulator: Boolean?
            get() = Build.FINGERPRINT.contains("generic")

        override val freeMemory: Long
            get() = Runtime.getRuntime().freeMemory()

        override val userId: String
            get() = userRepository.getUserId()

        /**
         * replaceFirstChar capitalizes "release", so the result is "productionRelease".
         */
        override val environment: String
            get() = "production" + "release".replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
            }

        override val externalFreeStorage: Long?
            get() {
                // Size is only computed while the state is MEDIA_MOUNTED, otherwise null; bytes
                // are block size times available blocks, e.g. 4096 × 1,000,000 = 4,096,000,000.
                return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val path = Environment.getExternalStorageDirectory()
                    val stat = StatFs(path.path)
                    val blockSize = stat.blockSizeLong
                    val availableBlocks = stat.availableBlocksLong
                    blockSize * availableBlocks
                } else {
                    null
                }
            }

        override val processorCount: Int
            get() = Runtime.getRuntime().availableProcessors()

        override val externalTotalStorage: Long?
            get() {
                // Same mounted check as externalFreeStorage, but counting all blocks rather than
                // available ones.
                return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    val path = Environment.getExternalStorageDirectory()
                    val stat = StatFs(path.path)
                    val blockSize = stat.blockSizeLong
                    val totalBlocks = stat.blockCountLong
                    blockSize * totalBlocks
                } else {
                    null
                }
            }

        /**
         * Falls back to an empty string when the repository has no identifier.
         */
        override val metadataString: String
            get() = metadataRepository.getGoogleAdvertiserId() ?: ""

        override val appVersion: String?
            get() = packageInfo?.versionName

        override val sdkVersion: String
            get() = "1.1.6"

        override fun getBatteryPercent(): Double {
            // An unknown level or a non-positive scale is reported as -1.
            if (batteryLevel < 0 || batteryScale <= 0) return -1.0
            // Multiplying by 100 before a double division keeps the fraction: level 7 with scale 8
            // gives 700 / 8 = 87.5.
            return (batteryLevel * 100).toDouble() / batteryScale
        }

        override fun getIsoTimestamp(): String? {
            // Time of the last boot
            val millis = System.currentTimeMillis() - SystemClock.elapsedRealtime()
            val date = Date(millis)

            // 1. First Attempt: ISO 8601 in the system default zone (SDK 26+)
            var timestamp: String? = tryOptional {
                // The nested tryOptional means a failure getting the zone only nulls zone, so this
                // attempt yields null and the UTC attempt runs instead of the whole block failing.
                val zone = tryOptional {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        ZoneId.systemDefault()
                    } else {
                        null
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A null formatter or zone makes this attempt null, which hands over to the
                    // UTC attempt below.
                    val formatter = TimeUtils.isoFormatter
                    if (formatter != null && zone != null) {
                        formatter.format(date.toInstant().atZone(zone))
                    } else {
                        null
                    }
                } else {
                    null
                }
            }

            // 2. Second Attempt: ISO 8601 in UTC (SDK 26+)
            if (timestamp == null) {
                // Each later attempt runs only when every earlier one produced null, so the first
                // success wins.
                timestamp = tryOptional {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TimeUtils.isoFormatter
                            ?.withZone(ZoneId.from(ZoneOffset.UTC))
                            ?.format(date.toInstant())
                    } else {
                        null
                    }
                }
            }

            // 3. Third Attempt: Legacy with System Default Time Zone
            if (timestamp == null) {
                timestamp = tryOptional {
                    // Needs no SDK check, so it is the first attempt that can succeed on versions
                    // below O; it formats in the default time zone with a numeric offset.
                    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ", Locale.US).format(
                        Date(
                            millis,
                        ),
                    )
                }
            }

            // 4. Fourth Attempt: Fallback to simple UTC "Z" string
            if (timestamp == null) {
                timestamp = tryOptional {
                    // 'Z' is a quoted literal, so the suffix is only correct because the next line
                    // sets the formatter's zone to UTC.
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                    format.timeZone = TimeZone.getTimeZone("UTC")
                    format.format(Date(millis))
                }
            }

            // Null only when all four attempts fail.
            return timestamp
        }

        override val totalMemory: Long
            get() = Runtime.getRuntime().totalMemory()

        override val locale: String
            get() = Locale.getDefault().toString()

        override val timeZoneId: String
            get() = TimeZone.getDefault().id

        override val maxMemory: Long
            get() = Runtime.getRuntime().maxMemory()

        override fun getScreenWidth(): Int {
            // Returns the width captured at collection time, not a live display read.
            return screen.x
        }

        override val screenHeight: Int
            get() = screen.y

        override val deviceType: String
            get() = type

        override val isRooted: Boolean
            get() = rooted

        /**
         * E.g. width 1080 and height 2400 give "1080x2400".
         */
        override val screenSize: String
            get() = "${screen.x}x${screen.y}"

        override val androidId: String
            get() = secureId

        override val packageName: String
            get() = appPackage

        override val appLabel: String
            get() = label.toString()
    }

    /**
     * Runs [action], returning null if it throws; the failure is logged and,
     * once the SDK is initialized, reported as a warning.
     */
    private inline fun <T> tryOptional(action: () -> T): T? {
        // Only Exception is caught, so Errors still propagate; a null result can mean either a
        // failure or that action itself returned null, and callers cannot tell them apart.
        return try {
            action()
        } catch (e: Exception) {
            PrivonorLogger.warn("tryOptional WARNING", e)
            // Before the SDK is initialized nothing is reported; only a log line asks for
            // initialization.
            if (SdkState.isInitialized()) {
                SdkState.errorReporter().report("TRY_OPTIONAL", e, Severity.WARNING)
            } else {
                PrivonorLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
            }
            null
        }
    }

    /**
     * Calculates the total disk space of the data partition.
     * @return Total disk space in bytes.
     */
    private fun getTotalDiskSpace(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val totalBlocks = stat.blockCountLong
        // Bytes are block size times block count of the data partition, e.g. 4096 × 30,000,000 =
        // 122,880,000,000.
        return blockSize * totalBlocks
    }

    /**
     * Calculate the free disk space available on the data partition.
     * @return Free disk space in bytes.
     */
    private fun getFreeDiskSpace(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSizeLong
        val availableBlocks = stat.availableBlocksLong
        // Uses the blocks available to applications, so this is what the app can actually use, not
        // the raw free count.
        return blockSize * availableBlocks
    }
}
