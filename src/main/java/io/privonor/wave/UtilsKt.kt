package io.privonor.wave

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.PointF
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.view.Gravity
import android.view.View
import com.squareup.wire.GrpcException
import com.squareup.wire.GrpcStatus
import io.privonor.wave.sdk.banner.PrivonorBannerPosition
import java.io.IOException
import java.math.BigInteger
import java.security.MessageDigest
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * Walks nested ContextWrapper base contexts until an Activity is found; returns null once the
 * chain ends in a context that is neither.
 */
internal fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}

internal fun String.md5(): String {
    return hash("MD5")
}

internal fun String.sha1(): String {
    return hash("SHA-1")
}

internal fun Any?.isNull() = this == null

internal fun runOnMainThread(f: () -> Unit) {
    ThreadPools.main.execute { f() }
}

internal fun ensureMainThread(caller: String) {
    val isMain = isMainThread()
    PrivonorLogger.debug("ensureMainThread: $caller: $isMain")
}

internal fun runOnWorker(f: () -> Unit) {
    ThreadPools.worker.execute { f() }
}

internal fun runInBackground(f: () -> Unit) {
    ThreadPools.background.execute { f() }
}

// Runs the task on the main thread and waits for it; when called on the main thread the waiting is moved to a worker.
internal fun runWithTimeout(
    timeout: Long = 3000L,
    timeUnit: TimeUnit = TimeUnit.MILLISECONDS,
    onComplete: () -> Unit = {},
    task: () -> Unit
) {
    // Off the main thread: posts the task to the main handler, then blocks this thread for up to
    // the timeout; onComplete runs afterwards on this same thread.
    if (!isMainThread()) {
        val mainExecutor = ThreadPools.main as PrivonorMainExecutor
        val runnable = Runnable { task() }
        val futureTask = FutureTask(runnable, "null")
        mainExecutor.handler.post(futureTask)
        SafeFuture(futureTask).get(timeout, timeUnit)
        onComplete()
    } else {
        // On the main thread, waiting here would block the very thread the task is posted to, so
        // the whole call is moved to a worker instead.
        runOnWorker { runWithTimeout(timeout, timeUnit, onComplete, task) }
    }
}

interface Converter<I, R> {
    fun convert(input: I): R
}

fun <T> parseJson(k: JsonSerializer<T>, json: String): T? {
    return k.fromJson(JSONObject(json))
}

internal fun Context.openUrl(url: String, onLaunch: () -> Unit = {}): Boolean {
    var result = false

    try {
        with(Uri.parse(url)) {
            // "market" links are sent to the Play Store app; every other scheme goes through a
            // generic VIEW intent.
            result = if (scheme == "market") {
                this@openUrl.openPlayStore(this) { onLaunch() }
            } else {
                tryOpenUri(this@openUrl, this) { onLaunch() }
            }
        }
    } catch (e: Exception) {
        PrivonorLogger.logException("tryOptional WARNING", e)
        if (PrivonorSdk.isInitialized()) {
            PrivonorSdk.sessionManager.sendSentryError("TRY_OPTIONAL", e, Severity.WARNING)
        } else {
            PrivonorLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
    }
    return result
}

internal inline fun View.hideViewGone() {
    visibility = View.GONE
}

internal inline fun View.hideView() {
    visibility = View.INVISIBLE
}

internal inline fun View.showView() {
    visibility = View.VISIBLE
}

internal fun Exception.isInternalGrpcError(): Boolean {
    val status = GrpcStatus.INTERNAL
    // Covers both a typed gRPC INTERNAL status and an IOException whose message carries code 13 as
    // "grpc-status=13".
    if ((this is GrpcException && grpcStatus == status)
        || ((this is IOException) && message != null && message!!.contains("grpc-status=${status.code}"))
    ) {
        return true
    }
    return false
}

internal fun BannerHolder.resetTimer() {
    // Drops queued messages and the refresh runnable, then clears the timing state before
    // releasing the timer.
    refreshTimer?.let {
        it.removeMessages(0)
        it.removeCallbacks(it.tickRunnable)
        it.elapsedTime = 0L
        it.startTime = 0L
    }
    refreshTimer = null
}

private fun tryOpenUri(context: Context, uri: Uri, onLaunch: () -> Unit): Boolean {
    return when (val intent = Intent(Intent.ACTION_VIEW, uri)) {
        else -> when (intent.resolveActivity(context.packageManager)) {
            null -> false
            else -> {
                // onLaunch runs before startActivity, so it has already fired even if the launch
                // throws.
                onLaunch()
                context.startActivity(intent)
                true
            }
        }
    }
}

internal fun Context.openPlayStore(uri: Uri, onLaunch: () -> Unit): Boolean {
    // Pinned to the Play Store package; if that app can't handle the URI, this returns false with
    // no fallback.
    return when (val intent = Intent(Intent.ACTION_VIEW, uri).also { it.`package` = "com.android.vending" }) {
        else -> when (intent.resolveActivity(packageManager)) {
            null -> false
            else -> {
                onLaunch()
                startActivity(intent)
                true
            }
        }
    }
}

internal fun String.hash(algo: String): String {
    // An empty input is returned unchanged rather than hashed.
    if (this.isEmpty()) return this
    var result: String? = null
    try {
        val md = MessageDigest.getInstance(algo)
        md.update(this.toByteArray())
        // Sign 1 keeps the digest positive. toString(16) drops leading zeros, so an MD5 digest
        // starting 0x0f yields fewer than 32 hex chars.
        result = BigInteger(1, md.digest()).toString(16)
    } catch (e: Exception) {
        PrivonorLogger.logException("tryOptional WARNING", e)
        if (PrivonorSdk.isInitialized()) {
            PrivonorSdk.sessionManager.sendSentryError("TRY_OPTIONAL", e, Severity.WARNING)
        } else {
            PrivonorLogger.logMessage("Please make sure you call PrivonorWave.initialize(applicationContext);")
        }
    }
    // Any failure gives an empty string.
    return result ?: ""
}


internal fun View.getScreenPosition(): PointF {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return PointF(location[0].toFloat(), location[1].toFloat())
}

internal fun equalsSafe(obj1: Any?, obj2: Any?): Boolean {
    return obj1 === obj2 || (obj1 != null && obj1.equals(obj2))
}

internal fun <T> requireNonNullValue(value: T): T {
    // Throws NullPointerException when value is null.
    value!!.javaClass
    return value
}

internal fun BannerHolder.isLoaded(): Boolean {
    return view != null && loadState == 0
}

internal fun RequestAdResponse.isPrivonorAd() = getAdProvider() == AdProvider.PRIVONOR
internal fun RequestAdResponse.getAdProvider() = bidResponse.bidder.provider ?: AdProvider.UNSUPPORTED

/* Parked for good: they check a port of the IAB's TC string encoder (TcfEncoder, VendorBitSet) that the tree lacks; the IAB's library encodes TC strings, and nothing calls these:
infix fun TcfEncoder.RestrictionBuilder.addRestrictionMask(type: RestrictionType): TcfEncoder.RestrictionBuilder {
    // The mask is 2^bitSize - 1; for example, bitSize 6 allows at most 63.
    val maskedBits = (1L shl type.bitSize).dec()
    checkUnsignedLong(bits, maskedBits, type)
    return this
}

infix fun TcfEncoder.RestrictionBuilder.addRestrictionRange(type: RestrictionType): TcfEncoder.RestrictionBuilder {
    checkUnsignedLong(bits, type.bitSize.toLong(), type)
    return this
}

internal fun checkLongRange(value: Long, type: RestrictionType): Long {
    val bitSize = type.bitSize
    if (bitSize > 64) throw BitRangeException(64)

    // a 64-bit field accepts every long value
    if (bitSize == 64) return value

    val maxValue = (1L shl bitSize).dec()
    return checkUnsignedLong(value, maxValue, type)
}

internal fun checkIntRange(value: Int, type: RestrictionType): Int {
    if (type.bitSize > 32) throw BitRangeException(32)
    // convert to unsigned value to validate a 32-bit max value properly
    val unsignedValue = value.toLong() and 0xFFFFFFFFL
    checkLongRange(unsignedValue, type)
    return value
}

internal fun checkUnsignedLong(value: Long, maxValue: Long, type: RestrictionType): Long {
    // The comparison is unsigned, so a negative value counts as huge; for example, -1 fails
    // against a maximum of 63.
    if (java.lang.Long.compareUnsigned(value, maxValue) > 0) {
        throw BitRangeException(value, maxValue, type)
    }
    return value
}

fun checkCorePublisherRestriction(pubRestrictions: List<PublisherRestriction>): List<PublisherRestriction> {
    // The entry count must fit in the CORE_NUM_PUB_RESTRICTION field width.
    val maxNumPubEntries = (1L shl RestrictionType.CORE_NUM_PUB_RESTRICTION.bitSize).dec()
    checkUnsignedLong(pubRestrictions.size.toLong(), maxNumPubEntries, RestrictionType.CORE_NUM_PUB_RESTRICTION)
    return pubRestrictions
}

internal fun VendorBitSet.nextVendorIndex(previousIndex: Int, currentVendorId: Int): Int {
    return if (!isRangeAt(previousIndex)) nextSetIndex(currentVendorId)
    else sizeOfVendorRange(previousIndex + 1)
}

// Number of bits taken by a vendor range section starting at fromIndex
internal fun VendorBitSet.sizeOfVendorRange(fromIndex: Int): Int {
    val num = entryCount(fromIndex)
    // Each entry adds the flag and start-ID widths, plus the end-ID width when it's a range. The
    // result is measured from fromIndex.
    var currentIndex = fromIndex + RestrictionType.NUM_ENTRIES.read(this)
    repeat(num) {
        currentIndex += (RestrictionType.IS_A_RANGE.read(this) + RestrictionType.START_OR_ONLY_VENDOR_ID.read(this) +
            if (this.isRangeAt(currentIndex)) RestrictionType.END_VENDOR_ID.read(this)
            else 0)
    }
    return currentIndex - fromIndex
}
*/

internal fun PrivonorBannerPosition.toGravity(): Int = when (this) {
    PrivonorBannerPosition.TOP -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
    PrivonorBannerPosition.BOTTOM -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
}

internal fun isMainThread(): Boolean {
    // Looper.isCurrentThread exists only from API 23, so older versions compare thread objects.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        Looper.getMainLooper().isCurrentThread()
    } else {
        Thread.currentThread() == Looper.getMainLooper().thread
    }
}
