/*
 * Defines the Wire protocol-buffer messages for tracking events and server-to-server click
 * replies, each with a companion ProtoAdapter that sizes, writes, reads and redacts it, plus an
 * Android Parcelable creator built on that adapter. AdProtocol is the outer event: it carries an
 * EventType, tracking URLs, a Timestamp, TrackingParameters and an optional EventContext, which in
 * turn nests ClickInfo (two Coordinates, an AdLoadResult and an Orientation) and ProgressInfo.
 * Encoding walks down this tree: each adapter calls the nested adapters by tag and appends the
 * message's retained unknown bytes last. Decoding walks the same tree through
 * ProtoReader.forEachTag and keeps tags and enum numbers it does not know, so a decode-then-encode
 * round trip does not lose them. Messages are immutable; equality, the cached hash and redaction
 * all cover the same fields.
 */
package io.privonor.wave

import android.os.Parcelable
import com.squareup.wire.AndroidMessage
import com.squareup.wire.EnumAdapter
import com.squareup.wire.FieldEncoding
import com.squareup.wire.ProtoAdapter
import com.squareup.wire.ProtoReader
import com.squareup.wire.ProtoWriter
import com.squareup.wire.Syntax
import com.squareup.wire.WireEnum
import com.squareup.wire.WireField
import com.squareup.wire.internal.missingRequiredFields
import okio.ByteString

// Messages of the event tracker and the server-to-server click service that no other file holds.

/**
 * A tracking event of an ad, sent to the event tracker.
 */
class AdProtocol(
    @field:WireField(tag = 1, adapter = "io.privonor.wave.EventType#ADAPTER", label = WireField.Label.REQUIRED, schemaIndex = 0)
    val type: EventType,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REPEATED, schemaIndex = 1)
    val trackingUrls: List<String> = emptyList(),
    @field:WireField(tag = 3, adapter = "io.privonor.wave.Timestamp#ADAPTER", label = WireField.Label.REQUIRED, schemaIndex = 2)
    val timeStamp: Timestamp,
    @field:WireField(tag = 4, adapter = "io.privonor.wave.TrackingParameters#ADAPTER", label = WireField.Label.REQUIRED, schemaIndex = 3)
    val parameters: TrackingParameters,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 4)
    val userReward: String? = null,
    @field:WireField(tag = 6, adapter = "io.privonor.wave.EventContext#ADAPTER", schemaIndex = 5)
    val eventContext: EventContext? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<AdProtocol, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin and throws AssertionError if reached, for example from Java; build a new
     * AdProtocol through the constructor instead.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Retained unknown bytes take part in equality, so two events with the same known fields but
     * different unrecognised tags compare unequal.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is AdProtocol &&
        unknownFields == other.unknownFields &&
        type == other.type &&
        trackingUrls == other.trackingUrls &&
        timeStamp == other.timeStamp &&
        parameters == other.parameters &&
        userReward == other.userReward &&
        eventContext == other.eventContext

    /**
     * Caches into the inherited hashCode field, where 0 means not yet computed; this is valid only
     * because every field is a read-only val. A message whose computed hash happens to be 0 is
     * recomputed on each call.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Fields are folded in with a multiplier of 37, in the same order equals compares
            // them, so equal messages get equal hashes.
            result = result * 37 + type.hashCode()
            result = result * 37 + trackingUrls.hashCode()
            result = result * 37 + timeStamp.hashCode()
            result = result * 37 + parameters.hashCode()
            // Absent optional fields contribute 0 rather than being skipped, so their position in
            // the chain still shifts later fields.
            result = result * 37 + (userReward?.hashCode() ?: 0)
            result = result * 37 + (eventContext?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Prints every known field as it stands, including the reward text and URLs; unknown bytes are
     * not shown.
     */
    override fun toString(): String = "AdProtocol{type=$type, trackingUrls=$trackingUrls, timeStamp=$timeStamp, parameters=$parameters, userReward=$userReward, eventContext=$eventContext}"

    /**
     * Each constant's value, not its ordinal, is the number written on the wire; renumbering or
     * reusing a value would misread data already encoded.
     */
    enum class EventType(override val value: Int) : WireEnum {
        FULLSCREEN(1),
        EXPAND(2),
        COLLAPSE(3),
        FIRST_QUARTILE(4),
        THIRD_QUARTILE(5),
        START(6),
        MIDPOINT(7),
        COMPLETE(8),
        MUTE(9),
        UNMUTE(10),
        PAUSE(11),
        RESUME(12),
        REWIND(13),
        SKIP(14),
        CLICK(15),
        ACCEPT_INVITATION(16),
        CLOSE(17),
        IMPRESSION(18),
        CREATE_VIEW(19),
        SHOW(20),
        REWARD_DELIVERED(21);

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<EventType> = object : EnumAdapter<EventType>(EventType::class, Syntax.PROTO_2, null) {
                override fun fromValue(value: Int): EventType? = EventType.fromValue(value)
            }

            @JvmStatic
            fun fromValue(value: Int): EventType? = entries.firstOrNull { it.value == value }
        }
    }

    /**
     * Both parts are optional, so an event can carry click data, progress data, both or neither.
     */
    class EventContext(
        @field:WireField(tag = 1, adapter = "io.privonor.wave.ClickInfo#ADAPTER", schemaIndex = 0)
        val clickInfo: ClickInfo? = null,
        @field:WireField(tag = 2, adapter = "io.privonor.wave.ProgressInfo#ADAPTER", schemaIndex = 1)
        val progressInfo: ProgressInfo? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<EventContext, Nothing>(ADAPTER, unknownFields) {
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * Nested messages are compared with their own equals, which in turn includes their unknown
         * bytes.
         */
        override fun equals(other: Any?): Boolean =
            other === this || other is EventContext &&
            unknownFields == other.unknownFields &&
            clickInfo == other.clickInfo &&
            progressInfo == other.progressInfo

        /**
         * Same lazy caching as the outer message; the nested hashes are themselves cached in the
         * nested objects.
         */
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + (clickInfo?.hashCode() ?: 0)
                result = result * 37 + (progressInfo?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        override fun toString(): String = "EventContext{clickInfo=$clickInfo, progressInfo=$progressInfo}"

        /**
         * Click details: where the press went down and up, what the user clicked and the picture's
         * orientation, all optional.
         */
        class ClickInfo(
            @field:WireField(tag = 1, adapter = "io.privonor.wave.Coordinates#ADAPTER", schemaIndex = 0)
            val downLocation: Coordinates? = null,
            @field:WireField(tag = 2, adapter = "io.privonor.wave.Coordinates#ADAPTER", schemaIndex = 1)
            val upLocation: Coordinates? = null,
            @field:WireField(tag = 3, adapter = "io.privonor.wave.AdLoadResult#ADAPTER", schemaIndex = 2)
            val clickLocation: AdLoadResult? = null,
            @field:WireField(tag = 4, adapter = "io.privonor.wave.Orientation#ADAPTER", schemaIndex = 3)
            val pictureOrientation: Orientation? = null,
            unknownFields: ByteString = ByteString.EMPTY,
        ) : AndroidMessage<ClickInfo, Nothing>(ADAPTER, unknownFields) {
            @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
            override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

            override fun equals(other: Any?): Boolean =
                other === this || other is ClickInfo &&
                unknownFields == other.unknownFields &&
                downLocation == other.downLocation &&
                upLocation == other.upLocation &&
                clickLocation == other.clickLocation &&
                pictureOrientation == other.pictureOrientation

            override fun hashCode(): Int {
                var result = hashCode
                if (result == 0) {
                    result = unknownFields.hashCode()
                    result = result * 37 + (downLocation?.hashCode() ?: 0)
                    result = result * 37 + (upLocation?.hashCode() ?: 0)
                    result = result * 37 + (clickLocation?.hashCode() ?: 0)
                    result = result * 37 + (pictureOrientation?.hashCode() ?: 0)
                    hashCode = result
                }
                return result
            }

            override fun toString(): String = "ClickInfo{downLocation=$downLocation, upLocation=$upLocation, clickLocation=$clickLocation, pictureOrientation=$pictureOrientation}"

            /**
             * Numbered 1 to 4 on the wire; an unlisted number read from the wire does not become a
             * constant but is kept as an unknown field.
             */
            enum class AdLoadResult(override val value: Int) : WireEnum {
                VIDEO(1),
                ENDCARD(2),
                INSTALL_PROMPT(3),
                INSTALL_BUTTON(4);

                companion object {
                    @JvmField
                    val ADAPTER: ProtoAdapter<AdLoadResult> = object : EnumAdapter<AdLoadResult>(AdLoadResult::class, Syntax.PROTO_2, null) {
                        override fun fromValue(value: Int): AdLoadResult? = AdLoadResult.fromValue(value)
                    }

                    @JvmStatic
                    fun fromValue(value: Int): AdLoadResult? = entries.firstOrNull { it.value == value }
                }
            }

            companion object {
                @JvmField
                val ADAPTER: ProtoAdapter<ClickInfo> = object : ProtoAdapter<ClickInfo>(
                    FieldEncoding.LENGTH_DELIMITED,
                    ClickInfo::class,
                    "type.googleapis.com/event_tracker.service.v1.Event.EventContext.ClickInfo",
                    Syntax.PROTO_2,
                    null,
                    "event_tracker/service/v1/service.proto",
                ) {
                    // Must return exactly the byte count that encode writes, since the writer uses
                    // it for the length prefix of the enclosing message; any field added to one
                    // method must be added to the other. Null fields add 0.
                    override fun encodedSize(value: ClickInfo): Int {
                        var size = value.unknownFields.size
                        size += Coordinates.ADAPTER.encodedSizeWithTag(1, value.downLocation)
                        size += Coordinates.ADAPTER.encodedSizeWithTag(2, value.upLocation)
                        size += AdLoadResult.ADAPTER.encodedSizeWithTag(3, value.clickLocation)
                        size += Orientation.ADAPTER.encodedSizeWithTag(4, value.pictureOrientation)
                        return size
                    }

                    // Fields go out in ascending tag order, null ones are skipped, and the
                    // retained unknown bytes are appended last so a re-encoded message still
                    // carries them.
                    override fun encode(writer: ProtoWriter, value: ClickInfo) {
                        Coordinates.ADAPTER.encodeWithTag(writer, 1, value.downLocation)
                        Coordinates.ADAPTER.encodeWithTag(writer, 2, value.upLocation)
                        AdLoadResult.ADAPTER.encodeWithTag(writer, 3, value.clickLocation)
                        Orientation.ADAPTER.encodeWithTag(writer, 4, value.pictureOrientation)
                        writer.writeBytes(value.unknownFields)
                    }

                    // Starts every field at null so that a tag missing from the input simply
                    // leaves that field absent.
                    override fun decode(reader: ProtoReader): ClickInfo {
                        var downLocation: Coordinates? = null
                        var upLocation: Coordinates? = null
                        var clickLocation: AdLoadResult? = null
                        var pictureOrientation: Orientation? = null
                        // forEachTag reads tag after tag until the message ends, runs the block
                        // for each, and returns the bytes of every field handed to addUnknownField
                        // or readUnknownField.
                        val unknownFields = reader.forEachTag { tag ->
                            when (tag) {
                                1 -> downLocation = Coordinates.ADAPTER.decode(reader)
                                2 -> upLocation = Coordinates.ADAPTER.decode(reader)
                                // An enum number this build does not know is not dropped: for
                                // example, tag 3 holding 9 leaves clickLocation null and stores 9
                                // as an unknown varint under tag 3, so encoding writes it back
                                // unchanged.
                                3 -> try {
                                    clickLocation = AdLoadResult.ADAPTER.decode(reader)
                                } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                    reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                                }
                                // Same handling for orientation: an unknown number is kept as an
                                // unknown varint and pictureOrientation stays null.
                                4 -> try {
                                    pictureOrientation = Orientation.ADAPTER.decode(reader)
                                } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                    reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                                }
                                else -> reader.readUnknownField(tag)
                            }
                        }
                        // No field is required, so input with no known tags still yields a
                        // ClickInfo with all fields null.
                        return ClickInfo(
                            downLocation = downLocation,
                            upLocation = upLocation,
                            clickLocation = clickLocation,
                            pictureOrientation = pictureOrientation,
                            unknownFields = unknownFields,
                        )
                    }

                    // Redaction recurses into the nested coordinates, keeps the enum values as
                    // they are, and always drops the unknown bytes, since their contents cannot be
                    // inspected.
                    override fun redact(value: ClickInfo): ClickInfo = ClickInfo(
                        downLocation = value.downLocation?.let(Coordinates.ADAPTER::redact),
                        upLocation = value.upLocation?.let(Coordinates.ADAPTER::redact),
                        clickLocation = value.clickLocation,
                        pictureOrientation = value.pictureOrientation,
                        unknownFields = ByteString.EMPTY,
                    )
                }

                @JvmField
                val CREATOR: Parcelable.Creator<ClickInfo> = AndroidMessage.newCreator(ADAPTER)
            }
        }

        /**
         * Two optional 64-bit counters named bitCode and bitrate.
         */
        class ProgressInfo(
            @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 0)
            val bitCode: Long? = null,
            @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 1)
            val bitrate: Long? = null,
            unknownFields: ByteString = ByteString.EMPTY,
        ) : AndroidMessage<ProgressInfo, Nothing>(ADAPTER, unknownFields) {
            @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
            override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

            override fun equals(other: Any?): Boolean =
                other === this || other is ProgressInfo &&
                unknownFields == other.unknownFields &&
                bitCode == other.bitCode &&
                bitrate == other.bitrate

            override fun hashCode(): Int {
                var result = hashCode
                if (result == 0) {
                    result = unknownFields.hashCode()
                    result = result * 37 + (bitCode?.hashCode() ?: 0)
                    result = result * 37 + (bitrate?.hashCode() ?: 0)
                    hashCode = result
                }
                return result
            }

            override fun toString(): String = "ProgressInfo{bitCode=$bitCode, bitrate=$bitrate}"

            companion object {
                @JvmField
                val ADAPTER: ProtoAdapter<ProgressInfo> = object : ProtoAdapter<ProgressInfo>(
                    FieldEncoding.LENGTH_DELIMITED,
                    ProgressInfo::class,
                    "type.googleapis.com/event_tracker.service.v1.Event.EventContext.ProgressInfo",
                    Syntax.PROTO_2,
                    null,
                    "event_tracker/service/v1/service.proto",
                ) {
                    override fun encodedSize(value: ProgressInfo): Int {
                        var size = value.unknownFields.size
                        // INT64 uses varint encoding, so small non-negative values take few bytes
                        // while any negative value takes the full ten bytes plus its tag.
                        size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.bitCode)
                        size += ProtoAdapter.INT64.encodedSizeWithTag(2, value.bitrate)
                        return size
                    }

                    override fun encode(writer: ProtoWriter, value: ProgressInfo) {
                        ProtoAdapter.INT64.encodeWithTag(writer, 1, value.bitCode)
                        ProtoAdapter.INT64.encodeWithTag(writer, 2, value.bitrate)
                        writer.writeBytes(value.unknownFields)
                    }

                    // Starting at null keeps an absent counter distinct from a counter that was
                    // sent as zero.
                    override fun decode(reader: ProtoReader): ProgressInfo {
                        var bitCode: Long? = null
                        var bitrate: Long? = null
                        val unknownFields = reader.forEachTag { tag ->
                            when (tag) {
                                // A tag that repeats in the input overwrites the earlier value, so
                                // the last occurrence wins.
                                1 -> bitCode = ProtoAdapter.INT64.decode(reader)
                                2 -> bitrate = ProtoAdapter.INT64.decode(reader)
                                else -> reader.readUnknownField(tag)
                            }
                        }
                        return ProgressInfo(
                            bitCode = bitCode,
                            bitrate = bitrate,
                            unknownFields = unknownFields,
                        )
                    }

                    // Both counters are copied unchanged; only the unknown bytes are dropped.
                    override fun redact(value: ProgressInfo): ProgressInfo = ProgressInfo(
                        bitCode = value.bitCode,
                        bitrate = value.bitrate,
                        unknownFields = ByteString.EMPTY,
                    )
                }

                @JvmField
                val CREATOR: Parcelable.Creator<ProgressInfo> = AndroidMessage.newCreator(ADAPTER)
            }
        }

        companion object {
            @JvmField
            val ADAPTER: ProtoAdapter<EventContext> = object : ProtoAdapter<EventContext>(
                FieldEncoding.LENGTH_DELIMITED,
                EventContext::class,
                "type.googleapis.com/event_tracker.service.v1.Event.EventContext",
                Syntax.PROTO_2,
                null,
                "event_tracker/service/v1/service.proto",
            ) {
                // encodedSizeWithTag on a nested adapter counts the tag, the length prefix and the
                // nested body, or 0 when the part is null.
                override fun encodedSize(value: EventContext): Int {
                    var size = value.unknownFields.size
                    size += ClickInfo.ADAPTER.encodedSizeWithTag(1, value.clickInfo)
                    size += ProgressInfo.ADAPTER.encodedSizeWithTag(2, value.progressInfo)
                    return size
                }

                override fun encode(writer: ProtoWriter, value: EventContext) {
                    ClickInfo.ADAPTER.encodeWithTag(writer, 1, value.clickInfo)
                    ProgressInfo.ADAPTER.encodeWithTag(writer, 2, value.progressInfo)
                    writer.writeBytes(value.unknownFields)
                }

                // A nested message decoded twice under the same tag replaces the earlier one
                // rather than being merged with it.
                override fun decode(reader: ProtoReader): EventContext {
                    var clickInfo: ClickInfo? = null
                    var progressInfo: ProgressInfo? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> clickInfo = ClickInfo.ADAPTER.decode(reader)
                            2 -> progressInfo = ProgressInfo.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    return EventContext(
                        clickInfo = clickInfo,
                        progressInfo = progressInfo,
                        unknownFields = unknownFields,
                    )
                }

                // Delegates to each nested adapter's redact so the drop of unknown bytes reaches
                // every level.
                override fun redact(value: EventContext): EventContext = EventContext(
                    clickInfo = value.clickInfo?.let(ClickInfo.ADAPTER::redact),
                    progressInfo = value.progressInfo?.let(ProgressInfo.ADAPTER::redact),
                    unknownFields = ByteString.EMPTY,
                )
            }

            @JvmField
            val CREATOR: Parcelable.Creator<EventContext> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    companion object {
        /**
         * Entry point for encoding and decoding whole events; every nested adapter is reached only
         * through this one.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<AdProtocol> = object : ProtoAdapter<AdProtocol>(
            FieldEncoding.LENGTH_DELIMITED,
            AdProtocol::class,
            "type.googleapis.com/event_tracker.service.v1.Event",
            Syntax.PROTO_2,
            null,
            "event_tracker/service/v1/service.proto",
        ) {
            // Sums the same six fields encode writes, plus the unknown bytes; the repeated URL
            // list is sized element by element.
            override fun encodedSize(value: AdProtocol): Int {
                var size = value.unknownFields.size
                size += EventType.ADAPTER.encodedSizeWithTag(1, value.type)
                // Strings are never packed: each URL becomes its own tag-2 field, so two URLs add
                // two tags and two length prefixes, and an empty list adds nothing.
                size += ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(2, value.trackingUrls)
                size += Timestamp.ADAPTER.encodedSizeWithTag(3, value.timeStamp)
                size += TrackingParameters.ADAPTER.encodedSizeWithTag(4, value.parameters)
                size += ProtoAdapter.STRING.encodedSizeWithTag(5, value.userReward)
                size += EventContext.ADAPTER.encodedSizeWithTag(6, value.eventContext)
                return size
            }

            override fun encode(writer: ProtoWriter, value: AdProtocol) {
                EventType.ADAPTER.encodeWithTag(writer, 1, value.type)
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 2, value.trackingUrls)
                // Timestamp and TrackingParameters are required and non-null in the constructor,
                // so their tags are always written, unlike the optional fields that follow.
                Timestamp.ADAPTER.encodeWithTag(writer, 3, value.timeStamp)
                TrackingParameters.ADAPTER.encodeWithTag(writer, 4, value.parameters)
                // A null reward writes nothing; an empty string writes a tag and a zero length, so
                // the two stay distinguishable after decoding.
                ProtoAdapter.STRING.encodeWithTag(writer, 5, value.userReward)
                EventContext.ADAPTER.encodeWithTag(writer, 6, value.eventContext)
                writer.writeBytes(value.unknownFields)
            }

            // Required fields start as null here so a missing one can be detected after the loop.
            override fun decode(reader: ProtoReader): AdProtocol {
                var type: EventType? = null
                val trackingUrls = mutableListOf<String>()
                var timeStamp: Timestamp? = null
                var parameters: TrackingParameters? = null
                var userReward: String? = null
                var eventContext: EventContext? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // An unknown event number is stored as an unknown field and leaves type
                        // null, which then makes the required-field check throw, so an event with
                        // a type number this build lacks cannot be decoded.
                        1 -> try {
                            type = EventType.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // Each tag-2 occurrence is appended in input order; duplicates and empty
                        // strings are kept as they are.
                        2 -> trackingUrls.add(ProtoAdapter.STRING.decode(reader))
                        // Singular message fields are replaced, not merged, when their tag appears
                        // more than once.
                        3 -> timeStamp = Timestamp.ADAPTER.decode(reader)
                        4 -> parameters = TrackingParameters.ADAPTER.decode(reader)
                        5 -> userReward = ProtoAdapter.STRING.decode(reader)
                        6 -> eventContext = EventContext.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Throws once the loop ends if type, timeStamp or parameters never arrived;
                // optional fields and the URL list may be empty without error.
                return AdProtocol(
                    type = type ?: throw missingRequiredFields(type, "type"),
                    trackingUrls = trackingUrls,
                    timeStamp = timeStamp ?: throw missingRequiredFields(timeStamp, "timeStamp"),
                    parameters = parameters ?: throw missingRequiredFields(parameters, "parameters"),
                    userReward = userReward,
                    eventContext = eventContext,
                    unknownFields = unknownFields,
                )
            }

            // Timestamp and parameters pass through their own adapters' redact, the context is
            // redacted when present, while the event type, URLs and reward are copied unchanged
            // and the unknown bytes are dropped.
            override fun redact(value: AdProtocol): AdProtocol = AdProtocol(
                type = value.type,
                trackingUrls = value.trackingUrls,
                timeStamp = Timestamp.ADAPTER.redact(value.timeStamp),
                parameters = TrackingParameters.ADAPTER.redact(value.parameters),
                userReward = value.userReward,
                eventContext = value.eventContext?.let(EventContext.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Lets an AdProtocol travel in an Intent or Bundle as encoded bytes; decoding on the other
         * side enforces the same required fields.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdProtocol> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * A point with optional float x and y; ClickInfo uses it for the down and up positions.
 */
class Coordinates(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#FLOAT", schemaIndex = 0)
    val x: Float? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#FLOAT", schemaIndex = 1)
    val y: Float? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Coordinates, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    override fun equals(other: Any?): Boolean =
        other === this || other is Coordinates &&
        unknownFields == other.unknownFields &&
        x == other.x &&
        y == other.y

    /**
     * Boxed Float hashes are used, and an absent coordinate counts as 0.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (x?.hashCode() ?: 0)
            result = result * 37 + (y?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "Coordinates{x=$x, y=$y}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Coordinates> = object : ProtoAdapter<Coordinates>(
            FieldEncoding.LENGTH_DELIMITED,
            Coordinates::class,
            "type.googleapis.com/shared.coordinates.v1.Coordinates",
            Syntax.PROTO_2,
            null,
            "shared/coordinates/v1/coordinates.proto",
        ) {
            override fun encodedSize(value: Coordinates): Int {
                var size = value.unknownFields.size
                // FLOAT is fixed 32-bit, so each present coordinate costs one tag byte plus four:
                // both set gives 10 bytes, one set gives 5, none gives 0, before unknown bytes.
                size += ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.x)
                size += ProtoAdapter.FLOAT.encodedSizeWithTag(2, value.y)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Coordinates) {
                ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.x)
                ProtoAdapter.FLOAT.encodeWithTag(writer, 2, value.y)
                writer.writeBytes(value.unknownFields)
            }

            // x and y are independent: input with only tag 2 gives a point with a null x.
            override fun decode(reader: ProtoReader): Coordinates {
                var x: Float? = null
                var y: Float? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> x = ProtoAdapter.FLOAT.decode(reader)
                        2 -> y = ProtoAdapter.FLOAT.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return Coordinates(
                    x = x,
                    y = y,
                    unknownFields = unknownFields,
                )
            }

            // Plain values are kept; only the unknown bytes are cleared.
            override fun redact(value: Coordinates): Coordinates = Coordinates(
                x = value.x,
                y = value.y,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcel support matches the other messages: encode to bytes, decode on read.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Coordinates> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * Shared enum numbered 1 and 2; read inside ClickInfo, where an unknown number is kept as an
 * unknown field.
 */
enum class Orientation(override val value: Int) : WireEnum {
    PORTRAIT(1),
    LANDSCAPE(2);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<Orientation> = object : EnumAdapter<Orientation>(Orientation::class, Syntax.PROTO_2, null) {
            override fun fromValue(value: Int): Orientation? = Orientation.fromValue(value)
        }

        @JvmStatic
        fun fromValue(value: Int): Orientation? = entries.firstOrNull { it.value == value }
    }
}

/**
 * The reply to a server-to-server click: the URL the click leads to.
 */
class ClickResponse(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val redirectUrl: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<ClickResponse, Nothing>(ADAPTER, unknownFields) {
    /**
     * As with the other messages, building goes through the constructor; this method only throws.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equality covers the redirect URL and the unknown bytes, nothing else.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is ClickResponse &&
        unknownFields == other.unknownFields &&
        redirectUrl == other.redirectUrl

    /**
     * An absent redirect URL hashes as 0, the same contribution as any string whose own hash is 0.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (redirectUrl?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "ClickResponse{redirectUrl=$redirectUrl}"

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<ClickResponse> = object : ProtoAdapter<ClickResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            ClickResponse::class,
            "type.googleapis.com/s2s_wrapper.service.v1.ClickResponse",
            Syntax.PROTO_2,
            null,
            "s2s_wrapper/service/v1/service.proto",
        ) {
            // A present URL adds its tag, a varint length and its UTF-8 bytes; a null one adds
            // nothing.
            override fun encodedSize(value: ClickResponse): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.redirectUrl)
                return size
            }

            override fun encode(writer: ProtoWriter, value: ClickResponse) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.redirectUrl)
                writer.writeBytes(value.unknownFields)
            }

            // A reply without tag 1 decodes to a ClickResponse whose redirectUrl is null, so
            // anything consuming it must handle that case.
            override fun decode(reader: ProtoReader): ClickResponse {
                var redirectUrl: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // The last tag-1 value in the input wins if the server sends more than
                        // one.
                        1 -> redirectUrl = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return ClickResponse(
                    redirectUrl = redirectUrl,
                    unknownFields = unknownFields,
                )
            }

            // The URL is copied as it is; only the unknown bytes are removed.
            override fun redact(value: ClickResponse): ClickResponse = ClickResponse(
                redirectUrl = value.redirectUrl,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcelable creator built from ADAPTER, matching the other messages in this file.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ClickResponse> = AndroidMessage.newCreator(ADAPTER)
    }
}
