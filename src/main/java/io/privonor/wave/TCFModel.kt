/*
 * Holds a CMP configuration and optional TCF settings, and converts them to JSON and back. The
 * binary CMP form is stored as a string; the TCF settings go in as a nested object or, when that
 * is absent, as the raw string.
 */
package io.privonor.wave

import org.json.JSONObject

data class TCFModel(
    val tcf: CmpConfig,
    var tcfConfig: TcfConfig?,
    var rawConfig: String?
) : JsonModel<TCFModel>(ADAPTER) {
    // The same fields under the names ConsentManager gives them.
    val config: CmpConfig get() = tcf
    val consentData: TcfConfig? get() = tcfConfig

    companion object {
        @JvmField
        val ADAPTER = object : JsonSerializer<TCFModel> {
            override fun serialize(value: TCFModel): JSONObject =
                JSONObject().apply {
                    // ISO-8859-1 maps each byte value from 0 to 255 to exactly one character, so
                    // the encoded bytes survive the string round trip unchanged.
                    put("tcf", String(CmpConfig.ADAPTER.encode( value.tcf ), Charsets.ISO_8859_1))
                    // put returns the JSONObject itself, so this is true exactly when tcfConfig is
                    // non-null.
                    val isConfigAdded = value.tcfConfig?.let { put("tcfConfig", it.toJson()) } != null
                    if (!isConfigAdded) {
                        value.rawConfig?.let { put("rawConfig", it) }
                    }
                }

            override fun deserialize(jsonObject: JSONObject?): TCFModel? =
                jsonObject?.let {
                    val tcf = CmpConfig.ADAPTER.decode(jsonObject.getString("tcf").toByteArray(Charsets.ISO_8859_1))
                    // A nested tcfConfig wins and rawConfig is parsed only without it; the rebuilt
                    // model never keeps rawConfig.
                    val tcfConfig = jsonObject.optJSONObject("tcfConfig")?.let(TcfConfig.ADAPTER::deserialize)
                        ?: jsonObject.optString("rawConfig")?.let { TcfConfig.ADAPTER.parseJson(it) }
                    TCFModel(
                        tcf = tcf,
                        tcfConfig = tcfConfig,
                        rawConfig = null
                    )
                }
        }
    }
}
