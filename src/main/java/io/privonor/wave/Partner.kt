/*
 * Partner describes one vendor's declared purposes, features, cookie use, retention disclosure and
 * policy links, together with two mutable flags, enabled and legIntEnabled. The companion ADAPTER
 * converts it to and from org.json objects. fromJson returns null rather than throwing when the
 * input is null or malformed, and toJson writes the keys that fromJson reads back. Alias
 * properties in the body forward to the constructor fields, so reads and writes through either
 * name act on the same value. Only the constructor fields take part in the data-class equals,
 * hashCode and copy.
 */
package io.privonor.wave

import org.json.JSONArray
import org.json.JSONObject

data class Partner(val id: Int,
                   val name: String,
                   val purposes: List<Int>?,
                   val legIntPurposes: List<Int>?,
                   val flexiblePurposes: List<Int>?,
                   val specialPurposes: List<Int>?,
                   val features: List<Int>?,
                   val specialFeatures: List<Int>?,
                   val cookieMaxAgeSeconds: Int?,
                   val usesCookies: Boolean,
                   val cookieRefresh: Boolean,
                   val usesNonCookieAccess: Boolean,
                   val dataRetention: Disclosure?,
                   val urls: List<PolicyLink>,
                   val dataDeclaration: List<Int>?,
                   val deviceStorageDisclosureUrl: String?,
                   var enabled: Boolean,
                   var legIntEnabled: Boolean
) : JsonModel<Partner>(ADAPTER) {

    // The same fields under the names the consent screens and ConsentManager give them.
    var consent: Boolean by this::enabled
    /**
     * legitimateInterest and legitimateInterestEnabled both delegate to legIntEnabled, as consent
     * does to enabled, so setting one changes the other, the toJson output and, because these are
     * constructor properties, the data-class hashCode; a Partner kept as a hash key must not have
     * these flags changed.
     */
    var legitimateInterest: Boolean by this::legIntEnabled
    var legitimateInterestEnabled: Boolean by this::legIntEnabled
    /**
     * The read-only aliases return the very list or object held by the constructor field, with no
     * copy.
     */
    val purposeIds: List<Int>? get() = purposes
    val legIntPurposeIds: List<Int>? get() = legIntPurposes
    val legitimateInterestPurposeIds: List<Int>? get() = legIntPurposes
    val legitimateInterestPurposes: List<Int>? get() = legIntPurposes
    val extraPurposeIds: List<Int>? get() = flexiblePurposes
    val specialPurposeIds: List<Int>? get() = specialPurposes
    val featureIds: List<Int>? get() = features
    val specialFeatureIds: List<Int>? get() = specialFeatures
    val dataCategoryIds: List<Int>? get() = dataDeclaration
    val disclosure: Disclosure? get() = dataRetention
    val policyLinks: List<PolicyLink> get() = urls

    /**
     * Replaces the generated data-class string with one labelled Vendor; it names each field by
     * hand, so a new constructor parameter must be added here too.
     */
    override fun toString(): String =
        "Vendor(id=$id, name=$name, purposes=$purposes, legIntPurposes=$legIntPurposes, flexiblePurposes=" +
            "$flexiblePurposes, specialPurposes=$specialPurposes, features=$features, specialFeatures=$specialFeatures, cookieMaxAgeSeconds=" +
            "$cookieMaxAgeSeconds, usesCookies=$usesCookies, cookieRefresh=$cookieRefresh, usesNonCookieAccess=$usesNonCookieAccess, dataRetention=" +
            "$dataRetention, urls=$urls, dataDeclaration=$dataDeclaration, deviceStorageDisclosureUrl=$deviceStorageDisclosureUrl, enabled=$enabled" +
            ", legIntEnabled=$legIntEnabled)"

    companion object {
        @JvmField
        val ADAPTER = object : JsonSerializer<Partner> {

            // A null argument, or any exception while reading, yields null. Required keys are read
            // with get* calls, which throw when a key is missing or its value cannot be converted,
            // so one bad required field drops the whole partner.
            override fun fromJson(jsonObject: JSONObject?): Partner? {
                jsonObject?.let { vo ->
                    try {
                        // id, name, usesCookies, cookieRefresh, usesNonCookieAccess and urls are
                        // required; every other key is optional.
                        val id = vo.getInt("id")
                        val name = vo.getString("name")

                        // optJSONArray gives null when the key is absent or not an array, so
                        // purposes stays null instead of becoming an empty list; each index from 0
                        // until length is passed through a PurposesMapper built over that array.
                        // The following id lists are read the same way, each with its own mapper.
                        val purposesField = vo.optJSONArray("purposes")
                        val purposes = purposesField?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(PurposesMapper(arr)).toList()
                        }

                        val legIntPurposesField = vo.optJSONArray("legIntPurposes")
                        val legIntPurposes = legIntPurposesField?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(LegIntPurposesMapper(arr)).toList()
                        }

                        val flexiblePurposesField = vo.optJSONArray("flexiblePurposes")
                        val flexiblePurposes = flexiblePurposesField?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(FlexiblePurposesMapper(arr)).toList()
                        }

                        val specialPurposesField = vo.optJSONArray("specialPurposes")
                        val specialPurposes = specialPurposesField?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(SpecialPurposesMapper(arr)).toList()
                        }

                        val featuresField = vo.optJSONArray("features")
                        val features = featuresField?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(FeaturesMapper(arr)).toList()
                        }

                        val specialFeatures = vo.optJSONArray("specialFeatures")?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(SpecialFeaturesMapper(arr)).toList()
                        }

                        // isNull is true both for a missing key and for JSON null, and both give
                        // null; otherwise optInt coerces the value, yielding 0 for something like
                        // "abc" that cannot become an int.
                        val cookieMaxAgeSeconds = if (vo.isNull("cookieMaxAgeSeconds")) null else vo.optInt("cookieMaxAgeSeconds")

                        val usesCookies = vo.getBoolean("usesCookies")
                        val cookieRefresh = vo.getBoolean("cookieRefresh")
                        val usesNonCookieAccess = vo.getBoolean("usesNonCookieAccess")
                        // A missing or non-object dataRetention gives null without calling
                        // Disclosure.ADAPTER; a present object may still come back null from that
                        // adapter.
                        val dataRetention = vo.optJSONObject("dataRetention")?.let { jo ->
                            Disclosure.ADAPTER.fromJson(jo)
                        }
                        val urls = mutableListOf<PolicyLink>()
                        // getJSONArray makes urls required: a missing key, or an element that is
                        // not an object, throws and the whole partner is lost. Within each link
                        // langId and privacy are required, while optString turns a missing
                        // legIntClaim into an empty string.
                        vo.getJSONArray("urls").let { arr ->
                            val length = arr.length()
                            for (i in 0 until length) {
                                val url = arr.getJSONObject(i)?.let { jo ->
                                    val langId = jo.getString("langId")
                                    val privacy = jo.getString("privacy")
                                    val legIntClaim = jo.optString("legIntClaim")
                                    PolicyLink(langId, privacy, legIntClaim)
                                }
                                if (url != null) {
                                    urls += url
                                }
                            }
                        }

                        val dataDeclarationField = vo.optJSONArray("dataDeclaration")
                        val dataDeclaration = dataDeclarationField?.let { arr ->
                            val x = 0 until arr.length()
                            x.asSequence().map(DataDeclarationMapper(arr)).toList()
                        }

                        // A missing key or null gives null; any other value comes back through
                        // optString, which turns numbers or booleans into their text.
                        val deviceStorageDisclosureUrl = if (vo.isNull("deviceStorageDisclosureUrl")) null else vo.optString("deviceStorageDisclosureUrl")

                        // The two flags have different defaults when absent: a JSON object with
                        // neither key yields enabled false and legIntEnabled true.
                        val enabled = vo.optBoolean("enabled", false)
                        val legIntEnabled = vo.optBoolean("legIntEnabled", true)

                        return Partner(
                            id = id,
                            name = name,
                            purposes = purposes,
                            legIntPurposes = legIntPurposes,
                            flexiblePurposes = flexiblePurposes,
                            specialPurposes = specialPurposes,
                            features = features,
                            specialFeatures = specialFeatures,
                            cookieMaxAgeSeconds = cookieMaxAgeSeconds,
                            usesCookies = usesCookies,
                            cookieRefresh = cookieRefresh,
                            usesNonCookieAccess = usesNonCookieAccess,
                            dataRetention = dataRetention,
                            urls = urls,
                            dataDeclaration = dataDeclaration,
                            deviceStorageDisclosureUrl = deviceStorageDisclosureUrl,
                            enabled = enabled,
                            legIntEnabled = legIntEnabled
                        )
                    } catch (e: Exception) {
                        // The full input object is logged before the stack trace, and execution
                        // then falls through to the final return null.
                        PrivonorLogger.logMessage("Vendor#fromJSONObject: error parsing $jsonObject")
                        e.printStackTrace()
                    }
                }

                return null
            }

            // Writes id and name always and each nullable field only when it is non-null, so
            // reading the result back with fromJson restores null as null rather than as an empty
            // list or 0.
            override fun toJson(value: Partner): JSONObject {
                val jo = JSONObject()
                jo.put("id", value.id)
                jo.put("name", value.name)
                value.purposes?.let { list ->
                    jo.put("purposes", JSONArray().let { arr ->
                        for (p in list) {
                            // Elements that are JsonModel are written as their own JSON; anything
                            // else, such as the Int ids these lists hold, is put as is. Each list
                            // below is written the same way.
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }
                value.legIntPurposes?.let { list ->
                    jo.put("legIntPurposes", JSONArray().let { arr ->
                        for (p in list) {
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }

                value.flexiblePurposes?.let { list ->
                    jo.put("flexiblePurposes", JSONArray().let { arr ->
                        for (p in list) {
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }
                value.specialPurposes?.let { list ->
                    jo.put("specialPurposes", JSONArray().let { arr ->
                        for (p in list) {
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }
                value.features?.let { list ->
                    jo.put("features", JSONArray().let { arr ->
                        for (p in list) {
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }
                value.specialFeatures?.let { list ->
                    jo.put("specialFeatures", JSONArray().let { arr ->
                        for (p in list) {
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }
                // Omitted when null; fromJson's isNull check then restores null.
                value.cookieMaxAgeSeconds?.let { i -> jo.put("cookieMaxAgeSeconds", i) }
                jo.put("usesCookies", value.usesCookies)
                jo.put("cookieRefresh", value.cookieRefresh)
                jo.put("usesNonCookieAccess", value.usesNonCookieAccess)
                // dataRetention is written as Disclosure's own toJson object, which fromJson hands
                // back to Disclosure.ADAPTER.
                value.dataRetention?.let { dR ->
                    jo.put("dataRetention", dR.toJson())
                }
                // urls is always written, even when empty, because fromJson requires the key;
                // reading the links back needs each one to carry the langId, privacy and
                // legIntClaim keys that fromJson looks for.
                value.urls.let { className ->
                    val arr = JSONArray()
                    for (url in className) {
                        val url0 = when (val item: Any? = url) {
                            is JsonModel<*> -> item.toJson()
                            else -> item
                        }
                        arr.put(url0)
                    }
                    jo.put("urls", arr)
                }

                value.dataDeclaration?.let { list ->
                    jo.put("dataDeclaration", JSONArray().let { arr ->
                        for (p in list) {
                            val p0 = when (val item: Any? = p) {
                                is JsonModel<*> -> item.toJson()
                                else -> item
                            }
                            arr.put(p0)
                        }
                        arr
                    })
                }

                // Left out when null, matching fromJson, which maps a missing key to null.
                value.deviceStorageDisclosureUrl?.let { s -> jo.put("deviceStorageDisclosureUrl", s) }

                // Both flags are always written, so a read-back partner keeps them instead of
                // falling back to the defaults false and true.
                jo.put("enabled", value.enabled)
                jo.put("legIntEnabled", value.legIntEnabled)

                return jo
            }
        }
    }
}
