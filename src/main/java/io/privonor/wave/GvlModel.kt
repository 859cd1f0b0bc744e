/*
 * Holds a vendor list as three version numbers, an update time and seven string-keyed maps, four
 * of which may be null, and converts it to and from org.json objects. The companion serializer,
 * passed to the JsonModel base, writes each field and leaves out null maps. Its deserialize reads
 * the same keys back and sends each map through parseMap, which uses parsePurpose, parseStack,
 * parseDataCategory or Partner.ADAPTER for every entry. A missing required key raises
 * JSONException, while a missing optional map comes back as null. equals, hashCode and toString
 * cover every field, so two models with the same content compare equal.
 */
package io.privonor.wave

import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GvlModel(
    val gvlSpecificationVersion: Int,
    val vendorListVersion: Int,
    val tcfPolicyVersion: Int,
    val lastUpdated: Date,
    val purposes: Map<String, Purpose>,
    val specialPurposes: Map<String, Purpose>?,
    val features: Map<String, Purpose>?,
    val specialFeatures: Map<String, Purpose>?,
    val stacks: Map<String, Stack>,
    val dataCategories: Map<String, DataCategory>?,
    val vendors: Map<String, Partner>
) : JsonModel<GvlModel>(serializer) {

    /**
     * Maps are compared by content, so two models built from differently ordered JSON keys are
     * still equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GvlModel) return false

        if (gvlSpecificationVersion != other.gvlSpecificationVersion) return false
        if (vendorListVersion != other.vendorListVersion) return false
        if (tcfPolicyVersion != other.tcfPolicyVersion) return false
        if (lastUpdated != other.lastUpdated) return false
        if (purposes != other.purposes) return false
        if (specialPurposes != other.specialPurposes) return false
        if (features != other.features) return false
        if (specialFeatures != other.specialFeatures) return false
        if (stacks != other.stacks) return false
        if (dataCategories != other.dataCategories) return false
        if (vendors != other.vendors) return false

        return true
    }

    /**
     * Fields are combined in the same order equals checks them, with multiplier 31, and a null
     * optional map adds 0. For example, versions 2, 3 and 4 give (2*31+3)*31+4 = 2019 before the
     * date is mixed in.
     */
    override fun hashCode(): Int {
        var result = gvlSpecificationVersion
        result = 31 * result + vendorListVersion
        result = 31 * result + tcfPolicyVersion
        result = 31 * result + lastUpdated.hashCode()
        result = 31 * result + purposes.hashCode()
        result = 31 * result + (specialPurposes?.hashCode() ?: 0)
        result = 31 * result + (features?.hashCode() ?: 0)
        result = 31 * result + (specialFeatures?.hashCode() ?: 0)
        result = 31 * result + stacks.hashCode()
        result = 31 * result + (dataCategories?.hashCode() ?: 0)
        result = 31 * result + vendors.hashCode()
        return result
    }

    override fun toString(): String {
        return "GVLModel(" +
            "gvlSpecificationVersion=$gvlSpecificationVersion, " +
            "vendorListVersion=$vendorListVersion, " +
            "tcfPolicyVersion=$tcfPolicyVersion, " +
            "lastUpdated=$lastUpdated, " +
            "purposes=$purposes, " +
            "specialPurposes=$specialPurposes, " +
            "features=$features, " +
            "specialFeatures=$specialFeatures, " +
            "stacks=$stacks, " +
            "dataCategories=$dataCategories, " +
            "vendors=$vendors" +
            ")"
    }

    companion object {
        @JvmField
        val serializer = object : JsonSerializer<GvlModel> {
            override fun serialize(value: GvlModel): JSONObject {
                return JSONObject().apply {
                    put("gvlSpecificationVersion", value.gvlSpecificationVersion)
                    put("vendorListVersion", value.vendorListVersion)
                    put("tcfPolicyVersion", value.tcfPolicyVersion)
                    // Written as epoch milliseconds in a Long, so deserialize reads it back
                    // through the Long branch rather than the string one.
                    put("lastUpdated", value.lastUpdated.time)
                    put("purposes", JsonMaps.toJson(value.purposes))
                    // A null optional map is left out rather than written as JSON null, which
                    // matches the optJSONObject reads in deserialize.
                    value.specialPurposes?.let {
                        put("specialPurposes", JsonMaps.toJson(it))
                    }
                    value.features?.let {
                        put("features", JsonMaps.toJson(it))
                    }
                    value.specialFeatures?.let {
                        put("specialFeatures", JsonMaps.toJson(it))
                    }
                    put("stacks", JsonMaps.toJson(value.stacks))
                    value.dataCategories?.let {
                        put("dataCategories", JsonMaps.toJson(it))
                    }
                    put("vendors", JsonMaps.toJson(value.vendors))
                }
            }

            override fun deserialize(json: JSONObject?): GvlModel? {
                // A null input yields null; otherwise every field is read from this object.
                return json?.run {
                    // get throws JSONException when lastUpdated is absent.
                    val lastUpdateAsStringOrInt: Any = get("lastUpdated")
                    // A String is parsed as a UTC timestamp and a Long as epoch milliseconds; any
                    // other type falls back to the current time.
                    val lastUpdatedDate: Date = when (lastUpdateAsStringOrInt) {
                        is String -> {
                            // The Z is matched as literal text and not as an offset, so the zone
                            // is set to UTC on the next line. A string in any other shape makes
                            // parse throw ParseException.
                            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                            format.timeZone = TimeZone.getTimeZone("UTC")
                            format.parse(lastUpdateAsStringOrInt)
                        }
                        is Long -> Date(lastUpdateAsStringOrInt.toLong())
                        else -> Date()
                    }
                    // The three versions, purposes, stacks and vendors are required and throw
                    // JSONException when missing. The other four maps use optJSONObject and become
                    // null when the key is absent or its value is not an object.
                    return@run GvlModel(
                        gvlSpecificationVersion = getInt("gvlSpecificationVersion"),
                        vendorListVersion = getInt("vendorListVersion"),
                        tcfPolicyVersion = getInt("tcfPolicyVersion"),
                        lastUpdated = lastUpdatedDate,
                        purposes = getJSONObject("purposes").parseMap { parsePurpose(it) },
                        specialPurposes = optJSONObject("specialPurposes")?.parseMap { parsePurpose(it) },
                        features = optJSONObject("features")?.parseMap { parsePurpose(it) },
                        specialFeatures = optJSONObject("specialFeatures")?.parseMap { parsePurpose(it) },
                        stacks = getJSONObject("stacks").parseMap { parseStack(it) },
                        dataCategories = optJSONObject("dataCategories")?.parseMap { parseDataCategory(it) },
                        vendors = getJSONObject("vendors").parseMap { Partner.ADAPTER.deserialize(it) }
                    )
                }
            }
        }

        // Parses every entry of this object; a value that cannot be parsed fails the whole map.
        private fun <T : Any> JSONObject.parseMap(parseValue: (JSONObject?) -> T?): Map<String, T> {
            // LinkedHashMap keeps entries in the order that keys() returns them.
            val map = LinkedHashMap<String, T>()
            for (key in keys()) {
                // getJSONObject throws if an entry is not an object. Because of that, the lambda
                // only ever gets a non-null object, and a null result from it becomes the
                // exception below.
                val value = parseValue(getJSONObject(key))
                    ?: throw JSONException("map key $key was unable to parse value")
                map[key] = value
            }
            return map
        }

        private fun parsePurpose(json: JSONObject?): Purpose? {
            if (json == null) return null
            val id = json.getInt("id")
            val name = json.getString("name")
            val description = json.getString("description")
            val illustrations = json.getJSONArray("illustrations")
            // Illustrations are collected in array order, and an empty array gives an empty list.
            val illustrationList =
                (0 until illustrations.length()).asSequence().map { illustrations.getString(it) }.toList()
            // When the keys are absent, enabled defaults to false and legIntEnabled defaults to
            // true.
            val enabled = json.optBoolean("enabled", false)
            val legIntEnabled = json.optBoolean("legIntEnabled", true)
            return Purpose(id, name, description, illustrationList, enabled, legIntEnabled)
        }

        private fun parseStack(json: JSONObject?): Stack? {
            if (json == null) return null
            val id = json.getInt("id")
            val name = json.getString("name")
            val description = json.getString("description")
            val purposes = json.getJSONArray("purposes")
            val purposeList = (0 until purposes.length()).asSequence().map { purposes.getInt(it) }.toList()
            // A missing specialFeatures key gives a null list rather than an empty one, while a
            // missing purposes array throws.
            val specialFeatures = json.optJSONArray("specialFeatures")
            val specialFeatureList = specialFeatures?.let { array ->
                (0 until array.length()).asSequence().map { array.getInt(it) }.toList()
            }
            // Stack takes name and description after the id lists, unlike Purpose and
            // DataCategory.
            return Stack(id, purposeList, specialFeatureList, name, description)
        }

        private fun parseDataCategory(json: JSONObject?): DataCategory? {
            if (json == null) return null
            val id = json.getInt("id")
            val name = json.getString("name")
            val description = json.getString("description")
            return DataCategory(id, name, description)
        }
    }
}
