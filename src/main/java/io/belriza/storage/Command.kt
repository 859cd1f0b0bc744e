/*
 * Defines the closed set of request messages that storage callers build, each bundling its input
 * values with a resultChannel on which the answer can be sent back. Because the hierarchy is
 * sealed, a `when` over Command can cover every case without an else branch, and adding a subclass
 * makes such exhaustive checks fail to compile until it is handled. The channels are
 * star-projected, so the command type does not fix what element a reply carries.
 */
package io.belriza.storage

import android.content.Context
import io.belriza.ApplicationVersion
import io.belriza.CaptureConfig
import io.belriza.CaptureOptions
import io.belriza.CaptureSettings
import io.belriza.data.AttributionResponse
import kotlinx.coroutines.channels.SendChannel

/**
 * Every subclass is a data class, so two commands with equal fields, including the same channel
 * instance, compare equal and print their contents.
 */
internal sealed class Command {

    /**
     * A SendChannel<*> accepts nothing without a cast, so whoever replies must cast it to the
     * expected element type.
     */
    internal data class InsertEvent(val event: CaptureConfig, val resultChannel: SendChannel<*>) : Command()
    internal data class InsertMetric(val metric: CaptureSettings, val resultChannel: SendChannel<*>) : Command()
    internal data class InsertMessage(val message: CaptureOptions, val resultChannel: SendChannel<*>) : Command()

    internal data class GetNextBatchAndMarkEvent(val batchSize: Int, val resultChannel: SendChannel<*>) : Command()
    internal data class GetNextBatchAndMarkMessage(val batchSize: Int, val resultChannel: SendChannel<*>) : Command()
    internal data class GetNextBatchAndMarkMetric(val batchSize: Int, val resultChannel: SendChannel<*>) : Command()

    /**
     * unMarkOnly defaults to false, so omitting it requests the unfiltered variant. The channel
     * still has to be passed by name because it follows the defaulted parameter.
     */
    internal data class GetAllEvent(val unMarkOnly: Boolean = false, val resultChannel: SendChannel<*>) : Command()
    internal data class GetAllMessage(val unMarkOnly: Boolean = false, val resultChannel: SendChannel<*>) : Command()
    internal data class GetAllMetric(val unMarkOnly: Boolean = false, val resultChannel: SendChannel<*>) : Command()

    internal data class MarkEvent(val idList: List<*>, val resultChannel: SendChannel<*>) : Command()
    internal data class UnMarkEvent(val idList: List<*>, val resultChannel: SendChannel<*>) : Command()
    internal data class UnMarkMessage(val idList: List<*>, val resultChannel: SendChannel<*>) : Command()
    internal data class UnMarkMetric(val idList: List<*>, val resultChannel: SendChannel<*>) : Command()

    /**
     * Both idList and cutOffMS are nullable, so the type allows either one, both or neither to be
     * set.
     */
    internal data class DeleteEvent(val idList: List<*>?, val cutOffMS: Long?, val resultChannel: SendChannel<*>) : Command()
    internal data class DeleteMessage(val idList: List<*>?, val cutOffMS: Long?, val resultChannel: SendChannel<*>) : Command()
    internal data class DeleteMetric(val idList: List<*>?, val cutOffMS: Long?, val resultChannel: SendChannel<*>) : Command()

    internal data class GetAppVersionUpdateInfo(val currentApplicationVersion: ApplicationVersion, val resultChannel: SendChannel<*>) : Command()

    internal data class GetStoredOutput(val context: Context, val resultChannel: SendChannel<*>) : Command()

    internal data class GetUserId(val resultChannel: SendChannel<*>) : Command()
    internal data class GetInstallId(val resultChannel: SendChannel<*>) : Command()

    internal data class GetIntegritySecret(val resultChannel: SendChannel<*>) : Command()

    internal data class SetUserId(val userId: String, val resultChannel: SendChannel<*>) : Command()
    internal data class SetIntegritySecret(val secret: String, val resultChannel: SendChannel<*>) : Command()
    internal data class SetInstallId(val installId: String, val resultChannel: SendChannel<*>) : Command()

    internal data class IsIntegrityTokenSent(val resultChannel: SendChannel<*>) : Command()

    internal data class SetIntegrityTokenSent(val isSent: Boolean, val resultChannel: SendChannel<*>) : Command()

    internal data class GetTestGroupId(val resultChannel: SendChannel<*>) : Command()

    /**
     * A null testGroupId is a valid value here, unlike the non-null ids in the setters above.
     */
    internal data class SetTestGroupId(val testGroupId: Int?, val resultChannel: SendChannel<*>) : Command()

    /**
     * testGroup and sdkConfig may be null, while response and context are always required.
     */
    internal data class SetAttributionFinished(val context: Context, val response: AttributionResponse, val testGroup: Int?, val sdkConfig: String?, val resultChannel: SendChannel<*>) : Command()

    internal data class GetSdkConfig(val resultChannel: SendChannel<*>) : Command()

    internal data class GetAttributionTimestamps(val resultChannel: SendChannel<*>) : Command()
    /**
     * Unlike every other command, resultChannel comes before the payload here, so positional
     * construction must pass the channel first and then currentMs.
     */
    internal data class SetLastOpen(val resultChannel: SendChannel<*>, val currentMs: Long) : Command()

}
