/*
 * Gathers device, hardware, network and identifier data from Android system services and packs it
 * into a Device record with a nested DeviceExt. buildRequestInfo is the main entry point. It reads
 * the IMEI, Android ID, MAC address, display size, advertising ID, user agent, locale, connection
 * type and carrier, then calls collectDeviceInfo for battery, memory, Bluetooth, power, app and
 * process data. Almost every read runs inside one of two tryOptional overloads, which turn an
 * exception into null so the field falls back to a default instead of failing the whole build.
 * windowManager, appCounts and vendingAppCount are lazy and computed once per instance, and
 * googlePlayAvailable caches the first successful Play services check.
 */
package io.privonor.wave

import android.Manifest.permission
import android.app.ActivityManager
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.WindowManager
import android.webkit.WebSettings

import androidx.core.app.ActivityCompat
import androidx.core.telephony.TelephonyManagerCompat

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight

import java.util.Locale

import okio.ByteString

/**
 * Only the Context is held; the cached values live per instance, so a new instance repeats the
 * package-manager scans.
 */
class DeviceInfoCollector2(val context: Context) {

    /**
     * Not guarded by tryOptional, so a failed lookup or cast throws out of getDisplayMetrics and
     * from there out of buildRequestInfo.
     */
    val windowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Pair of (user, system) app counts split on the FLAG_SYSTEM bit; for example three apps with
     * one flagged as system give (2, 1). Any exception gives (0, 0), and because the lazy keeps
     * that result, it stays (0, 0) for this instance.
     */
    val appCounts by lazy {
        tryOptional {
            // API 33 and later take the flags-object overload; older versions take the int-flag
            // overload.
            val packageInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getInstalledApplications(
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                }
            var userApps = 0
            var systemApps = 0
            packageInfo.forEach {
                if ((it.flags and ApplicationInfo.FLAG_SYSTEM) == 0) userApps++ else systemApps++
            }
            Pair(userApps, systemApps)
        } ?: Pair(0, 0)
    }
    /**
     * Counts installed apps whose installer is com.android.vending. One exception on any package
     * aborts the whole loop and yields 0, not a partial count, and that 0 is then cached by the
     * lazy.
     */
    val vendingAppCount by lazy {
        tryOptional {
            val packageInfo =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.packageManager.getInstalledApplications(
                        PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong())
                    )
                } else {
                    context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
                }
            var count = 0
            packageInfo.forEach {
                // API 30 and later use getInstallSourceInfo, older versions the deprecated
                // getInstallerPackageName; either can return null, which simply doesn't match.
                val installerPackage: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    context.packageManager.getInstallSourceInfo(it.packageName).installingPackageName
                } else {
                    @Suppress("DEPRECATION")
                    context.packageManager.getInstallerPackageName(it.packageName)
                }
                if ("com.android.vending" == installerPackage) count++
            }
            count
        } ?: 0
    }

    /**
     * Catches Exception but not Error, logs it, reports it at WARNING and returns null. Callers
     * cannot tell a failure from a block that returned null, so their elvis defaults cover both
     * cases.
     */
    private inline fun <T> tryOptional(block: () -> T): T? =
        try {
            block()
        } catch (e: Exception) {
            WaveLogger.warning("tryOptional WARNING", e)
            reportOptionalFailure(e, Severity.WARNING)
            null
        }

    // Reported unless the caught exception is an instance of a class in [classes].
    private inline fun <T> tryOptional(
        classes: List<Class<out Exception>>,
        severity: Severity = Severity.WARNING,
        block: () -> T,
    ): T? =
        try {
            block()
        } catch (e: Exception) {
            // With SecurityException listed, a caught SecurityException or a subclass of it is
            // silent, while a RuntimeException or a NullPointerException is reported.
            // Unlike the other overload, this one never logs.
            if (classes.none { it.isAssignableFrom(e.javaClass) }) {
                reportOptionalFailure(e, severity)
            }
            null
        }

    /**
     * The exception is forwarded only once WaveSdk is initialized; otherwise just a setup hint is
     * logged and the exception itself is dropped.
     */
    private fun reportOptionalFailure(e: Exception, severity: Severity) {
        if (WaveSdk.isInitialized()) {
            WaveSdk.errorReporter().report("TRY_OPTIONAL", e, severity)
        } else {
            WaveLogger.log("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
    }

    /**
     * A SecurityException is swallowed silently and gives CONNECTION_UNKNOWN, as does any other
     * exception after it is reported.
     */
    fun getConnectionType(): ConnectionType =
        tryOptional(classes = listOf(SecurityException::class.java)) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectivityManager.activeNetwork?.let { network: Network ->
                    val networkCapabilities =
                        connectivityManager.getNetworkCapabilities(network) ?: return@tryOptional ConnectionType.CONNECTION_UNKNOWN

                    when {
                        // Cellular is checked before Wi-Fi, so a network carrying both transports
                        // reports the cell network type.
                        networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_CELLULAR
                        ) -> return@tryOptional NetworkTypeDetector.getCellNetworkType(context)

                        networkCapabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_WIFI
                        ) -> return@tryOptional ConnectionType.WIFI

                        else -> return@tryOptional ConnectionType.CONNECTION_UNKNOWN
                    }

                } ?: ConnectionType.CONNECTION_UNKNOWN
            } else {
                // Before API 29 the deprecated NetworkInfo type is mapped instead of transport
                // capabilities.
                @Suppress("DEPRECATION")
                connectivityManager.activeNetworkInfo?.type?.let {
                    when (it) {
                        ConnectivityManager.TYPE_WIFI -> ConnectionType.WIFI
                        ConnectivityManager.TYPE_MOBILE -> NetworkTypeDetector.getCellNetworkType(context)
                        else -> ConnectionType.CONNECTION_UNKNOWN
                    }
                } ?: ConnectionType.CONNECTION_UNKNOWN
            }
        } ?: ConnectionType.CONNECTION_UNKNOWN

    /**
     * Set only after a check succeeds. A false result is cached too, while a check that throws
     * leaves it null so the next call retries.
     */
    private var googlePlayAvailable: Boolean? = null

    fun isPermissionGranted(permissionStr: String): Boolean = tryOptional {
        ActivityCompat.checkSelfPermission(
            context,
            permissionStr,
        ) == PackageManager.PERMISSION_GRANTED
    } ?: false

    /**
     * Checks whether this app's own manifest requests the permission.
     */
    fun isPermissionDeclared(permissionStr: String): Boolean = tryOptional {
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()),
            )
        } else {
            context.packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_PERMISSIONS,
            )
        }
        // requestedPermissions is null when the app requests none; the resulting
        // NullPointerException is caught, reported, and the answer becomes false.
        packageInfo.requestedPermissions!!.contains(permissionStr)
    } ?: false

    /**
     * The call blocks and throws in several cases, such as when called on the main thread; every
     * such failure gives null.
     */
    fun getAdvertisingId(): String? = tryOptional {
        AdvertisingIdClient.getAdvertisingIdInfo(context).id
    }

    /**
     * Picks BLUETOOTH_CONNECT on API 31 and later and BLUETOOTH before that. The permission must
     * be both declared and granted, and the declared check short-circuits the granted one.
     */
    private fun hasBluetoothPermission(): Boolean {
        val perm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) permission.BLUETOOTH_CONNECT else permission.BLUETOOTH
        return isPermissionDeclared(perm) && isPermissionGranted(perm)
    }

    /**
     * Each field is guarded on its own, so one failing read leaves only its own field null or at
     * its default.
     */
    fun collectDeviceInfo(): DeviceExt {
        val sdkInfo = DeviceSdkInfo(
            sdk_int = Build.VERSION.SDK_INT,
            google_play_available = googlePlayAvailable ?: tryOptional {
                (GoogleApiAvailabilityLight.getInstance()
                    .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                    .also { googlePlayAvailable = it }
            } ?: false,
            unknownFields = ByteString.EMPTY,
        )
        // level and status of the battery
        val batteryInfo = tryOptional {
            // The safe cast means a missing service yields -1 for the level rather than an
            // exception.
            val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager
            val level = batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) ?: -1
            val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                batteryManager?.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS) ?: -1
            } else {
                // reads the last battery status broadcast
                val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                // A null receiver returns the current sticky battery intent without registering
                // anything.
                val batteryStatus = context.registerReceiver(null, ifilter)
                batteryStatus?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
            }
            Pair(level, status)
        }
        val memoryInfo = tryOptional {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                ?.let {
                    ActivityManager.MemoryInfo().also { memoryInfo ->
                        it.getMemoryInfo(memoryInfo)
                    }
                }
        }
        // ram_used is totalMem minus availMem; for example 4,000,000,000 total and 1,500,000,000
        // available give 2,500,000,000. A level of -1 becomes -1.0f. screen_on_time is the time
        // since boot from SystemClock.uptimeMillis, and the app totals add the cached pair, so
        // (40, 120) gives 160.
        return DeviceExt(
            sdk_info = sdkInfo,
            hardware_info = HardwareInfo(
                battery_level = batteryInfo?.first?.toFloat(),
                battery_state = batteryInfo?.second,
                ram_size = memoryInfo?.totalMem,
                ram_used = memoryInfo?.let { it.totalMem - it.availMem },
                ram_free = memoryInfo?.availMem,
                bluetooth_enabled = tryOptional {
                    // The Bluetooth permission for this Android version must be declared and
                    // granted or the result is false. A missing adapter gives
                    // null here, not false, because there is no elvis default.
                    if (hasBluetoothPermission()) {
                        // noinspection MissingPermission
                        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.let {
                            // Only STATE_ON counts as enabled; the turning-on and turning-off
                            // states give false.
                            it.state == BluetoothAdapter.STATE_ON
                        }
                    } else {
                        false
                    }
                },
                is_power_saving_on = tryOptional {
                    (context.getSystemService(Context.POWER_SERVICE) as? PowerManager)?.isPowerSaveMode
                } ?: false,
                is_airplane_mode_on = tryOptional {
                    // Any nonzero value means on; a missing setting falls back to 0 and so to
                    // false.
                    Settings.System.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                } ?: false,
                screen_brightness = (tryOptional {
                    // This overload has no default and throws when the setting is absent, which is
                    // caught and turned into brightness 0.
                    Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                } ?: 0).toFloat(),
                screen_on_time = SystemClock.uptimeMillis(),
                total_apps_installed = appCounts.let { (userApps, systemApps) -> userApps + systemApps },
                total_user_apps_installed = appCounts.first,
                total_system_apps_installed = appCounts.second,
                installed_vending_apps = vendingAppCount,
                running_processes = tryOptional {
                    (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                        ?.runningAppProcesses?.size
                } ?: 0,
                bonded_bluetooth_devices = tryOptional {
                    // Uses the same permission gate as bluetooth_enabled, but here a missing
                    // adapter or bonded set gives 0 instead of null.
                    if (hasBluetoothPermission()) {
                        // noinspection MissingPermission
                        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.let {
                            it.bondedDevices?.size ?: 0
                        } ?: 0
                    } else {
                        0
                    }
                } ?: 0
            )
        )
    }

    /**
     * Reads a boolean resource whose value the resource qualifiers can vary; it is unguarded, so a
     * missing resource throws out of buildRequestInfo.
     */
    private fun getDeviceType(): DeviceType {
        return if (context.resources.getBoolean(R.bool.privonor_isTablet)) {
            DeviceType.TABLET
        } else {
            DeviceType.MOBILE
        }
    }

    /**
     * Returns (width, height) in pixels: the maximum window bounds on API 30 and later, the real
     * metrics of the default display before that.
     */
    private fun getDisplayMetrics() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val rect = windowManager.maximumWindowMetrics.bounds
            Pair(rect.width(), rect.height())
        } else {
            @Suppress("DEPRECATION")
            val realMetrics = DisplayMetrics()

            windowManager.defaultDisplay.getRealMetrics(realMetrics)
            Pair(realMetrics.widthPixels, realMetrics.heightPixels)
        }

    /**
     * Returns null when WebView cannot supply a user agent; buildRequestInfo turns that into an
     * empty string.
     */
    private fun getUserAgent() = tryOptional {
        WebSettings.getDefaultUserAgent(context)
    }

    /**
     * A non-null adjustAdId takes precedence over the advertising ID lookup. collectDeviceInfo
     * runs last, after all identifier and network reads.
     */
    fun buildRequestInfo(adjustAdId: String?): Device {
        val imei =
            tryOptional(classes = listOf(SecurityException::class.java)) {
                // The IMEI is only read below API 29; on newer versions the value is empty and no
                // call is made. A SecurityException is silent.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)
                        ?.let { TelephonyManagerCompat.getImei(it) ?: "" } ?: ""
                } else {
                    ""
                }
            } ?: ""
        val androidId = getAndroidId() ?: ""
        // Reads the MAC from the current Wi-Fi connection info; a missing service or any exception
        // gives an empty string before hashing.
        val macAddress: String = tryOptional(classes = listOf(SecurityException::class.java)) {
            (context.getSystemService(Context.WIFI_SERVICE) as WifiManager?)?.let {
                it.connectionInfo.macAddress
            }
        } ?: ""
        val (width, height) = getDisplayMetrics()
        // When both adjustAdId and the lookup are null, ifa is null.
        val googleAdId = adjustAdId ?: getAdvertisingId()
        val userAgent = getUserAgent() ?: ""
        val language = Locale.getDefault().language
        val connectionType = getConnectionType()
        val deviceType = getDeviceType()
        // networkOperator holds the MCC plus MNC digits and goes into mccmnc; it is empty when
        // unavailable.
        val networkOperator = tryOptional(classes = listOf(SecurityException::class.java)) {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperator
        } ?: ""
        // No elvis default here, so carrier is null after an exception but an empty string when
        // the service is missing.
        val operatorName = tryOptional(classes = listOf(SecurityException::class.java)) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (telephonyManager != null) telephonyManager.networkOperatorName else ""
        }
        val deviceInfo = collectDeviceInfo()

        // os and javascriptSupport are fixed values, and ppi comes from the system resources'
        // density rather than the context's.
        return Device(
            userAgent = userAgent,
            didSha1 = imei.sha1(),
            didMd5 = imei.md5(),
            dpidSha1 = androidId.sha1(),
            dpidMd5 = androidId.md5(),
            carrier = operatorName,
            language = language,
            make = Build.MANUFACTURER,
            model = Build.MODEL,
            os = "Android",
            osVersion = Build.VERSION.RELEASE,
            hardwareVersion = Build.DEVICE,
            width = width,
            height = height,
            ppi = Resources.getSystem().displayMetrics.densityDpi,
            javascriptSupport = 1,
            connectionType = connectionType,
            deviceType = deviceType,
            ifa = googleAdId,
            macSha1 = macAddress.sha1(),
            macMd5 = macAddress.md5(),
            mccmnc = networkOperator,
            extension = deviceInfo,
        )
    }

    /**
     * Returns null on failure, which buildRequestInfo maps to an empty string.
     */
    private fun getAndroidId() = tryOptional {
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }
}
