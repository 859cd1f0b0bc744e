package io.belriza

import io.belriza.internal.DateFormatter
import java.text.ParseException
import java.util.Date
import java.util.UUID
import org.json.JSONObject

/** The "user" of the attribution reply: the server's id of the user, and the A/B test group, if any. */
internal class SessionUser(json: JSONObject) {
    val uuid: UUID = UUID.fromString(json.getString("uuid"))
    val testGroup: Int? = if (json.isNull("testGroup")) null else json.getInt("testGroup")
}

/** The "attribution" of the reply: the network that won the install, and when the install was attributed. */
internal class SessionAttribution @Throws(ParseException::class) constructor(json: JSONObject, dateFormatter: DateFormatter) {
    val network: String = json.getString("network")
    val attributedAt: Date = dateFormatter.parse(json.getString("attributedAt"))
}

/** The user who invited this one, when the install came through an invite link. */
internal class SessionRecruiter(json: JSONObject) {
    val userId: String? = if (json.isNull("userId")) null else json.optString("userId").ifEmpty { null }
}

/** The reply's confirmation of a deep link (retargeting), with its campaign's test group, if any. */
internal class SessionRetargeting(json: JSONObject) {
    val uri: String = json.getString("uri")
    val testGroup: Int? = if (json.isNull("testGroup")) null else json.getInt("testGroup")
}
