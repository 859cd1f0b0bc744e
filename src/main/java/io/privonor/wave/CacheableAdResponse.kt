/*
 * Wraps one decoded ad response for a placement and request, together with its creation time and
 * the media and VAST data chosen for it, and converts it to and from a JSONObject. serialize
 * stores the ADAPTER-encoded bytes as a string next to the plain fields, and deserialize reverses
 * that. The VAST model is restored separately, so a broken VAST block gives a null vastModel
 * instead of losing the whole entry. isExpired compares the entry's age with the response's banner
 * refresh rate.
 */
package io.privonor.wave

import org.json.JSONObject

data class CacheableAdResponse(
    val placementId: String,
    val requestId: String,
    val adResponse: AdResponse,
    val createdAt: Long,
    var selectedMediaUrl: String? = null,
    var selectedMediaFilePath: String? = null,
    var vastModel: VastModel? = null,
) : JsonModel<CacheableAdResponse>(serializer) {
    /**
     * True only once more time than the refresh rate has passed since createdAt, and a null or
     * zero rate means it never expires. Example: a rate of 30 gives 30000 ms, so an entry created
     * 31000 ms ago is expired and one created 30000 ms ago is not.
     */
    val isExpired: Boolean
        get() {
            val expiring = adResponse.bannerRefreshRateSeconds ?: 0
            val expiringInMilliSeconds = (expiring * 1_000).takeIf { it > 0 } ?: return false
            return System.currentTimeMillis() - createdAt > expiringInMilliSeconds
        }

    companion object {
        val serializer = object : JsonSerializer<CacheableAdResponse> {
            override fun serialize(value: CacheableAdResponse): JSONObject {
                return JSONObject().apply {
                    // ISO-8859-1 maps each byte from 0 to 255 to exactly one char and back again,
                    // so the binary encoding survives as a JSON string and deserialize gets the
                    // same bytes.
                    put("adResponse", AdResponse.ADAPTER.encode(value.adResponse).toString(charset = Charsets.ISO_8859_1))
                    put("placementId", value.placementId)
                    put("requestId", value.requestId)
                    put("createdAt", value.createdAt)
                    // put with a null value drops the key, and the optString calls in deserialize
                    // then return their null fallback, so null paths come back as null.
                    put("selectedMediaUrl", value.selectedMediaUrl)
                    put("selectedMediaFilePath", value.selectedMediaFilePath)
                    put("vastModel", value.vastModel?.toJson())
                }
            }

            // A null json gives null. The four required keys are read with get calls, which throw
            // JSONException when a key is missing, while only the VAST block is caught and logged.
            override fun deserialize(json: JSONObject?): CacheableAdResponse? {
                return json?.run {
                    CacheableAdResponse(
                        adResponse = getString("adResponse").toByteArray(Charsets.ISO_8859_1)
                            .run { AdResponse.ADAPTER.decode(this) },
                        placementId = getString("placementId"),
                        requestId = getString("requestId"),
                        createdAt = getLong("createdAt"),
                        selectedMediaUrl = optString("selectedMediaUrl", null),
                        selectedMediaFilePath = optString("selectedMediaFilePath", null)
                    ).apply {

                        vastModel = try {
                            (VastModel.serializer as VastModel.VastModelSerializer).deserialize(
                                optJSONObject("vastModel")
                            )
                        } catch (e: Exception) {
                            PrivonorLogger.logWarning("tryOptional WARNING", e)
                            if (AdServiceLocator.instance.isInitialized()) {
                                AdServiceLocator.instance.getErrorReporter()
                                    .report("TRY_OPTIONAL", e, Severity.WARNING)
                            } else {
                                PrivonorLogger.logDeveloperMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
                            }
                            null
                        }
                    }
                }
            }
        }
    }
}
