package io.privonor.wave

import io.privonor.wave.api.config.service.v1.Config
import io.privonor.wave.api.config.service.v1.ConfigRequest
import io.privonor.wave.api.config.service.v1.TCF
import org.json.JSONObject

// The consent model under the names its users give it: the stored model, the config service's TCF
// section (and its request and answer), and the consent config that the section's URL serves.
typealias TcfModel = TCFModel
typealias CmpConfig = TCF
typealias TcfData = TCF
typealias CmpConfigRequest = ConfigRequest
typealias CmpConfigResponse = Config

/**
 * The consent config that the TCF section's URL serves (JSON): the IAB vendor list (`gvl`), the
 * other partners asked for consent (`vendorConsents`), the Google additional-consent providers
 * (`consentEntries`) and the text of the consent screen (`privacyTemplate`).
 */
class TcfConfig(
    val gvl: GvlModel,
    val vendorConsents: Map<String, VendorConsent>,
    val consentEntries: Map<String, ConsentEntry>,
    val privacyTemplate: String?,
) : JsonModel<TcfConfig>(ADAPTER) {
    val vendorList: GvlModel get() = gvl
    val gvlModel: GvlModel get() = gvl
    val customConsents: Map<String, VendorConsent> get() = vendorConsents
    val additionalConsents: Map<String, ConsentEntry> get() = consentEntries
    val googleVendors: Map<String, ConsentEntry> get() = consentEntries
    val additionalConsentProviders: Map<String, ConsentEntry> get() = consentEntries
    val vendors: Map<String, ConsentEntry> get() = consentEntries

    object ADAPTER : JsonSerializer<TcfConfig> {
        override fun serialize(value: TcfConfig): JSONObject = JSONObject()
            .put("gvl", value.gvl.toJson())
            .put("vendorConsents", JsonMaps.toJson(value.vendorConsents))
            .put("consentEntries", JsonMaps.toJson(value.consentEntries))
            .putOpt("privacyTemplate", value.privacyTemplate)

        override fun deserialize(json: JSONObject?): TcfConfig? = json?.let {
            TcfConfig(
                GvlModel.serializer.deserialize(it.getJSONObject("gvl"))!!,
                JsonMaps.fromJson(it.optJSONObject("vendorConsents"), VendorConsent::fromJson),
                JsonMaps.fromJson(it.optJSONObject("consentEntries"), ConsentEntry::fromJson),
                it.optString("privacyTemplate").ifEmpty { null },
            )
        }

        /** Throws JSONException when [json] is no JSON object (an empty text included). */
        fun parseJson(json: String): TcfConfig? = deserialize(JSONObject(json))
    }

    companion object {
        fun JSONObject.parsing(): TcfConfig? = ADAPTER.deserialize(this)

        fun parseRawConfig(raw: String): TcfConfig? = ADAPTER.parseJson(raw)
    }
}

/**
 * A partner outside the IAB list that is asked for consent. [consent] is [enabled], [vendorId] is
 * [id], [name] is [label]. [idKeyed]: its map key is its id. [isExcluded]: its choice is not sent.
 */
class VendorConsent(
    val id: Int,
    val label: String,
    val description: String?,
    var enabled: Boolean,
    val enabledByPrivonor: Boolean = false,
    val policyUrl: String = "",
    val idKeyed: Boolean = true,
    val isExcluded: Boolean = false,
) : JsonModel<VendorConsent>(ADAPTER) {
    var consent: Boolean by this::enabled
    val vendorId: Int get() = id
    val name: String get() = label

    companion object {
        val ADAPTER = object : JsonSerializer<VendorConsent> {
            override fun serialize(value: VendorConsent): JSONObject = JSONObject()
                .put("id", value.id).put("label", value.label).putOpt("description", value.description)
                .put("enabled", value.enabled).put("enabledByPrivonor", value.enabledByPrivonor)
                .put("policyUrl", value.policyUrl).put("idKeyed", value.idKeyed).put("excluded", value.isExcluded)
        }

        fun fromJson(json: JSONObject) = VendorConsent(
            json.getInt("id"), json.getString("label"), json.optString("description"),
            json.optBoolean("enabled"), json.optBoolean("enabledByPrivonor"), json.optString("policyUrl"),
            json.optBoolean("idKeyed", true), json.optBoolean("excluded"),
        )
    }
}

/**
 * A Google additional-consent provider (map key: its provider id). [consent] is [enabled]; an
 * entry with an [overrideValue] is decided by the publisher and not listed as a partner.
 */
class ConsentEntry(
    val id: Int,
    val label: String,
    val description: String?,
    var enabled: Boolean,
    val overrideValue: Boolean?,
) : JsonModel<ConsentEntry>(ADAPTER) {
    var consent: Boolean by this::enabled

    companion object {
        val ADAPTER = object : JsonSerializer<ConsentEntry> {
            override fun serialize(value: ConsentEntry): JSONObject = JSONObject()
                .put("id", value.id).put("label", value.label).putOpt("description", value.description)
                .put("enabled", value.enabled).putOpt("overrideValue", value.overrideValue)
        }

        fun fromJson(json: JSONObject) = ConsentEntry(
            json.getInt("id"), json.getString("label"), json.optString("description"),
            json.optBoolean("enabled"), if (json.has("overrideValue")) json.getBoolean("overrideValue") else null,
        )
    }
}
