/*
 * Snapshots the OS name, release, build ID, kernel version and the provider's root flag when an
 * instance is built. ADAPTER turns that snapshot into a JSONObject, omitting any null or blank
 * string and a null root flag. Parsing JSON back is not supported.
 */
package io.privonor.wave

import android.os.Build
import org.json.JSONException
import org.json.JSONObject

class DeviceInfo2(
    provider: DeviceInfo,
) : JsonModel<DeviceInfo2>(ADAPTER) {
    val osName: String? = "Android"
    val osVersion: String? = Build.VERSION.RELEASE
    val buildId: String? = Build.ID
    val kernelVersion: String?
    val rooted: Boolean?

    init {
        // Read from the os.version system property through the shared companion reader; it is null
        // if the read throws.
        kernelVersion = osVersionReader.readKernelVersion(osVersionReader)
        rooted = (provider.isRooted)
    }

    companion object {
        val ADAPTER: JsonSerializer<DeviceInfo2> = object : JsonSerializer<DeviceInfo2> {
            override fun toJson(value: DeviceInfo2): JSONObject {
                return JSONObject().apply {
                    // For example, an empty Build.ID adds no build key at all, rather than an
                    // empty string.
                    value.osName?.takeIf { it.isNotBlank() }
                        ?.let {
                            put("name", value.osName)
                        }
                    value.osVersion?.takeIf { it.isNotBlank() }
                        ?.let {
                            put("version", value.osVersion)
                        }
                    value.buildId?.takeIf { it.isNotBlank() }
                        ?.let {
                            put("build", value.buildId)
                        }
                    value.kernelVersion?.takeIf { it.isNotBlank() }
                        ?.let {
                            put("kernel_version", value.kernelVersion)
                        }
                    value.rooted
                        ?.let {
                            put("rooted", value.rooted)
                        }
                }
            }

            // Always throws, so this serializer can only be used for output.
            override fun fromJson(json: JSONObject?): DeviceInfo2 = throw JSONException("Unsupported")
        }

        internal val osVersionReader = OsVersionReader()
    }

    internal class OsVersionReader {
        fun readKernelVersion(reader: OsVersionReader): String? {
            return try {
                System.getProperty("os.version")
            } catch (t: Exception) {
                null
            }
        }
    }
}
