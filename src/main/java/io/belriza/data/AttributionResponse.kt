package io.belriza.data

import org.json.JSONObject

/** The attribution server's answer, kept as it came. */
internal class AttributionResponse(val json: JSONObject)
