/*
 * Models a proto2 tracking-parameters message as an immutable, Android-parcelable Wire message
 * with two nested messages, Auction and Campaign, each paired with a ProtoAdapter in its
 * companion. Encoding starts at the top-level ADAPTER, which hands each field to the adapter for
 * its type under its tag. Decoding reads tags in any order, keeps unrecognised ones as raw
 * unknownFields bytes, and rejects input that lacks a required field. The forward and reverse
 * encoders must produce the same bytes, so their call orders mirror each other. equals and
 * hashCode treat unknownFields as part of the value, and redact clears them at every level shown.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.Message
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.ReverseProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireField
import com.squareup.wire.`internal`.missingRequiredFields
import com.squareup.wire.`internal`.sanitize
import okio.ByteString

/**
 * Tags 1 to 7 are required and non-null, and tags 8 to 15 are optional and default to null.
 * unknownFields carries the bytes of tags this class does not declare, so they survive a decode
 * followed by an encode. Instances cannot be changed, and there is no builder, so a changed copy
 * means calling the constructor again.
 */
class TrackingParameters(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters${'$'}Auction#ADAPTER",
        schemaIndex = 0,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val auction: Auction,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.sdk.v1.SDK#ADAPTER",
        schemaIndex = 1,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val sdk: SDK,
    @field:WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.shared.sdk.v1.Session#ADAPTER",
        schemaIndex = 2,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val session: Session,
    @field:WireField(
        tag = 4,
        adapter = "io.privonor.wave.api.shared.user.v1.User#ADAPTER",
        schemaIndex = 3,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val user: User,
    @field:WireField(
        tag = 5,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.BidRequest${'$'}Device#ADAPTER",
        schemaIndex = 4,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val device: Device,
    @field:WireField(
        tag = 6,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters${'$'}Campaign#ADAPTER",
        schemaIndex = 5,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val campaign: Campaign,
    @field:WireField(
        tag = 7,
        adapter = "io.privonor.wave.api.shared.app.v1.App#ADAPTER",
        schemaIndex = 6,
        label = WireField.Label.REQUIRED
    )
    @JvmField
    val app: App,
    @field:WireField(
        tag = 8,
        adapter = "io.privonor.wave.api.shared.placement.v1.Placement#ADAPTER",
        schemaIndex = 7
    )
    @JvmField
    val placement: Placement? = null,
    @field:WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        schemaIndex = 8
    )
    @JvmField
    val is_test_user: Boolean? = null,
    @field:WireField(
        tag = 10,
        adapter = "io.privonor.wave.api.shared.experiment.v1.Experiment#ADAPTER",
        schemaIndex = 9
    )
    @JvmField
    val experiment: Experiment? = null,
    @field:WireField(
        tag = 11,
        adapter = "io.privonor.wave.api.shared.extra.v1.Extra#ADAPTER",
        schemaIndex = 10
    )
    @JvmField
    val extra: Extra? = null,
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
        schemaIndex = 11
    )
    @JvmField
    val realistic_testing: Boolean? = null,
    @field:WireField(
        tag = 13,
        adapter = "io.privonor.wave.api.shared.wrapper.v1.Wrapper#ADAPTER",
        schemaIndex = 12
    )
    @JvmField
    val wrapper: Wrapper? = null,
    @field:WireField(
        tag = 14,
        adapter = "io.privonor.wave.api.shared.ua.v1.UA#ADAPTER",
        schemaIndex = 13
    )
    @JvmField
    val ua: UA? = null,
    @field:WireField(
        tag = 15,
        adapter = "io.privonor.wave.api.shared.experiments.v1.Experiments#ADAPTER",
        schemaIndex = 14
    )
    @JvmField
    val experiments: Experiments? = null,
    unknownFields: ByteString = ByteString.EMPTY
) : AndroidMessage<TrackingParameters, Nothing>(ADAPTER, unknownFields) {

    // Two messages are equal only if their unknown-field bytes match as well as every declared
    // field. So the same known values, decoded from inputs that carried different extra tags,
    // compare unequal. The raw-bytes comparison comes first and short-circuits the field chain.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackingParameters) return false
        if (unknownFields != other.unknownFields) return false
            return auction == other.auction
        && sdk == other.sdk
        && session == other.session
        && user == other.user
        && device == other.device
        && campaign == other.campaign
        && app == other.app
        && placement == other.placement
        && is_test_user == other.is_test_user
        && experiment == other.experiment
        && extra == other.extra
        && realistic_testing == other.realistic_testing
        && wrapper == other.wrapper
        && ua == other.ua
        && experiments == other.experiments
        }

    // The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
    // value that truly hashes to 0 is recomputed on each call. Each step multiplies by 37 and adds
    // the next field's hash, and null optional fields add 0 through Kotlin's nullable hashCode.
    // For example, if unknownFields hashes to 2 and auction to 3, the first two steps give 2*37+3
    // = 77.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + auction.hashCode()
            result = result * 37 + sdk.hashCode()
            result = result * 37 + session.hashCode()
            result = result * 37 + user.hashCode()
            result = result * 37 + device.hashCode()
            result = result * 37 + campaign.hashCode()
            result = result * 37 + app.hashCode()
            result = result * 37 + placement.hashCode()
            result = result * 37 + is_test_user.hashCode()
            result = result * 37 + experiment.hashCode()
            result = result * 37 + extra.hashCode()
            result = result * 37 + realistic_testing.hashCode()
            result = result * 37 + wrapper.hashCode()
            result = result * 37 + ua.hashCode()
            result = result * 37 + experiments.hashCode()
            hashCode = result
            }
        return result
        }

    // Always throws, so callers can never get a builder; copies have to be made through the
    // constructor.
    override fun newBuilder(): Nothing =
        throw AssertionError("Builders are deprecated and only available in a javaInterop build; " +
            "see https://square.github.io/wire/wire_compiler/#kotlin")

    // The seven required fields are always listed, in tag order, and each optional field appears
    // only when it is non-null, so a message with only required fields prints seven entries.
    // unknownFields are never printed, and nested values print through their own toString.
    override fun toString(): String {
        val result = mutableListOf<String>()
        result += """auction=$auction"""
        result += """sdk=$sdk"""
        result += """session=$session"""
        result += """user=$user"""
        result += """device=$device"""
        result += """campaign=$campaign"""
        result += """app=$app"""
        if (placement != null) result += """placement=$placement"""
        if (is_test_user != null) result += """is_test_user=$is_test_user"""
        if (experiment != null) result += """experiment=$experiment"""
        if (extra != null) result += """extra=$extra"""
        if (realistic_testing != null) result += """realistic_testing=$realistic_testing"""
        if (wrapper != null) result += """wrapper=$wrapper"""
        if (ua != null) result += """ua=$ua"""
        if (experiments != null) result += """experiments=$experiments"""
        return result.joinToString(prefix = "TrackingParameters{", separator = ", ", postfix = "}")
    }

    // Four string fields are required and timestamp is optional. Unlike the outer class and
    // Campaign, this constructor gives no defaults, so every caller must pass timestamp and
    // unknownFields explicitly, even as null or ByteString.EMPTY.
    class Auction(
        @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 0,
            label = WireField.Label.REQUIRED
        )
        @JvmField
        val id: String,
        @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 1,
            label = WireField.Label.REQUIRED
        )
        @JvmField
        val bid_id: String,
        @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 2,
            label = WireField.Label.REQUIRED
        )
        @JvmField
        val imp_id: String,
        @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 3,
            label = WireField.Label.REQUIRED
        )
        @JvmField
        val bidder_name: String,
        @WireField(
            tag = 5,
            adapter = "io.privonor.wave.api.shared.timestamp.v1.Timestamp#ADAPTER",
            schemaIndex = 4
        )
        @JvmField
        val timestamp: Timestamp?,
        unknownFields: ByteString
    ) : AndroidMessage<Auction, Nothing>(ADAPTER, unknownFields) {

        /**
         * Follows the same rule as the outer equals: unknownFields are compared first, then the
         * five fields in tag order.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Auction) return false
            if (unknownFields != other.unknownFields) return false
                return id == other.id
            && bid_id == other.bid_id
            && imp_id == other.imp_id
            && bidder_name == other.bidder_name
            && timestamp == other.timestamp
            }

        /**
         * Caches the hash the same way as the outer hashCode, with 0 meaning not computed; a null
         * timestamp adds 0 in the last step.
         */
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + id.hashCode()
                result = result * 37 + bid_id.hashCode()
                result = result * 37 + imp_id.hashCode()
                result = result * 37 + bidder_name.hashCode()
                result = result * 37 + timestamp.hashCode()
                hashCode = result
                }
            return result
            }

        /**
         * Throws on every call, just like the outer newBuilder.
         */
        override fun newBuilder(): Nothing =
            throw AssertionError("Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * Each required string passes through Wire's sanitize, which escapes commas, brackets and
         * braces so they cannot be mistaken for the layout of the printed form. timestamp is
         * printed only when present.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """id=${sanitize(id)}"""
            result += """bid_id=${sanitize(bid_id)}"""
            result += """imp_id=${sanitize(imp_id)}"""
            result += """bidder_name=${sanitize(bidder_name)}"""
            if (timestamp != null) result += """timestamp=$timestamp"""
            return result.joinToString(prefix = "Auction{", separator = ", ", postfix = "}")
        }

        /**
         * Holds the adapter that every Auction encode, decode and redact goes through, and the
         * Parcelable creator built on top of it.
         */
        companion object {
            /**
             * Declared LENGTH_DELIMITED because an embedded message is written as a length prefix
             * followed by its bytes. The type URL and proto path identify this message within the
             * schema.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Auction> = object : ProtoAdapter<Auction>(
                FieldEncoding.LENGTH_DELIMITED,
                Auction::class,
                "type.googleapis.com/shared.tracking_parameters.v1.TrackingParameters.Auction",
                Syntax.PROTO_2,
                null,
                "shared/tracking_parameters/v1/tracking_parameters.proto"
            ) {
                // The size is the sum of each field's tagged size plus the raw unknownFields
                // length. A tag from 1 to 15 needs one key byte, so an id of "abc" costs 1 key
                // byte, 1 length byte and 3 data bytes, 5 in total. A null timestamp adds 0. This
                // total must match what the forward encoder writes, because it becomes the length
                // prefix when Auction is nested.
                override fun encodedSize(value: Auction): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.bid_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.imp_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.bidder_name)
                    size += Timestamp.ADAPTER.encodedSizeWithTag(5, value.timestamp)
                    return size
                }

                // Writes the fields in ascending tag order and then the preserved unknown bytes,
                // so re-encoding a decoded message puts unrecognised tags after the known ones
                // wherever they first appeared. encodeWithTag writes nothing for a null timestamp.
                override fun encode(writer: ProtoWriter, value: Auction) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.bid_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.imp_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.bidder_name)
                    Timestamp.ADAPTER.encodeWithTag(writer, 5, value.timestamp)
                    writer.writeBytes(value.unknownFields)
                }

                // ReverseProtoWriter fills its output from the end backwards, so these calls run
                // opposite to the forward encoder. unknownFields, written first here, end up last
                // in the final bytes, and id, written last, ends up first. Reordering these calls
                // would make the two encoders disagree.
                override fun encode(writer: ReverseProtoWriter, value: Auction) {
                    writer.writeBytes(value.unknownFields)
                    Timestamp.ADAPTER.encodeWithTag(writer, 5, value.timestamp)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.bidder_name)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.imp_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.bid_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                }

                // Each field starts as null and is filled when its tag appears. A repeated tag
                // overwrites the earlier value, so the last occurrence wins, including for
                // timestamp.
                override fun decode(reader: ProtoReader): Auction {
                    var id: String? = null
                    var bid_id: String? = null
                    var imp_id: String? = null
                    var bidder_name: String? = null
                    var timestamp: Timestamp? = null
                    // forEachTag runs the block once per tag until this message's bytes end. Tags
                    // the when does not match go to readUnknownField, and forEachTag returns the
                    // bytes it collected, which become unknownFields.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> id = ProtoAdapter.STRING.decode(reader)
                            2 -> bid_id = ProtoAdapter.STRING.decode(reader)
                            3 -> imp_id = ProtoAdapter.STRING.decode(reader)
                            4 -> bidder_name = ProtoAdapter.STRING.decode(reader)
                            5 -> timestamp = Timestamp.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // A required string that never appeared makes decoding fail with the exception
                    // built by missingRequiredFields, which names the field. The checks run in tag
                    // order and the first failure throws, so with both id and bid_id absent only
                    // id is reported.
                    return Auction(
                        id = id ?: throw missingRequiredFields(id, "id"),
                        bid_id = bid_id ?: throw missingRequiredFields(bid_id, "bid_id"),
                        imp_id = imp_id ?: throw missingRequiredFields(imp_id, "imp_id"),
                        bidder_name = bidder_name ?: throw missingRequiredFields(bidder_name, "bidder_name"),
                        timestamp = timestamp,
                        unknownFields = unknownFields
                    )
                }

                // Keeps the four strings as they are, redacts only the nested timestamp through
                // its own adapter and clears unknownFields, so a redacted copy carries no
                // unrecognised bytes.
                override fun redact(value: Auction): Auction = Auction(
                    id = value.id,
                    bid_id = value.bid_id,
                    imp_id = value.imp_id,
                    bidder_name = value.bidder_name,
                    timestamp = value.timestamp?.let(Timestamp.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
                )
            }

            /**
             * Rebuilds an Auction from a Parcel by decoding with ADAPTER, so parcelling uses the
             * same wire format as the encoders above.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Auction> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    // Every field is optional and defaults to null, so Campaign() with no arguments is a valid
    // empty message, and decoding it can never fail for a missing field.
    class Campaign(
        @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 0
        )
        @JvmField
        val id: String? = null,
        @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 1
        )
        @JvmField
        val creative_id: String? = null,
        @WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 2
        )
        @JvmField
        val language: String? = null,
        @WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            schemaIndex = 3
        )
        @JvmField
        val app_bundle: String? = null,
        unknownFields: ByteString = ByteString.EMPTY
    ) : AndroidMessage<Campaign, Nothing>(ADAPTER, unknownFields) {

        /**
         * Compares unknownFields first and then the four strings, so two campaigns whose strings
         * are all null are equal only when their unknown bytes also match.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Campaign) return false
            if (unknownFields != other.unknownFields) return false
                return id == other.id
            && creative_id == other.creative_id
            && language == other.language
            && app_bundle == other.app_bundle
            }

        /**
         * Uses the same caching scheme as the other hashCode methods. For example, if
         * unknownFields hashes to 2, id to 3 and the other strings are null, the steps give 77,
         * 2849, 105413 and 3900281, and that last value is stored.
         */
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + id.hashCode()
                result = result * 37 + creative_id.hashCode()
                result = result * 37 + language.hashCode()
                result = result * 37 + app_bundle.hashCode()
                hashCode = result
                }
            return result
            }

        /**
         * Always throws; Campaign has no builder either.
         */
        override fun newBuilder(): Nothing =
            throw AssertionError("Builders are deprecated and only available in a javaInterop build; " +
                "see https://square.github.io/wire/wire_compiler/#kotlin")

        /**
         * Only non-null strings are printed, each sanitized, so an all-null Campaign prints as
         * Campaign{}.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            if (id != null) result += """id=${sanitize(id)}"""
            if (creative_id != null) result += """creative_id=${sanitize(creative_id)}"""
            if (language != null) result += """language=${sanitize(language)}"""
            if (app_bundle != null) result += """app_bundle=${sanitize(app_bundle)}"""
            return result.joinToString(prefix = "Campaign{", separator = ", ", postfix = "}")
        }

        companion object {
            /**
             * LENGTH_DELIMITED for the same reason as Auction's adapter: the message is embedded
             * under tag 6 with a length prefix.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Campaign> = object : ProtoAdapter<Campaign>(
                FieldEncoding.LENGTH_DELIMITED,
                Campaign::class,
                "type.googleapis.com/shared.tracking_parameters.v1.TrackingParameters.Campaign",
                Syntax.PROTO_2,
                null,
                "shared/tracking_parameters/v1/tracking_parameters.proto"
            ) {
                // Absent strings add 0, so an empty Campaign's size is just the length of its
                // unknown bytes. A language of "en" adds 1 key byte, 1 length byte and 2 data
                // bytes, 4 in total.
                override fun encodedSize(value: Campaign): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.creative_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.language)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.app_bundle)
                    return size
                }

                // Null strings are skipped, so only the fields that are set appear in the output,
                // in tag order, followed by the unknown bytes.
                override fun encode(writer: ProtoWriter, value: Campaign) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.creative_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.language)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_bundle)
                    writer.writeBytes(value.unknownFields)
                }

                // Mirrors the forward encoder for the back-to-front writer. When a field is added,
                // the two call lists must stay exact reverses of each other.
                override fun encode(writer: ReverseProtoWriter, value: Campaign) {
                    writer.writeBytes(value.unknownFields)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_bundle)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.language)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.creative_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                }

                // Unlike Auction's decoder, this one has no required-field check, so empty input
                // decodes to a Campaign with every field null. A repeated tag keeps its last
                // value.
                override fun decode(reader: ProtoReader): Campaign {
                    var id: String? = null
                    var creative_id: String? = null
                    var language: String? = null
                    var app_bundle: String? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> id = ProtoAdapter.STRING.decode(reader)
                            2 -> creative_id = ProtoAdapter.STRING.decode(reader)
                            3 -> language = ProtoAdapter.STRING.decode(reader)
                            4 -> app_bundle = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return Campaign(
                        id = id,
                        creative_id = creative_id,
                        language = language,
                        app_bundle = app_bundle,
                        unknownFields = unknownFields
                    )
                }

                // All four strings are copied unchanged and only unknownFields are cleared, so the
                // redacted copy differs from the input only in those bytes.
                override fun redact(value: Campaign): Campaign = Campaign(
                    id = value.id,
                    creative_id = value.creative_id,
                    language = value.language,
                    app_bundle = value.app_bundle,
                    unknownFields = ByteString.EMPTY
                )
            }

            /**
             * Creates Campaign instances from a Parcel by decoding with ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Campaign> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    // The companion of the outer message. Its ADAPTER drives encoding and decoding of the whole
    // tree by calling the nested adapters for each field.
    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<TrackingParameters> = object : ProtoAdapter<TrackingParameters>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackingParameters::class,
            "type.googleapis.com/shared.tracking_parameters.v1.TrackingParameters",
            Syntax.PROTO_2,
            null,
            "shared/tracking_parameters/v1/tracking_parameters.proto"
        ) {
            // Adds each field's tagged size, which for a nested message includes that message's
            // own length prefix, plus the unknown bytes. A set boolean such as is_test_user costs
            // 2 bytes, one key byte (tag 9 fits in one) and one value byte, and an absent optional
            // field costs 0. The total must equal what encode writes, because it is used as the
            // length prefix when this message is nested.
            override fun encodedSize(value: TrackingParameters): Int {
                var size = value.unknownFields.size
                size += Auction.ADAPTER.encodedSizeWithTag(1, value.auction)
                size += SDK.ADAPTER.encodedSizeWithTag(2, value.sdk)
                size += Session.ADAPTER.encodedSizeWithTag(3, value.session)
                size += User.ADAPTER.encodedSizeWithTag(4, value.user)
                size += Device.ADAPTER.encodedSizeWithTag(5, value.device)
                size += Campaign.ADAPTER.encodedSizeWithTag(6, value.campaign)
                size += App.ADAPTER.encodedSizeWithTag(7, value.app)
                size += Placement.ADAPTER.encodedSizeWithTag(8, value.placement)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(9, value.is_test_user)
                size += Experiment.ADAPTER.encodedSizeWithTag(10, value.experiment)
                size += Extra.ADAPTER.encodedSizeWithTag(11, value.extra)
                size += ProtoAdapter.BOOL.encodedSizeWithTag(12, value.realistic_testing)
                size += Wrapper.ADAPTER.encodedSizeWithTag(13, value.wrapper)
                size += UA.ADAPTER.encodedSizeWithTag(14, value.ua)
                size += Experiments.ADAPTER.encodedSizeWithTag(15, value.experiments)
                return size
            }

            // Writes tags 1 to 15 in ascending order and then the unknown bytes. Null optional
            // fields write nothing, while the seven required fields are always written.
            override fun encode(writer: ProtoWriter, value: TrackingParameters) {
                Auction.ADAPTER.encodeWithTag(writer, 1, value.auction)
                SDK.ADAPTER.encodeWithTag(writer, 2, value.sdk)
                Session.ADAPTER.encodeWithTag(writer, 3, value.session)
                User.ADAPTER.encodeWithTag(writer, 4, value.user)
                Device.ADAPTER.encodeWithTag(writer, 5, value.device)
                Campaign.ADAPTER.encodeWithTag(writer, 6, value.campaign)
                App.ADAPTER.encodeWithTag(writer, 7, value.app)
                Placement.ADAPTER.encodeWithTag(writer, 8, value.placement)
                ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.is_test_user)
                Experiment.ADAPTER.encodeWithTag(writer, 10, value.experiment)
                Extra.ADAPTER.encodeWithTag(writer, 11, value.extra)
                ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.realistic_testing)
                Wrapper.ADAPTER.encodeWithTag(writer, 13, value.wrapper)
                UA.ADAPTER.encodeWithTag(writer, 14, value.ua)
                Experiments.ADAPTER.encodeWithTag(writer, 15, value.experiments)
                writer.writeBytes(value.unknownFields)
            }

            // Runs the forward encoder's calls in reverse, because the reverse writer prepends.
            // Writing unknownFields first puts them last in the output, matching the forward
            // encoder byte for byte.
            override fun encode(writer: ReverseProtoWriter, value: TrackingParameters) {
                writer.writeBytes(value.unknownFields)
                Experiments.ADAPTER.encodeWithTag(writer, 15, value.experiments)
                UA.ADAPTER.encodeWithTag(writer, 14, value.ua)
                Wrapper.ADAPTER.encodeWithTag(writer, 13, value.wrapper)
                ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.realistic_testing)
                Extra.ADAPTER.encodeWithTag(writer, 11, value.extra)
                Experiment.ADAPTER.encodeWithTag(writer, 10, value.experiment)
                ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.is_test_user)
                Placement.ADAPTER.encodeWithTag(writer, 8, value.placement)
                App.ADAPTER.encodeWithTag(writer, 7, value.app)
                Campaign.ADAPTER.encodeWithTag(writer, 6, value.campaign)
                Device.ADAPTER.encodeWithTag(writer, 5, value.device)
                User.ADAPTER.encodeWithTag(writer, 4, value.user)
                Session.ADAPTER.encodeWithTag(writer, 3, value.session)
                SDK.ADAPTER.encodeWithTag(writer, 2, value.sdk)
                Auction.ADAPTER.encodeWithTag(writer, 1, value.auction)
            }

            // Each field is held in a nullable local until the tag loop ends, because fields may
            // arrive in any order and the message can only be built once all of them are read.
            // Each nested message is decoded whole by its own adapter. A second occurrence of the
            // same tag replaces the first instead of merging with it.
            override fun decode(reader: ProtoReader): TrackingParameters {
                var auction: Auction? = null
                var sdk: SDK? = null
                var session: Session? = null
                var user: User? = null
                var device: Device? = null
                var campaign: Campaign? = null
                var app: App? = null
                var placement: Placement? = null
                var is_test_user: Boolean? = null
                var experiment: Experiment? = null
                var extra: Extra? = null
                var realistic_testing: Boolean? = null
                var wrapper: Wrapper? = null
                var ua: UA? = null
                var experiments: Experiments? = null
                // Unmatched tags are collected by readUnknownField and returned by forEachTag, so
                // an input written with tags this class does not declare still decodes, keeping
                // those bytes for re-encoding.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> auction = Auction.ADAPTER.decode(reader)
                        2 -> sdk = SDK.ADAPTER.decode(reader)
                        3 -> session = Session.ADAPTER.decode(reader)
                        4 -> user = User.ADAPTER.decode(reader)
                        5 -> device = Device.ADAPTER.decode(reader)
                        6 -> campaign = Campaign.ADAPTER.decode(reader)
                        7 -> app = App.ADAPTER.decode(reader)
                        8 -> placement = Placement.ADAPTER.decode(reader)
                        9 -> is_test_user = ProtoAdapter.BOOL.decode(reader)
                        10 -> experiment = Experiment.ADAPTER.decode(reader)
                        11 -> extra = Extra.ADAPTER.decode(reader)
                        12 -> realistic_testing = ProtoAdapter.BOOL.decode(reader)
                        13 -> wrapper = Wrapper.ADAPTER.decode(reader)
                        14 -> ua = UA.ADAPTER.decode(reader)
                        15 -> experiments = Experiments.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The seven required fields are checked in tag order and the first absent one
                // throws at once, so the exception names only the lowest-tagged missing field.
                // Optional fields pass through as null when absent.
                return TrackingParameters(
                    auction = auction ?: throw missingRequiredFields(auction, "auction"),
                    sdk = sdk ?: throw missingRequiredFields(sdk, "sdk"),
                    session = session ?: throw missingRequiredFields(session, "session"),
                    user = user ?: throw missingRequiredFields(user, "user"),
                    device = device ?: throw missingRequiredFields(device, "device"),
                    campaign = campaign ?: throw missingRequiredFields(campaign, "campaign"),
                    app = app ?: throw missingRequiredFields(app, "app"),
                    placement = placement,
                    is_test_user = is_test_user,
                    experiment = experiment,
                    extra = extra,
                    realistic_testing = realistic_testing,
                    wrapper = wrapper,
                    ua = ua,
                    experiments = experiments,
                    unknownFields = unknownFields
                )
            }

            // Redacts each required nested message through its own adapter and each optional one
            // only when it is present. The two booleans are copied unchanged, and unknownFields
            // are cleared at this level.
            override fun redact(value: TrackingParameters): TrackingParameters = TrackingParameters(
                auction = Auction.ADAPTER.redact(value.auction),
                sdk = SDK.ADAPTER.redact(value.sdk),
                session = Session.ADAPTER.redact(value.session),
                user = User.ADAPTER.redact(value.user),
                device = Device.ADAPTER.redact(value.device),
                campaign = Campaign.ADAPTER.redact(value.campaign),
                app = App.ADAPTER.redact(value.app),
                placement = value.placement?.let(Placement.ADAPTER::redact),
                is_test_user = value.is_test_user,
                experiment = value.experiment?.let(Experiment.ADAPTER::redact),
                extra = value.extra?.let(Extra.ADAPTER::redact),
                realistic_testing = value.realistic_testing,
                wrapper = value.wrapper?.let(Wrapper.ADAPTER::redact),
                ua = value.ua?.let(UA.ADAPTER::redact),
                experiments = value.experiments?.let(Experiments.ADAPTER::redact),
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Creates TrackingParameters instances from a Parcel by decoding with ADAPTER, so
         * parcelling also rejects data that lacks a required field.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TrackingParameters> = AndroidMessage.newCreator(ADAPTER)
    }
}
