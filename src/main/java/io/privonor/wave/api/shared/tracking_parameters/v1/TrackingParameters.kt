/*
 * Defines a proto2 message and two nested messages, Auction and Campaign. The outer message holds
 * required auction, SDK, session, user, device, campaign and app records, plus optional placement,
 * test flags, experiment, extra, wrapper and UA records. Each class is immutable, compares and
 * hashes by every field including retained unknown bytes, and offers copy to build changed
 * instances. Each companion ADAPTER converts instances to and from the wire form: encodedSize and
 * encode walk the fields in tag order and append unknown bytes last, decode gathers tags into
 * locals and then enforces required fields, and redact returns a copy with nested values redacted
 * and unknown bytes dropped. CREATOR lets each class pass through an Android Parcel by way of its
 * ADAPTER.
 */
package io.privonor.wave.api.shared.tracking_parameters.v1

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax.PROTO_2
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import com.squareup.wire.internal.sanitize
import io.privonor.wave.api.shared.app.v1.App
import io.privonor.wave.api.shared.experiment.v1.Experiment
import io.privonor.wave.api.shared.extra.v1.Extra
import io.privonor.wave.api.shared.placement.v1.Placement
import io.privonor.wave.api.shared.sdk.v1.SDK
import io.privonor.wave.api.shared.sdk.v1.Session
import io.privonor.wave.api.shared.timestamp.v1.Timestamp
import io.privonor.wave.api.shared.ua.v1.UA
import io.privonor.wave.api.shared.user.v1.User
import io.privonor.wave.api.shared.wrapper.v1.Wrapper
import io.privonor.wave.api.third_party.iab.openrtb.v2.BidRequest.Device
import okio.ByteString

/**
 * The first seven fields are required and non-null, and the seven from tag 8 onward are optional
 * with a null default that means absent on the wire. unknownFields holds the bytes of tags this
 * class does not recognise, kept from decoding so they survive a re-encode. ADAPTER is handed to
 * AndroidMessage, which uses it for serialization and parceling.
 */
class TrackingParameters(
    @field:WireField(
        tag = 1,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters${'$'}Auction#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val auction: Auction,
    @field:WireField(
        tag = 2,
        adapter = "io.privonor.wave.api.shared.sdk.v1.SDK#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val sdk: SDK,
    @field:WireField(
        tag = 3,
        adapter = "io.privonor.wave.api.shared.sdk.v1.Session#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val session: Session,
    @field:WireField(
        tag = 4,
        adapter = "io.privonor.wave.api.shared.user.v1.User#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val user: User,
    @field:WireField(
        tag = 5,
        adapter = "io.privonor.wave.api.third_party.iab.openrtb.v2.BidRequest${'$'}Device#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val device: Device,
    @field:WireField(
        tag = 6,
        adapter = "io.privonor.wave.api.shared.tracking_parameters.v1.TrackingParameters${'$'}Campaign#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val campaign: Campaign,
    @field:WireField(
        tag = 7,
        adapter = "io.privonor.wave.api.shared.app.v1.App#ADAPTER",
        label = WireField.Label.REQUIRED,
    )
    val app: App,
    @field:WireField(
        tag = 8,
        adapter = "io.privonor.wave.api.shared.placement.v1.Placement#ADAPTER",
    )
    val placement: Placement? = null,
    @field:WireField(
        tag = 9,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    )
    val is_test_user: Boolean? = null,
    @field:WireField(
        tag = 10,
        adapter = "io.privonor.wave.api.shared.experiment.v1.Experiment#ADAPTER",
    )
    val experiment: Experiment? = null,
    @field:WireField(
        tag = 11,
        adapter = "io.privonor.wave.api.shared.extra.v1.Extra#ADAPTER",
    )
    val extra: Extra? = null,
    @field:WireField(
        tag = 12,
        adapter = "com.squareup.wire.ProtoAdapter#BOOL",
    )
    val realistic_testing: Boolean? = null,
    @field:WireField(
        tag = 13,
        adapter = "io.privonor.wave.api.shared.wrapper.v1.Wrapper#ADAPTER",
    )
    val wrapper: Wrapper? = null,
    @field:WireField(
        tag = 14,
        adapter = "io.privonor.wave.api.shared.ua.v1.UA#ADAPTER",
    )
    val ua: UA? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<TrackingParameters, Nothing>(ADAPTER, unknownFields) {
    // No builder exists for this class. The second type argument of AndroidMessage is Nothing, and
    // this method is hidden from Kotlin and throws AssertionError if reached, so new values come
    // only from the constructor or copy.
    @Deprecated(
        message = "Shouldn't be used in Kotlin",
        level = DeprecationLevel.HIDDEN,
    )
    override fun newBuilder(): Nothing = throw AssertionError()

    // Equality is structural: the same reference short-circuits to true and any other type is
    // unequal. After that unknownFields is compared before each declared field, so two messages
    // with equal known fields but different retained unknown bytes are not equal.
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is TrackingParameters) return false
        if (unknownFields != other.unknownFields) return false
        if (auction != other.auction) return false
        if (sdk != other.sdk) return false
        if (session != other.session) return false
        if (user != other.user) return false
        if (device != other.device) return false
        if (campaign != other.campaign) return false
        if (app != other.app) return false
        // Optional fields compare with ==, so null equals only null, and an absent placement never
        // equals a present one.
        if (placement != other.placement) return false
        if (is_test_user != other.is_test_user) return false
        if (experiment != other.experiment) return false
        if (extra != other.extra) return false
        if (realistic_testing != other.realistic_testing) return false
        if (wrapper != other.wrapper) return false
        if (ua != other.ua) return false
        return true
    }

    // The hash is cached in the hashCode field inherited from the message base class, where 0
    // means not yet computed. Each step multiplies by 37 and adds the next field's hash, in the
    // same field order equals uses, and Int overflow simply wraps.
    override fun hashCode(): Int {
        var result = super.hashCode
        // A hash that really comes out as 0 looks the same as one not yet computed, so such a
        // message recomputes on every call. The value stays the same; only the caching is lost.
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + auction.hashCode()
            result = result * 37 + sdk.hashCode()
            result = result * 37 + session.hashCode()
            result = result * 37 + user.hashCode()
            result = result * 37 + device.hashCode()
            result = result * 37 + campaign.hashCode()
            result = result * 37 + app.hashCode()
            // From here on the fields are nullable, and a null adds 0. For example, a null
            // placement turns result into result * 37.
            result = result * 37 + (placement?.hashCode() ?: 0)
            result = result * 37 + (is_test_user?.hashCode() ?: 0)
            result = result * 37 + (experiment?.hashCode() ?: 0)
            result = result * 37 + (extra?.hashCode() ?: 0)
            result = result * 37 + (realistic_testing?.hashCode() ?: 0)
            result = result * 37 + (wrapper?.hashCode() ?: 0)
            result = result * 37 + (ua?.hashCode() ?: 0)
            // Every field is a val, so later calls reuse this stored value instead of walking all
            // fourteen fields again.
            super.hashCode = result
        }
        return result
    }

    // The seven required fields always appear in the text, while optional ones appear only when
    // non-null. Nested values print through their own toString, so with no optionals set the
    // output reads TrackingParameters{auction=..., sdk=..., ..., app=...}.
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
        return result.joinToString(prefix = "TrackingParameters{", separator = ", ", postfix = "}")
    }

    // Returns a new instance in which any omitted argument keeps this instance's value,
    // unknownFields included. Required parameters stay non-null, and passing null for an optional
    // one clears it.
    fun copy(
        auction: Auction = this.auction,
        sdk: SDK = this.sdk,
        session: Session = this.session,
        user: User = this.user,
        device: Device = this.device,
        campaign: Campaign = this.campaign,
        app: App = this.app,
        placement: Placement? = this.placement,
        is_test_user: Boolean? = this.is_test_user,
        experiment: Experiment? = this.experiment,
        extra: Extra? = this.extra,
        realistic_testing: Boolean? = this.realistic_testing,
        wrapper: Wrapper? = this.wrapper,
        ua: UA? = this.ua,
        unknownFields: ByteString = this.unknownFields,
    ): TrackingParameters = TrackingParameters(
        auction = auction,
        sdk = sdk,
        session = session,
        user = user,
        device = device,
        campaign = campaign,
        app = app,
        placement = placement,
        is_test_user = is_test_user,
        experiment = experiment,
        extra = extra,
        realistic_testing = realistic_testing,
        wrapper = wrapper,
        ua = ua,
        unknownFields = unknownFields,
    )

    // Nested message with four required strings and an optional Timestamp. The empty string is
    // still a legal value for each string; decode rejects only a string whose tag is wholly absent
    // from the wire.
    class Auction(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
        )
        val id: String,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
        )
        val bid_id: String,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
        )
        val imp_id: String,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED,
        )
        val bidder_name: String,
        @field:WireField(
            tag = 5,
            adapter = "io.privonor.wave.api.shared.timestamp.v1.Timestamp#ADAPTER",
        )
        val timestamp: Timestamp? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Auction, Nothing>(ADAPTER, unknownFields) {
        // Hidden and always throwing, as in the outer class; build Auction values with the
        // constructor or copy.
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError()

        // Compares unknownFields first, then the four strings by content, then the optional
        // timestamp, where null matches only null.
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Auction) return false
            if (unknownFields != other.unknownFields) return false
            if (id != other.id) return false
            if (bid_id != other.bid_id) return false
            if (imp_id != other.imp_id) return false
            if (bidder_name != other.bidder_name) return false
            if (timestamp != other.timestamp) return false
            return true
        }

        // Cached in the same way as the outer hash. Example: if unknownFields hashed to 1, all
        // four strings were empty (String hash 0) and there were no timestamp, result would go 1,
        // 37, 1369, 50653, 1874161, and then 69343957 after the timestamp step adds 0.
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + id.hashCode()
                result = result * 37 + bid_id.hashCode()
                result = result * 37 + imp_id.hashCode()
                result = result * 37 + bidder_name.hashCode()
                result = result * 37 + (timestamp?.hashCode() ?: 0)
                super.hashCode = result
            }
            return result
        }

        // Each string passes through sanitize before it is joined. timestamp is listed only when
        // present, so without it the text holds just the four string entries inside Auction{...}.
        override fun toString(): String {
            val result = mutableListOf<String>()
            result += """id=${id.sanitize()}"""
            result += """bid_id=${bid_id.sanitize()}"""
            result += """imp_id=${imp_id.sanitize()}"""
            result += """bidder_name=${bidder_name.sanitize()}"""
            if (timestamp != null) result += """timestamp=$timestamp"""
            return result.joinToString(prefix = "Auction{", separator = ", ", postfix = "}")
        }

        // Works like the outer copy: omitted arguments keep their current values, and timestamp
        // may be set to null to drop it.
        fun copy(
            id: String = this.id,
            bid_id: String = this.bid_id,
            imp_id: String = this.imp_id,
            bidder_name: String = this.bidder_name,
            timestamp: Timestamp? = this.timestamp,
            unknownFields: ByteString = this.unknownFields,
        ): Auction = Auction(
            id = id,
            bid_id = bid_id,
            imp_id = imp_id,
            bidder_name = bidder_name,
            timestamp = timestamp,
            unknownFields = unknownFields,
        )

        // Holds the ADAPTER that encodes, decodes and redacts Auction, the Parcelable creator
        // built from that adapter, and the serialization version.
        companion object {
            // Uses length-delimited encoding because Auction is embedded as a message, declares
            // proto2 syntax, and carries the type URL that identifies an Auction when it is packed
            // by type.
            @JvmField
            val ADAPTER: ProtoAdapter<Auction> = object : ProtoAdapter<Auction>(
                FieldEncoding.LENGTH_DELIMITED,
                Auction::class,
                "type.googleapis.com/shared.tracking_parameters.v1.TrackingParameters.Auction",
                PROTO_2,
                null
            ) {
                // This size must match encode byte for byte, because the enclosing message writes
                // it as Auction's length prefix. Example: a 3-character ASCII id under tag 1 costs
                // 1 key byte + 1 length byte + 3 bytes = 5. A null timestamp adds 0.
                override fun encodedSize(value: Auction): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.bid_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.imp_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.bidder_name)
                    size += Timestamp.ADAPTER.encodedSizeWithTag(5, value.timestamp)
                    return size
                }

                // Writes tags 1 to 5 in order and appends the retained unknown bytes last. A null
                // timestamp writes nothing, so an absent timestamp leaves no bytes on the wire.
                override fun encode(writer: ProtoWriter, value: Auction) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.bid_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.imp_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.bidder_name)
                    Timestamp.ADAPTER.encodeWithTag(writer, 5, value.timestamp)
                    writer.writeBytes(value.unknownFields)
                }

                // Each field starts as null and is filled as its tag arrives, in any order, and a
                // tag seen twice overwrites the earlier value. The required strings are checked
                // only after the whole message has been read.
                override fun decode(reader: ProtoReader): Auction {
                    var id: String? = null
                    var bid_id: String? = null
                    var imp_id: String? = null
                    var bidder_name: String? = null
                    var timestamp: Timestamp? = null
                    // forEachTag reads to the end of this message and returns the bytes captured
                    // by readUnknownField; those bytes become the new instance's unknownFields.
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
                    // Named arguments are evaluated in order, so when several required strings are
                    // missing the exception names the first null one among id, bid_id, imp_id and
                    // bidder_name. A message with all four present but empty decodes without
                    // error.
                    return Auction(
                        id = id ?: throw missingRequiredFields(id, "id"),
                        bid_id = bid_id ?: throw missingRequiredFields(bid_id, "bid_id"),
                        imp_id = imp_id ?: throw missingRequiredFields(imp_id, "imp_id"),
                        bidder_name = bidder_name ?: throw
                            missingRequiredFields(bidder_name, "bidder_name"),
                        timestamp = timestamp,
                        unknownFields = unknownFields,
                    )
                }

                // Keeps the four strings unchanged, redacts the timestamp through its own adapter
                // when one is present, and drops the unknown bytes.
                override fun redact(value: Auction): Auction = value.copy(
                    timestamp = value.timestamp?.let(Timestamp.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY
                )
            }

            // Lets Auction be written to and read from an Android Parcel by way of ADAPTER.
            @JvmField
            val CREATOR: Parcelable.Creator<Auction> = AndroidMessage.newCreator(ADAPTER)

            // Version marker for Java serialization of Auction; changing it makes previously
            // serialized instances unreadable.
            private const val serialVersionUID: Long = 0L
        }
    }

    // Nested message whose four strings are all optional, so any subset, including none, is valid,
    // and decode never rejects a Campaign for missing data.
    class Campaign(
        @field:WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val id: String? = null,
        @field:WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val creative_id: String? = null,
        @field:WireField(
            tag = 3,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val language: String? = null,
        @field:WireField(
            tag = 4,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
        )
        val app_bundle: String? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Campaign, Nothing>(ADAPTER, unknownFields) {
        /**
         * Hidden and always throwing, as in the other two classes.
         */
        @Deprecated(
            message = "Shouldn't be used in Kotlin",
            level = DeprecationLevel.HIDDEN,
        )
        override fun newBuilder(): Nothing = throw AssertionError()

        /**
         * Compares unknownFields, then each nullable string by content, with null equal only to
         * null.
         */
        override fun equals(other: Any?): Boolean {
            if (other === this) return true
            if (other !is Campaign) return false
            if (unknownFields != other.unknownFields) return false
            if (id != other.id) return false
            if (creative_id != other.creative_id) return false
            if (language != other.language) return false
            if (app_bundle != other.app_bundle) return false
            return true
        }

        /**
         * Cached like the others. Example: if unknownFields hashed to 1 and all four strings were
         * null, result would go 1, 37, 1369, 50653, 1874161. An empty string and a null both add
         * 0, so the hash cannot tell them apart; only equals does.
         */
        override fun hashCode(): Int {
            var result = super.hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + (id?.hashCode() ?: 0)
                result = result * 37 + (creative_id?.hashCode() ?: 0)
                result = result * 37 + (language?.hashCode() ?: 0)
                result = result * 37 + (app_bundle?.hashCode() ?: 0)
                super.hashCode = result
            }
            return result
        }

        /**
         * Only non-null strings are listed, each passed through sanitize, so an all-null Campaign
         * prints Campaign{}.
         */
        override fun toString(): String {
            val result = mutableListOf<String>()
            if (id != null) result += """id=${id.sanitize()}"""
            if (creative_id != null) result += """creative_id=${creative_id.sanitize()}"""
            if (language != null) result += """language=${language.sanitize()}"""
            if (app_bundle != null) result += """app_bundle=${app_bundle.sanitize()}"""
            return result.joinToString(prefix = "Campaign{", separator = ", ", postfix = "}")
        }

        /**
         * Omitted arguments keep their current values, and passing null clears a field.
         */
        fun copy(
            id: String? = this.id,
            creative_id: String? = this.creative_id,
            language: String? = this.language,
            app_bundle: String? = this.app_bundle,
            unknownFields: ByteString = this.unknownFields,
        ): Campaign = Campaign(
            id = id,
            creative_id = creative_id,
            language = language,
            app_bundle = app_bundle,
            unknownFields = unknownFields,
        )

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<Campaign> = object : ProtoAdapter<Campaign>(
                FieldEncoding.LENGTH_DELIMITED,
                Campaign::class,
                "type.googleapis.com/shared.tracking_parameters.v1.TrackingParameters.Campaign",
                PROTO_2,
                null
            ) {
                // Each null string adds 0, so an all-null Campaign with no unknown bytes has size
                // 0 and is nothing more than an empty body inside its parent's length prefix.
                override fun encodedSize(value: Campaign): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.creative_id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.language)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.app_bundle)
                    return size
                }

                // Uses the same tag order as encodedSize; null fields are skipped and the unknown
                // bytes go last.
                override fun encode(writer: ProtoWriter, value: Campaign) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.creative_id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 3, value.language)
                    ProtoAdapter.STRING.encodeWithTag(writer, 4, value.app_bundle)
                    writer.writeBytes(value.unknownFields)
                }

                // No required checks are made: whatever subset of tags arrives becomes the new
                // Campaign. A repeated tag overwrites the earlier value, and unknown tags are kept
                // in unknownFields.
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
                        unknownFields = unknownFields,
                    )
                }

                // Campaign holds no nested messages, so redaction only drops the unknown bytes and
                // keeps every string.
                override fun redact(value: Campaign): Campaign = value.copy(
                    unknownFields = ByteString.EMPTY
                )
            }

            // Parcel support for Campaign, built from its ADAPTER.
            @JvmField
            val CREATOR: Parcelable.Creator<Campaign> = AndroidMessage.newCreator(ADAPTER)

            // Version marker for Java serialization of Campaign.
            private const val serialVersionUID: Long = 0L
        }
    }

    companion object {
        /**
         * The outer adapter hands each field to the adapter of that field's type, so the size,
         * encoding and redaction of nested records follow those adapters.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<TrackingParameters> = object : ProtoAdapter<TrackingParameters>(
            FieldEncoding.LENGTH_DELIMITED,
            TrackingParameters::class,
            "type.googleapis.com/shared.tracking_parameters.v1.TrackingParameters",
            PROTO_2,
            null
        ) {
            // Adds up every field's tagged size plus the retained unknown bytes. Required fields
            // always count, and null optionals add 0. The total must match what encode writes,
            // since a caller that embeds this message uses it as the length prefix.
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
                return size
            }

            // Writes fields strictly in tag order, 1 to 14, and then the unknown bytes. A decode
            // and re-encode therefore moves any unknown tags to the end.
            override fun encode(writer: ProtoWriter, value: TrackingParameters) {
                Auction.ADAPTER.encodeWithTag(writer, 1, value.auction)
                SDK.ADAPTER.encodeWithTag(writer, 2, value.sdk)
                Session.ADAPTER.encodeWithTag(writer, 3, value.session)
                User.ADAPTER.encodeWithTag(writer, 4, value.user)
                Device.ADAPTER.encodeWithTag(writer, 5, value.device)
                Campaign.ADAPTER.encodeWithTag(writer, 6, value.campaign)
                App.ADAPTER.encodeWithTag(writer, 7, value.app)
                Placement.ADAPTER.encodeWithTag(writer, 8, value.placement)
                // Only null is skipped for the two Boolean flags, so an explicit false is still
                // written and decodes back as false rather than as absent.
                ProtoAdapter.BOOL.encodeWithTag(writer, 9, value.is_test_user)
                Experiment.ADAPTER.encodeWithTag(writer, 10, value.experiment)
                Extra.ADAPTER.encodeWithTag(writer, 11, value.extra)
                ProtoAdapter.BOOL.encodeWithTag(writer, 12, value.realistic_testing)
                Wrapper.ADAPTER.encodeWithTag(writer, 13, value.wrapper)
                UA.ADAPTER.encodeWithTag(writer, 14, value.ua)
                writer.writeBytes(value.unknownFields)
            }

            // All fourteen locals start at null, and each recognised tag decodes its value with
            // the matching adapter. A repeated tag replaces the previous value rather than merging
            // with it.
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
                // Unknown tags are read into the returned byte string, which is stored on the
                // result so encode can write them back out.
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
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Required fields are checked in argument order from auction to app, so the
                // exception names the first missing one. Optional fields pass through as read and
                // are null when absent.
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
                    unknownFields = unknownFields,
                )
            }

            // Builds a copy in which each nested record is redacted by its own adapter and each
            // null optional stays null. The unknown bytes are dropped. is_test_user and
            // realistic_testing are not passed, so copy keeps their values.
            override fun redact(value: TrackingParameters): TrackingParameters = value.copy(
                auction = Auction.ADAPTER.redact(value.auction),
                sdk = SDK.ADAPTER.redact(value.sdk),
                session = Session.ADAPTER.redact(value.session),
                user = User.ADAPTER.redact(value.user),
                device = Device.ADAPTER.redact(value.device),
                campaign = Campaign.ADAPTER.redact(value.campaign),
                app = App.ADAPTER.redact(value.app),
                placement = value.placement?.let(Placement.ADAPTER::redact),
                experiment = value.experiment?.let(Experiment.ADAPTER::redact),
                extra = value.extra?.let(Extra.ADAPTER::redact),
                wrapper = value.wrapper?.let { Wrapper.ADAPTER.redact(it) },
                ua = value.ua?.let { UA.ADAPTER.redact(it) },
                unknownFields = ByteString.EMPTY
            )
        }

        /**
         * Parcel support for the outer message, built from ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TrackingParameters> =
            AndroidMessage.newCreator(ADAPTER)

        /**
         * Version marker for Java serialization, set to 0 here as in both nested classes.
         */
        private const val serialVersionUID: Long = 0L
    }
}
