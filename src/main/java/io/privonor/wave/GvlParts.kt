package io.privonor.wave

import org.json.JSONArray
import org.json.JSONObject

// The parts of the IAB vendor list (GvlModel, Partner), with the JSON that GvlModel and Partner
// read back.

/**
 * A purpose, special purpose, feature or special feature. The user's choice is [enabled] (also
 * called [consent]) and [legIntEnabled] (also [legitimateInterest], [legitimateInterestEnabled]).
 */
data class Purpose(
    val id: Int,
    val name: String,
    val description: String,
    val illustrations: List<String>,
    var enabled: Boolean,
    var legIntEnabled: Boolean,
) : JsonModel<Purpose>(ADAPTER) {
    var consent: Boolean by this::enabled
    var legitimateInterest: Boolean by this::legIntEnabled
    var legitimateInterestEnabled: Boolean by this::legIntEnabled

    companion object {
        val ADAPTER = object : JsonSerializer<Purpose> {
            override fun serialize(value: Purpose): JSONObject = JSONObject()
                .put("id", value.id).put("name", value.name).put("description", value.description)
                .put("illustrations", JSONArray(value.illustrations))
                .put("enabled", value.enabled).put("legIntEnabled", value.legIntEnabled)
        }
    }
}

data class Stack(
    val id: Int,
    val purposes: List<Int>,
    val specialFeatures: List<Int>?,
    val name: String,
    val description: String,
) : JsonModel<Stack>(ADAPTER) {
    companion object {
        val ADAPTER = object : JsonSerializer<Stack> {
            override fun serialize(value: Stack): JSONObject = JSONObject()
                .put("id", value.id).put("name", value.name).put("description", value.description)
                .put("purposes", JSONArray(value.purposes))
                .putOpt("specialFeatures", value.specialFeatures?.let { JSONArray(it) })
        }
    }
}

/** A category of data that partners collect; [title] is [name]. */
data class DataCategory(val id: Int, val name: String, val description: String) : JsonModel<DataCategory>(ADAPTER) {
    val title: String get() = name

    companion object {
        val ADAPTER = object : JsonSerializer<DataCategory> {
            override fun serialize(value: DataCategory): JSONObject = JSONObject()
                .put("id", value.id).put("name", value.name).put("description", value.description)
        }
    }
}

/**
 * How long a partner keeps data, in days: by default ([retentionDays]), and by purpose and special
 * purpose id. JSON: {stdRetention, purposes: {id: days}, specialPurposes: {id: days}}.
 */
data class Disclosure(
    val retentionDays: Int?,
    val purposeRetentions: Map<String, Int>?,
    val specialPurposeRetentions: Map<String, Int>?,
) : JsonModel<Disclosure>(ADAPTER) {
    companion object {
        val ADAPTER = object : JsonSerializer<Disclosure> {
            override fun fromJson(json: JSONObject?): Disclosure? = json?.let {
                Disclosure(
                    if (it.has("stdRetention")) it.getInt("stdRetention") else null,
                    it.optJSONObject("purposes")?.days(),
                    it.optJSONObject("specialPurposes")?.days(),
                )
            }

            override fun toJson(value: Disclosure): JSONObject = JSONObject()
                .putOpt("stdRetention", value.retentionDays)
                .putOpt("purposes", value.purposeRetentions?.let { JSONObject(it) })
                .putOpt("specialPurposes", value.specialPurposeRetentions?.let { JSONObject(it) })

            private fun JSONObject.days() = keys().asSequence().associateWith { getInt(it) }
        }
    }
}

/**
 * A partner's policy pages in one language: [id] is the language, [url] the privacy policy and
 * [explanationUrl] its legitimate-interest claim.
 */
data class PolicyLink(val langId: String, val privacy: String, val legIntClaim: String?) : JsonModel<PolicyLink>(ADAPTER) {
    val id: String get() = langId
    val url: String get() = privacy
    val explanationUrl: String? get() = legIntClaim

    companion object {
        val ADAPTER = object : JsonSerializer<PolicyLink> {
            override fun serialize(value: PolicyLink): JSONObject = JSONObject()
                .put("langId", value.langId).put("privacy", value.privacy).putOpt("legIntClaim", value.legIntClaim)
        }
    }
}

/** Maps of models to JSON objects by key, and back. */
object JsonMaps {
    fun toJson(map: Map<String, JsonModel<*>>): JSONObject =
        JSONObject().apply { map.forEach { (key, value) -> put(key, value.toJson()) } }

    fun <T> fromJson(json: JSONObject?, parse: (JSONObject) -> T): Map<String, T> =
        json?.keys()?.asSequence()?.associateWith { parse(json.getJSONObject(it)) } ?: emptyMap()
}

/** The ids of one list of a partner's JSON: each maps an index of the array to its id. */
internal class JsonIdMapper(private val array: JSONArray) : (Int) -> Int {
    override fun invoke(index: Int): Int = array.getInt(index)
}

internal typealias PurposesMapper = JsonIdMapper
internal typealias LegIntPurposesMapper = JsonIdMapper
internal typealias FlexiblePurposesMapper = JsonIdMapper
internal typealias SpecialPurposesMapper = JsonIdMapper
internal typealias FeaturesMapper = JsonIdMapper
internal typealias SpecialFeaturesMapper = JsonIdMapper
internal typealias DataDeclarationMapper = JsonIdMapper

internal fun Any?.isMissing() = isNull()
