/*
 * Declares the getters that a Sentry event's app, device, release, user and build values come
 * from; no implementation is here. The return types fix the contract: a non-null getter must
 * always give a value, and a nullable one may leave its field empty.
 */
package io.privonor.sentry

/** The device, app and release values that go into a Sentry event. */
interface SentryDataProvider {
    /**
     * Non-null, so every implementation must supply the app id, and the name below as well.
     */
    fun getAppId(): String
    fun getAppName(): String
    /**
     * Nullable, so an implementation may have no per-app device id.
     */
    fun getAppSpecificDeviceId(): String?
    fun getAppVersion(): String?
    fun getDeviceArch(): String?
    fun getDeviceBatteryLevel(): Int?
    fun getDeviceBatteryStatus(): String?
    fun getDeviceBootTime(): String?
    fun getDeviceCpuDescription(): String?
    fun getDeviceDeviceType(): String?
    fun getDeviceFamily(): String?
    fun getDeviceExternalFreeStorage(): Long?
    fun getDeviceExternalStorageSize(): Long?
    fun getDeviceFreeMemory(): Long?
    fun getDeviceFreeStorage(): Long?
    fun getDeviceOrientation(): String?
    fun getDeviceLanguage(): String
    /**
     * Manufacturer, model and name are non-null Strings, unlike the model id.
     */
    fun getDeviceManufacturer(): String
    /**
     * Memory and storage sizes are nullable Longs; the interface fixes no unit.
     */
    fun getDeviceMemorySize(): Long?
    fun getDeviceModel(): String
    fun getDeviceModelId(): String?
    fun getDeviceName(): String
    /**
     * Processor count and frequency are nullable Ints.
     */
    fun getDeviceProcessorCount(): Int?
    fun getDeviceProcessorFrequency(): Int?
    fun getDeviceScreenHeightPixels(): Int
    /**
     * The resolution is a nullable String, while the two pixel sizes are non-null Ints.
     */
    fun getDeviceScreenResolution(): String?
    fun getDeviceScreenWidthPixels(): Int
    fun getDeviceStorageSize(): Long?
    fun getDeviceTimezone(): String?
    fun getDeviceUsableMemory(): Long?
    fun isDeviceCharging(): Boolean?
    fun isDeviceLowMemory(): Boolean?
    fun isDeviceOnline(): Boolean?
    fun isDeviceRooted(): Boolean?
    fun isDeviceSimulator(): Boolean?
    fun isDeviceSupportsAccelerometer(): Boolean?
    fun isDeviceSupportsAudio(): Boolean?
    fun isDeviceSupportsGyroscope(): Boolean?
    fun isDeviceSupportsLocationService(): Boolean?
    fun isDeviceSupportsVibration(): Boolean?
    fun getProguardUUID(): String
    /**
     * Release, version name and dist may be null.
     */
    fun getRelease(): String?
    fun getExtra(): Map<String, Any?>?
    fun getFingerprint(): Collection<String?>?
    fun getVersionName(): String?
    fun getSdkName(): String
    /**
     * Logger, server name, SDK name and environment must always be given.
     */
    fun getLogger(): String
    fun getServerName(): String
    fun getDist(): String?
    fun getModules(): Map<String, String>?
    fun getTags(): Map<String, String>?
    fun getUserId(): String?
    fun getUsername(): String?
    fun getEnvironment(): String
    /**
     * Theme and app build are nullable, but the build type is not.
     */
    fun getTheme(): String?
    fun getAppBuild(): String?
    fun getBuildType(): String
    /**
     * The app start time comes as a nullable String, not as a time value.
     */
    fun getAppStartTimeISO8601(): String?
}
