package io.privonor.connect.user

import android.os.Build
import com.squareup.moshi.JsonClass
import io.privonor.johttp.EmptyResponse
import io.privonor.johttp.JoHttp
import io.privonor.johttp.Request
import io.privonor.johttp.Url
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Sends the app's RewardsConnect events to the API, one request each. */
internal class UserEventRepository(private val http: JoHttp, private val app: android.content.Context) {

    /** The same for every event of the process, so looked up once. */
    private val context by lazy {
        val appVersion = runCatching { app.packageManager.getPackageInfo(app.packageName, 0).versionName }.getOrNull()
        Context(app.packageName, appVersion, Build.MODEL, Build.VERSION.RELEASE)
    }

    fun send(name: String, type: String?, params: Map<String, String>) {
        // A SimpleDateFormat is not thread-safe, so each event gets its own.
        val timestamp = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        val request = UserEventRequest(
            message = name,
            channel = type ?: DEFAULT_CHANNEL,
            timeStamp = timestamp,
            context = context,
            extra = Extra(params),
        )
        http.request<EmptyResponse>(Request("POST", Url("v1/events"), body = request)).execute()
    }

    /** Where the event comes from. */
    class Context(val appId: String, val appVersion: String?, val device: String, val osVersion: String)

    /** The event's own values. */
    class Extra(val params: Map<String, String>)

    /** Read and written by UserEventRepository_UserEventRequestJsonAdapter. */
    @JsonClass(generateAdapter = true)
    class UserEventRequest(
        val message: String,
        val channel: String,
        val timeStamp: String,
        val context: Context,
        val extra: Extra,
        val platform: String = "android",
        val eventSource: String = "sdk",
        val timezone: String = TimeZone.getDefault().id,
    )

    private companion object {
        const val DEFAULT_CHANNEL = "custom"
    }
}
