/*
 * Supplies app and device details for error reports by implementing SentryDataProvider from the
 * Android Context, Build, Runtime, StatFs, the default locale and the time zone. Fields it does
 * not read return null, or 0 for the two screen sizes, whose type is non-null. Build-specific
 * values such as release, environment, SDK name, user id and ProGuard UUID are left abstract for a
 * subclass. Both battery methods go through registerBatteryStatus, and the storage methods query
 * the data directory on each call, so every call reads the values current at that moment.
 */
package io.privonor.sentry

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import java.util.Locale
import java.util.TimeZone

abstract class BaseSentryDataProvider(val context: Context) : SentryDataProvider {
    override fun getAppId(): String {
        return context.packageName
    }

    override fun getAppName(): String {
        return context.packageManager.getApplicationLabel(context.applicationInfo).toString()
    }

    /**
     * Settings.Secure.getString returns null when the setting is absent, hence the nullable
     * return.
     */
    override fun getAppSpecificDeviceId(): String? {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    override fun getAppVersion(): String? {
        // A missing package, or any other failure while reading package info, gives null instead
        // of propagating.
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            return packageInfo.versionName
        } catch (e: Exception) {
            // ignored
        }
        return null
    }

    override fun getDeviceArch(): String? {
        return Build.CPU_ABI
    }

    override fun getDeviceBatteryLevel(): Int? {
        // With no battery intent available, both the level and the charging state are unknown.
        val batteryStatus = registerBatteryStatus() ?: return null

        val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)

        // Missing extras read as -1, so a scale of -1 or 0 gives null instead of a division by
        // zero; otherwise a level of 45 on a scale of 50 gives 90, truncated by integer division.
        return if (scale <= 0) {
            null
        } else (level * 100) / scale
    }

    override fun getDeviceBatteryStatus(): String? {
        return null
    }

    override fun getDeviceBootTime(): String? {
        return null
    }

    override fun getDeviceCpuDescription(): String? {
        return null
    }

    override fun getDeviceDeviceType(): String? {
        return null
    }

    override fun getDeviceFamily(): String? {
        return Build.MANUFACTURER
    }

    override fun getDeviceExternalFreeStorage(): Long? {
        return null
    }

    override fun getDeviceExternalStorageSize(): Long? {
        return null
    }

    /**
     * This and the other memory getters report the current process's Java heap from Runtime: free,
     * total allocated, and maximum.
     */
    override fun getDeviceFreeMemory(): Long? {
        return Runtime.getRuntime().freeMemory()
    }

    override fun getDeviceFreeStorage(): Long? {
        // Bytes available to the app on the data partition; for example, 1000 free blocks of 4096
        // bytes give 4,096,000. The multiplication is done in Long, so large partitions do not
        // overflow Int.
        val stat = StatFs(Environment.getDataDirectory().path)
        val blockSize = stat.blockSizeLong
        val freeSize = stat.availableBlocksLong
        return freeSize * blockSize
    }

    override fun getDeviceOrientation(): String? {
        return null
    }

    override fun getDeviceLanguage(): String {
        return Locale.getDefault().toString()
    }

    override fun getDeviceManufacturer(): String {
        return Build.MANUFACTURER
    }

    override fun getDeviceMemorySize(): Long? {
        return Runtime.getRuntime().totalMemory()
    }

    override fun getDeviceModel(): String {
        return Build.MODEL
    }

    override fun getDeviceModelId(): String? {
        return Build.ID
    }

    override fun getDeviceName(): String {
        return Build.MODEL
    }

    override fun getDeviceProcessorCount(): Int? {
        return Runtime.getRuntime().availableProcessors()
    }

    override fun getDeviceProcessorFrequency(): Int? {
        return null
    }

    override fun getDeviceScreenHeightPixels(): Int {
        return 0
    }

    override fun getDeviceScreenResolution(): String? {
        return null
    }

    override fun getDeviceScreenWidthPixels(): Int {
        return 0
    }

    override fun getDeviceStorageSize(): Long? {
        // Same partition as the free-storage figure, but counting all blocks.
        val stat = StatFs(Environment.getDataDirectory().path)
        val blockSize = stat.blockSizeLong
        val totalSize = stat.blockCountLong
        return totalSize * blockSize
    }

    override fun getDeviceTimezone(): String? {
        return TimeZone.getDefault().id
    }

    override fun getDeviceUsableMemory(): Long? {
        return Runtime.getRuntime().maxMemory()
    }

    override fun isDeviceCharging(): Boolean? {
        val batteryStatus = registerBatteryStatus() ?: return null

        val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // A FULL status is also reported as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    override fun isDeviceLowMemory(): Boolean? {
        return null
    }

    override fun isDeviceOnline(): Boolean? {
        return null
    }

    override fun isDeviceRooted(): Boolean? {
        return null
    }

    override fun isDeviceSimulator(): Boolean? {
        // The only emulator check here is whether the build fingerprint contains "generic".
        return Build.FINGERPRINT.contains("generic")
    }

    override fun isDeviceSupportsAccelerometer(): Boolean? {
        return null
    }

    override fun isDeviceSupportsAudio(): Boolean? {
        return null
    }

    override fun isDeviceSupportsGyroscope(): Boolean? {
        return null
    }

    override fun isDeviceSupportsLocationService(): Boolean? {
        return null
    }

    override fun isDeviceSupportsVibration(): Boolean? {
        return null
    }

    abstract override fun getProguardUUID(): String

    /**
     * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its last
     * intent without leaving a receiver registered; the result is null if no such broadcast has
     * been sent.
     */
    fun registerBatteryStatus(): Intent? {
        val iFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        return context.registerReceiver(null, iFilter)
    }

    abstract override fun getRelease(): String?

    override fun getExtra(): Map<String, Any?>? {
        return null
    }

    override fun getFingerprint(): Collection<String?>? {
        return null
    }

    abstract override fun getVersionName(): String?

    abstract override fun getSdkName(): String

    abstract override fun getLogger(): String

    abstract override fun getServerName(): String

    override fun getDist(): String? {
        return null
    }

    override fun getModules(): Map<String, String>? {
        return null
    }

    override fun getTags(): Map<String, String>? {
        return null
    }

    abstract override fun getUserId(): String?

    override fun getUsername(): String? {
        return null
    }

    abstract override fun getEnvironment(): String

    override fun getTheme(): String? {
        return null
    }

    abstract override fun getAppBuild(): String?

    abstract override fun getBuildType(): String

    override fun getAppStartTimeISO8601(): String? {
        return null
    }
}
