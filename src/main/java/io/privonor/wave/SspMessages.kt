/*
 * Declares the proto2 messages exchanged with the SSP as Wire AndroidMessage classes: the outgoing
 * BidRequest with its BannerSize2, the BidResponse with its nested Bidder, the AdConfig tree of
 * screen options, BidPrice, the opaque AdLoadParams, and the AdProvider and CreativeFormat enums.
 * Each class holds read-only fields, and its companion ADAPTER does all byte work. encodedSize
 * gives the length that a parent writes before encode, decode walks tags with forEachTag, and
 * redact copies without unknown bytes. Parent adapters call child adapters, so one BidResponse
 * decode also runs the Bidder, AdMarkup and AdLoadParams adapters. Unknown tags and unmatched enum
 * numbers are kept and written back after the known fields.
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

// Messages of the SSP request and response that no other file holds.

/**
 * What an ad request tells the SSP about the app, the device, the user and the banner size.
 */
class BidRequest(
    @field:WireField(tag = 1, adapter = "io.privonor.wave.App#ADAPTER", schemaIndex = 0)
    val app: App? = null,
    @field:WireField(tag = 2, adapter = "io.privonor.wave.Device#ADAPTER", schemaIndex = 1)
    val device: Device? = null,
    @field:WireField(tag = 3, adapter = "io.privonor.wave.BidRequestRegs#ADAPTER", schemaIndex = 2)
    val regs: BidRequestRegs? = null,
    @field:WireField(tag = 4, adapter = "io.privonor.wave.User#ADAPTER", schemaIndex = 3)
    val user: User? = null,
    @field:WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#UINT32", schemaIndex = 4)
    val test: Int? = null,
    @field:WireField(tag = 6, adapter = "io.privonor.wave.BannerSize2#ADAPTER", schemaIndex = 5)
    val banner: BannerSize2? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<BidRequest, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin callers. Any call that still reaches it, such as one from Java, throws
     * AssertionError, so instances come only from the constructor or from ADAPTER.decode.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equal only when every field and the preserved unknown bytes match, with nested messages
     * compared through their own equals. A request decoded with one extra unknown tag is therefore
     * unequal to a request built in code with the same known fields.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is BidRequest &&
        unknownFields == other.unknownFields &&
        app == other.app &&
        device == other.device &&
        regs == other.regs &&
        user == other.user &&
        test == other.test &&
        banner == other.banner

    /**
     * Caches the hash in the inherited hashCode field, where 0 means not yet computed; the fields
     * are read-only, so the cache cannot go stale. A hash that happens to come out as 0 is
     * recomputed on every call but is still correct.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each step multiplies by 37 before adding the next field, with null counting as 0. So
            // a message with only app set to X hashes differently from one with only banner set to
            // X, because X ends up multiplied by a different power of 37.
            result = result * 37 + (app?.hashCode() ?: 0)
            result = result * 37 + (device?.hashCode() ?: 0)
            result = result * 37 + (regs?.hashCode() ?: 0)
            result = result * 37 + (user?.hashCode() ?: 0)
            result = result * 37 + (test?.hashCode() ?: 0)
            result = result * 37 + (banner?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Nested messages print through their own toString; unknown fields are left out of the text.
     */
    override fun toString(): String = "BidRequest{app=$app, device=$device, regs=$regs, user=$user, test=$test, banner=$banner}"

    companion object {
        /**
         * The one codec for BidRequest. encodedSize and encode must list the same fields under the
         * same tags, because a parent writes encodedSize as this message's length prefix, and a
         * mismatch would misalign every byte that follows. The type URL and proto path name the
         * schema type and its source file.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<BidRequest> = object : ProtoAdapter<BidRequest>(
            FieldEncoding.LENGTH_DELIMITED,
            BidRequest::class,
            "type.googleapis.com/ssp.service.v1.BidRequest",
            Syntax.PROTO_2,
            null,
            "ssp/service/v1/service.proto",
        ) {
            // Adds the tagged size of each field. Wire's encodedSizeWithTag gives 0 for a null
            // value, so unset fields cost nothing, while a nested message counts its key, its
            // length prefix and its body.
            override fun encodedSize(value: BidRequest): Int {
                var size = value.unknownFields.size
                size += App.ADAPTER.encodedSizeWithTag(1, value.app)
                size += Device.ADAPTER.encodedSizeWithTag(2, value.device)
                size += BidRequestRegs.ADAPTER.encodedSizeWithTag(3, value.regs)
                size += User.ADAPTER.encodedSizeWithTag(4, value.user)
                // UINT32 keeps test as an Int. A value of 1 costs one key byte plus one varint
                // byte, while a negative Int is written as an unsigned number above 2^31 and takes
                // five varint bytes.
                size += ProtoAdapter.UINT32.encodedSizeWithTag(5, value.test)
                size += BannerSize2.ADAPTER.encodedSizeWithTag(6, value.banner)
                return size
            }

            // Writes the fields in ascending tag order and then the preserved unknown bytes
            // verbatim, so a request that is decoded and encoded again keeps tags this code does
            // not know. Null fields are skipped by encodeWithTag.
            override fun encode(writer: ProtoWriter, value: BidRequest) {
                App.ADAPTER.encodeWithTag(writer, 1, value.app)
                Device.ADAPTER.encodeWithTag(writer, 2, value.device)
                BidRequestRegs.ADAPTER.encodeWithTag(writer, 3, value.regs)
                User.ADAPTER.encodeWithTag(writer, 4, value.user)
                ProtoAdapter.UINT32.encodeWithTag(writer, 5, value.test)
                BannerSize2.ADAPTER.encodeWithTag(writer, 6, value.banner)
                writer.writeBytes(value.unknownFields)
            }

            // Every field starts as null, so a tag missing from the input leaves its property
            // unset instead of defaulted. forEachTag reads until this message's bytes end and
            // returns whatever readUnknownField gathered as the unknown fields.
            override fun decode(reader: ProtoReader): BidRequest {
                var app: App? = null
                var device: Device? = null
                var regs: BidRequestRegs? = null
                var user: User? = null
                var test: Int? = null
                var banner: BannerSize2? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // A tag that appears twice is assigned twice, so the later occurrence
                        // replaces the earlier one, and nested messages are replaced rather than
                        // merged.
                        1 -> app = App.ADAPTER.decode(reader)
                        2 -> device = Device.ADAPTER.decode(reader)
                        3 -> regs = BidRequestRegs.ADAPTER.decode(reader)
                        4 -> user = User.ADAPTER.decode(reader)
                        5 -> test = ProtoAdapter.UINT32.decode(reader)
                        6 -> banner = BannerSize2.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // No BidRequest field is required, so empty input decodes to a request whose
                // properties are all null.
                return BidRequest(
                    app = app,
                    device = device,
                    regs = regs,
                    user = user,
                    test = test,
                    banner = banner,
                    unknownFields = unknownFields,
                )
            }

            // Recurses into each nested message through its own adapter, copies test unchanged and
            // drops the unknown bytes, so the copy holds only known fields.
            override fun redact(value: BidRequest): BidRequest = BidRequest(
                app = value.app?.let(App.ADAPTER::redact),
                device = value.device?.let(Device.ADAPTER::redact),
                regs = value.regs?.let(BidRequestRegs.ADAPTER::redact),
                user = value.user?.let(User.ADAPTER::redact),
                test = value.test,
                banner = value.banner?.let(BannerSize2.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A Parcel carries this adapter's encoded bytes, so whatever encode writes, unknown fields
         * included, survives parceling, and whatever decode rejects fails when the parcel is read.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BidRequest> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * The banner size of a request, with width and height as signed 32-bit numbers. Both are optional,
 * and decode accepts any Int for either.
 */
class BannerSize2(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 0)
    val width: Int? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 1)
    val height: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<BannerSize2, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden in Kotlin; a call that still reaches it throws AssertionError.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Compares the unknown bytes as well as both dimensions, so 320x50 with an extra unknown tag
     * is not equal to a plain 320x50.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is BannerSize2 &&
        unknownFields == other.unknownFields &&
        width == other.width &&
        height == other.height

    /**
     * Uses the same cache scheme as BidRequest: 0 in the inherited field means the hash has not
     * been computed yet.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (width?.hashCode() ?: 0)
            result = result * 37 + (height?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * The unknown bytes are not shown.
     */
    override fun toString(): String = "BannerSize2{width=$width, height=$height}"

    companion object {
        /**
         * Its type URL names the type as BannerSize nested in BidRequest, which is the name the
         * schema uses for these bytes.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<BannerSize2> = object : ProtoAdapter<BannerSize2>(
            FieldEncoding.LENGTH_DELIMITED,
            BannerSize2::class,
            "type.googleapis.com/ssp.service.v1.BidRequest.BannerSize",
            Syntax.PROTO_2,
            null,
            "ssp/service/v1/service.proto",
        ) {
            // Worked size for width 320 and height 50: tag 1 takes one key byte plus two varint
            // bytes for 320, and tag 2 takes one key byte plus one byte for 50, giving 5. A width
            // of -1 would instead take ten varint bytes, because INT32 sign-extends negative
            // numbers to 64 bits.
            override fun encodedSize(value: BannerSize2): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.INT32.encodedSizeWithTag(1, value.width)
                size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.height)
                return size
            }

            // Writes width and then height, and afterwards the unknown bytes, matching the order
            // that encodedSize counts.
            override fun encode(writer: ProtoWriter, value: BannerSize2) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.width)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.height)
                writer.writeBytes(value.unknownFields)
            }

            // Either dimension may be missing and stays null; any other tag goes to the unknown
            // bytes.
            override fun decode(reader: ProtoReader): BannerSize2 {
                var width: Int? = null
                var height: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> width = ProtoAdapter.INT32.decode(reader)
                        2 -> height = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return BannerSize2(
                    width = width,
                    height = height,
                    unknownFields = unknownFields,
                )
            }

            // No nested messages to redact: it copies both dimensions and drops only the unknown
            // bytes.
            override fun redact(value: BannerSize2): BannerSize2 = BannerSize2(
                width = value.width,
                height = value.height,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcelable support built from ADAPTER, so a parcel holds exactly the bytes that encode
         * produces.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BannerSize2> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * The winning bid of an auction: its ids, its bidder, its creative and the markup to show.
 */
class BidResponse(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val id: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, schemaIndex = 1)
    val auctionId: String,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 2)
    val bidId: String? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 3)
    val bidBuyerType: String? = null,
    @field:WireField(tag = 5, adapter = "io.privonor.wave.Bidder#ADAPTER", label = WireField.Label.REQUIRED, schemaIndex = 4)
    val bidder: Bidder,
    @field:WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 5)
    val campaignId: String? = null,
    @field:WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 6)
    val campaignSeq: Long? = null,
    @field:WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 7)
    val creativeId: String? = null,
    @field:WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 8)
    val creativeSeq: Long? = null,
    @field:WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 9)
    val adm: String? = null,
    @field:WireField(tag = 11, adapter = "io.privonor.wave.AdMarkup#ADAPTER", schemaIndex = 10)
    val markup: AdMarkup? = null,
    @field:WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 11)
    val bid: String? = null,
    @field:WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 12)
    val url: String? = null,
    @field:WireField(tag = 14, adapter = "io.privonor.wave.AdLoadParams#ADAPTER", schemaIndex = 13)
    val loadParams: AdLoadParams? = null,
    @field:WireField(tag = 15, adapter = "io.privonor.wave.CreativeFormat#ADAPTER", schemaIndex = 14)
    val format: CreativeFormat? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<BidResponse, Nothing>(ADAPTER, unknownFields) {
    // Hidden in Kotlin; a call that still reaches it throws AssertionError.
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    // auctionId and bidder are non-null, so they compare directly. Every other field, and the
    // unknown bytes, must also match for two responses to be equal.
    override fun equals(other: Any?): Boolean =
        other === this || other is BidResponse &&
        unknownFields == other.unknownFields &&
        id == other.id &&
        auctionId == other.auctionId &&
        bidId == other.bidId &&
        bidBuyerType == other.bidBuyerType &&
        bidder == other.bidder &&
        campaignId == other.campaignId &&
        campaignSeq == other.campaignSeq &&
        creativeId == other.creativeId &&
        creativeSeq == other.creativeSeq &&
        adm == other.adm &&
        markup == other.markup &&
        bid == other.bid &&
        url == other.url &&
        loadParams == other.loadParams &&
        format == other.format

    // Caches the hash like the other messages that keep one. auctionId and bidder hash without the
    // null fallback because they can never be null. Fifteen fields follow the unknown bytes, each
    // step multiplying by 37.
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (id?.hashCode() ?: 0)
            result = result * 37 + auctionId.hashCode()
            result = result * 37 + (bidId?.hashCode() ?: 0)
            result = result * 37 + (bidBuyerType?.hashCode() ?: 0)
            result = result * 37 + bidder.hashCode()
            result = result * 37 + (campaignId?.hashCode() ?: 0)
            result = result * 37 + (campaignSeq?.hashCode() ?: 0)
            result = result * 37 + (creativeId?.hashCode() ?: 0)
            result = result * 37 + (creativeSeq?.hashCode() ?: 0)
            result = result * 37 + (adm?.hashCode() ?: 0)
            result = result * 37 + (markup?.hashCode() ?: 0)
            result = result * 37 + (bid?.hashCode() ?: 0)
            result = result * 37 + (url?.hashCode() ?: 0)
            result = result * 37 + (loadParams?.hashCode() ?: 0)
            result = result * 37 + (format?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    // Prints adm and url in full, along with nested messages through their own toString;
    // loadParams prints only its byte count.
    override fun toString(): String = "BidResponse{id=$id, auctionId=$auctionId, bidId=$bidId, bidBuyerType=$bidBuyerType, bidder=$bidder, campaignId=$campaignId, campaignSeq=$campaignSeq, creativeId=$creativeId, creativeSeq=$creativeSeq, adm=$adm, markup=$markup, bid=$bid, url=$url, loadParams=$loadParams, format=$format}"

    // The party behind a bid. name is required, so a Bidder can neither be built nor decoded
    // without one, while id and provider may be absent.
    class Bidder(
        @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
        val id: String? = null,
        @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, schemaIndex = 1)
        val name: String,
        @field:WireField(tag = 3, adapter = "io.privonor.wave.AdProvider#ADAPTER", schemaIndex = 2)
        val provider: AdProvider? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Bidder, Nothing>(ADAPTER, unknownFields) {
        /**
         * Hidden in Kotlin; a call that still reaches it throws AssertionError.
         */
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * provider compares as an enum constant. A raw provider number kept in unknownFields still
         * counts through the unknown-bytes comparison.
         */
        override fun equals(other: Any?): Boolean =
            other === this || other is Bidder &&
            unknownFields == other.unknownFields &&
            id == other.id &&
            name == other.name &&
            provider == other.provider

        /**
         * Same cached chain as the outer message; name adds its hash without a null check.
         */
        override fun hashCode(): Int {
            var result = hashCode
            if (result == 0) {
                result = unknownFields.hashCode()
                result = result * 37 + (id?.hashCode() ?: 0)
                result = result * 37 + name.hashCode()
                result = result * 37 + (provider?.hashCode() ?: 0)
                hashCode = result
            }
            return result
        }

        /**
         * Leaves out unknownFields, so a provider number that matched no AdProvider entry does not
         * show here.
         */
        override fun toString(): String = "Bidder{id=$id, name=$name, provider=$provider}"

        companion object {
            /**
             * Codec for Bidder, called by BidResponse's adapter for tag 5 and by
             * BidResponse.redact.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Bidder> = object : ProtoAdapter<Bidder>(
                FieldEncoding.LENGTH_DELIMITED,
                Bidder::class,
                "type.googleapis.com/ssp.service.v1.BidResponse.Bidder",
                Syntax.PROTO_2,
                null,
                "ssp/service/v1/service.proto",
            ) {
                // name is never null, so its key, length and UTF-8 bytes are always counted. A
                // name of "ab", for example, adds 1 + 1 + 2 = 4 bytes.
                override fun encodedSize(value: Bidder): Int {
                    var size = value.unknownFields.size
                    size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.name)
                    size += AdProvider.ADAPTER.encodedSizeWithTag(3, value.provider)
                    return size
                }

                // The required name is always written, between the optional id and provider.
                override fun encode(writer: ProtoWriter, value: Bidder) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name)
                    AdProvider.ADAPTER.encodeWithTag(writer, 3, value.provider)
                    writer.writeBytes(value.unknownFields)
                }

                // name is gathered as nullable and checked only after all tags are read, so its
                // position in the input does not matter.
                override fun decode(reader: ProtoReader): Bidder {
                    var id: String? = null
                    var name: String? = null
                    var provider: AdProvider? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> id = ProtoAdapter.STRING.decode(reader)
                            2 -> name = ProtoAdapter.STRING.decode(reader)
                            // A provider number with no AdProvider entry makes EnumAdapter throw
                            // EnumConstantNotFoundException. Catching it stores the raw number as
                            // a varint unknown field under tag 3, so provider stays null but
                            // re-encoding writes the number back. For example, 42 decodes to
                            // provider = null, with 42 kept in unknownFields.
                            3 -> try {
                                provider = AdProvider.ADAPTER.decode(reader)
                            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                            }
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // A missing name fails the whole decode with the exception that
                    // missingRequiredFields builds. Because BidResponse decodes its Bidder inline,
                    // that failure also aborts the enclosing BidResponse.
                    return Bidder(
                        id = id,
                        name = name ?: throw missingRequiredFields(name, "name"),
                        provider = provider,
                        unknownFields = unknownFields,
                    )
                }

                // Copies all three fields and drops the unknown bytes, which also discards any
                // provider number kept there by decode.
                override fun redact(value: Bidder): Bidder = Bidder(
                    id = value.id,
                    name = value.name,
                    provider = value.provider,
                    unknownFields = ByteString.EMPTY,
                )
            }

            /**
             * Parcelable support from ADAPTER, so the required name must be present when the
             * parcel is read back.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Bidder> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    companion object {
        /**
         * Codec for BidResponse. It hands tags 5, 11, 14 and 15 to the Bidder, AdMarkup,
         * AdLoadParams and CreativeFormat adapters, and handles the strings and INT64 numbers
         * itself.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<BidResponse> = object : ProtoAdapter<BidResponse>(
            FieldEncoding.LENGTH_DELIMITED,
            BidResponse::class,
            "type.googleapis.com/ssp.service.v1.BidResponse",
            Syntax.PROTO_2,
            null,
            "ssp/service/v1/service.proto",
        ) {
            // Must count exactly the fields that encode writes, in the same tags, since this total
            // becomes the length prefix whenever a BidResponse is nested or written
            // length-delimited.
            override fun encodedSize(value: BidResponse): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.auctionId)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.bidId)
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.bidBuyerType)
                // bidder is never null, so its key, length prefix and Bidder.encodedSize are
                // always added.
                size += Bidder.ADAPTER.encodedSizeWithTag(5, value.bidder)
                size += ProtoAdapter.STRING.encodedSizeWithTag(6, value.campaignId)
                // INT64 costs one key byte plus 1 to 10 varint bytes: 300 takes two bytes, and any
                // negative value takes ten.
                size += ProtoAdapter.INT64.encodedSizeWithTag(7, value.campaignSeq)
                size += ProtoAdapter.STRING.encodedSizeWithTag(8, value.creativeId)
                size += ProtoAdapter.INT64.encodedSizeWithTag(9, value.creativeSeq)
                size += ProtoAdapter.STRING.encodedSizeWithTag(10, value.adm)
                size += AdMarkup.ADAPTER.encodedSizeWithTag(11, value.markup)
                size += ProtoAdapter.STRING.encodedSizeWithTag(12, value.bid)
                size += ProtoAdapter.STRING.encodedSizeWithTag(13, value.url)
                size += AdLoadParams.ADAPTER.encodedSizeWithTag(14, value.loadParams)
                size += CreativeFormat.ADAPTER.encodedSizeWithTag(15, value.format)
                return size
            }

            // The required auctionId and bidder are always written; the optional fields appear
            // only when they are set, in ascending tag order, followed by the unknown bytes.
            override fun encode(writer: ProtoWriter, value: BidResponse) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.auctionId)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.bidId)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.bidBuyerType)
                Bidder.ADAPTER.encodeWithTag(writer, 5, value.bidder)
                ProtoAdapter.STRING.encodeWithTag(writer, 6, value.campaignId)
                ProtoAdapter.INT64.encodeWithTag(writer, 7, value.campaignSeq)
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.creativeId)
                ProtoAdapter.INT64.encodeWithTag(writer, 9, value.creativeSeq)
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.adm)
                AdMarkup.ADAPTER.encodeWithTag(writer, 11, value.markup)
                ProtoAdapter.STRING.encodeWithTag(writer, 12, value.bid)
                ProtoAdapter.STRING.encodeWithTag(writer, 13, value.url)
                AdLoadParams.ADAPTER.encodeWithTag(writer, 14, value.loadParams)
                CreativeFormat.ADAPTER.encodeWithTag(writer, 15, value.format)
                writer.writeBytes(value.unknownFields)
            }

            // Required and optional fields alike start as null here, and the required two are
            // checked only once every tag has been read.
            override fun decode(reader: ProtoReader): BidResponse {
                var id: String? = null
                var auctionId: String? = null
                var bidId: String? = null
                var bidBuyerType: String? = null
                var bidder: Bidder? = null
                var campaignId: String? = null
                var campaignSeq: Long? = null
                var creativeId: String? = null
                var creativeSeq: Long? = null
                var adm: String? = null
                var markup: AdMarkup? = null
                var bid: String? = null
                var url: String? = null
                var loadParams: AdLoadParams? = null
                var format: CreativeFormat? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> id = ProtoAdapter.STRING.decode(reader)
                        2 -> auctionId = ProtoAdapter.STRING.decode(reader)
                        3 -> bidId = ProtoAdapter.STRING.decode(reader)
                        4 -> bidBuyerType = ProtoAdapter.STRING.decode(reader)
                        // Decoding a Bidder can itself throw when its name is missing, which ends
                        // this decode as well.
                        5 -> bidder = Bidder.ADAPTER.decode(reader)
                        6 -> campaignId = ProtoAdapter.STRING.decode(reader)
                        7 -> campaignSeq = ProtoAdapter.INT64.decode(reader)
                        8 -> creativeId = ProtoAdapter.STRING.decode(reader)
                        9 -> creativeSeq = ProtoAdapter.INT64.decode(reader)
                        10 -> adm = ProtoAdapter.STRING.decode(reader)
                        11 -> markup = AdMarkup.ADAPTER.decode(reader)
                        12 -> bid = ProtoAdapter.STRING.decode(reader)
                        13 -> url = ProtoAdapter.STRING.decode(reader)
                        14 -> loadParams = AdLoadParams.ADAPTER.decode(reader)
                        // A format number outside CreativeFormat, such as 3, leaves format null
                        // and keeps the raw number as a varint unknown field under tag 15, so it
                        // is written back on encode.
                        15 -> try {
                            format = CreativeFormat.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        else -> reader.readUnknownField(tag)
                    }
                }
                // auctionId or bidder missing from the input fails the decode with the exception
                // built by missingRequiredFields; all other fields may stay null.
                return BidResponse(
                    id = id,
                    auctionId = auctionId ?: throw missingRequiredFields(auctionId, "auctionId"),
                    bidId = bidId,
                    bidBuyerType = bidBuyerType,
                    bidder = bidder ?: throw missingRequiredFields(bidder, "bidder"),
                    campaignId = campaignId,
                    campaignSeq = campaignSeq,
                    creativeId = creativeId,
                    creativeSeq = creativeSeq,
                    adm = adm,
                    markup = markup,
                    bid = bid,
                    url = url,
                    loadParams = loadParams,
                    format = format,
                    unknownFields = unknownFields,
                )
            }

            // Redacts bidder, markup and loadParams through their adapters and copies everything
            // else, including adm and url, unchanged. Because AdLoadParams.redact returns its
            // input, the billing bytes stay in the redacted copy while the response's own unknown
            // bytes are dropped.
            override fun redact(value: BidResponse): BidResponse = BidResponse(
                id = value.id,
                auctionId = value.auctionId,
                bidId = value.bidId,
                bidBuyerType = value.bidBuyerType,
                bidder = Bidder.ADAPTER.redact(value.bidder),
                campaignId = value.campaignId,
                campaignSeq = value.campaignSeq,
                creativeId = value.creativeId,
                creativeSeq = value.creativeSeq,
                adm = value.adm,
                markup = value.markup?.let(AdMarkup.ADAPTER::redact),
                bid = value.bid,
                url = value.url,
                loadParams = value.loadParams?.let(AdLoadParams.ADAPTER::redact),
                format = value.format,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcelable support from ADAPTER; reading a parcel whose bytes lack auctionId or bidder
         * fails the same way decode does.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BidResponse> = AndroidMessage.newCreator(ADAPTER)
    }
}

/** Who serves a bid: the SDK itself (PRIVONOR, ADVANCED_BIDDING, LIQID) or a mediated network. */
enum class AdProvider(override val value: Int) : WireEnum {
    /**
     * Only appears when the wire actually carries 0. If tag 3 is absent, Bidder.provider is null
     * rather than UNSUPPORTED.
     */
    UNSUPPORTED(0),
    PRIVONOR(1),
    ADVANCED_BIDDING(2),
    ADVANCED_DO_NOT_PARTICIPATE(3),
    LIQID(4),
    MINTEGRAL(5),
    VUNGLE(6),
    META(7),
    PANGLE(8),
    MAX(9),
    /**
     * Numbers run from 0 to 10 with no gaps; any other number has no entry.
     */
    AMAZON(10);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<AdProvider> = object : EnumAdapter<AdProvider>(AdProvider::class, Syntax.PROTO_2, null) {
            // A null result makes EnumAdapter throw EnumConstantNotFoundException, which Bidder's
            // decode catches.
            override fun fromValue(value: Int): AdProvider? = AdProvider.fromValue(value)
        }

        /**
         * Scans entries in order for a matching number and returns null when none matches. For
         * example, 9 gives MAX and 11 gives null.
         */
        @JvmStatic
        fun fromValue(value: Int): AdProvider? = entries.firstOrNull { it.value == value }
    }
}

/**
 * How the ad screen shows an ad: the video's end ([media]: its kind, its skip control, its install
 * button icon and length) and the end card's ([rules]).
 */
class AdConfig(
    @field:WireField(tag = 1, adapter = "io.privonor.wave.AdConfig${'$'}AdMedia#ADAPTER", schemaIndex = 0)
    val media: AdMedia? = null,
    @field:WireField(tag = 2, adapter = "io.privonor.wave.AdConfig${'$'}Rules#ADAPTER", schemaIndex = 1)
    val rules: Rules? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<AdConfig, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden in Kotlin; a call that still reaches it throws AssertionError.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equal when media, rules and the unknown bytes all match, with the nested messages compared
     * through their own equals.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is AdConfig && unknownFields == other.unknownFields && media == other.media && rules == other.rules

    /**
     * Recomputed on every call rather than cached. Kotlin's hashCode on a null media or rules
     * gives 0, so AdConfig() with neither set hashes to the empty ByteString's hash times 37
     * squared, that is, times 1369.
     */
    override fun hashCode(): Int = (unknownFields.hashCode() * 37 + media.hashCode()) * 37 + rules.hashCode()

    /**
     * Unknown bytes are not shown; nested parts print through their own toString.
     */
    override fun toString(): String = "AdConfig{media=$media, rules=$rules}"

    /** What ends the video ([kind]), its skip control, and its media file (install button icon, length in seconds). */
    class AdMedia(
        @field:WireField(tag = 1, adapter = "io.privonor.wave.AdConfig${'$'}AdMedia${'$'}Kind#ADAPTER", schemaIndex = 0)
        val kind: Kind? = null,
        @field:WireField(tag = 2, adapter = "io.privonor.wave.AdConfig${'$'}Controls#ADAPTER", schemaIndex = 1)
        val controls: Controls? = null,
        @field:WireField(tag = 3, adapter = "io.privonor.wave.AdConfig${'$'}MediaFile#ADAPTER", schemaIndex = 2)
        val mediaFile: MediaFile? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<AdMedia, Nothing>(ADAPTER, unknownFields) {
        /**
         * Hidden in Kotlin; a call that still reaches it throws AssertionError.
         */
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * kind compares as an enum constant, and controls and mediaFile compare through their own
         * equals.
         */
        override fun equals(other: Any?): Boolean = other === this || other is AdMedia &&
            unknownFields == other.unknownFields && kind == other.kind && controls == other.controls && mediaFile == other.mediaFile

        /**
         * Hashes a new list of the unknown bytes and the three fields, so List's 31-based formula
         * applies and a null field counts as 0. The hash is not cached, so each call builds the
         * list again.
         */
        override fun hashCode(): Int = listOf(unknownFields, kind, controls, mediaFile).hashCode()

        /**
         * Unknown bytes, including any kind number kept there, are not shown.
         */
        override fun toString(): String = "AdMedia{kind=$kind, controls=$controls, mediaFile=$mediaFile}"

        /**
         * No entry has the number 0, so a 0 on the wire is handled like any other number without
         * an entry.
         */
        enum class Kind(override val value: Int) : WireEnum {
            CLOSE(1),
            REPLAY(2),
            SKIP(3);

            companion object {
                @JvmField
                val ADAPTER: ProtoAdapter<Kind> = object : EnumAdapter<Kind>(Kind::class, Syntax.PROTO_2, null) {
                    // Returns null for an unmatched number, such as 4, which makes EnumAdapter
                    // throw; AdMedia's decode catches that.
                    override fun fromValue(value: Int): Kind? = entries.firstOrNull { it.value == value }
                }
            }
        }

        companion object {
            /**
             * Codec for AdMedia. It is used by AdConfig's adapter for tag 1 and relies on the
             * Kind, Controls and MediaFile adapters for the nested fields.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<AdMedia> = object : ProtoAdapter<AdMedia>(
                FieldEncoding.LENGTH_DELIMITED, AdMedia::class, "type.googleapis.com/ssp.service.v1.UiOptions.Media",
                Syntax.PROTO_2, null, "ssp/service/v1/service.proto",
            ) {
                // Worked size with only kind = SKIP set: one key byte plus one varint byte for 3,
                // so 2 bytes. A nested Controls adds its key, its length byte and its own size.
                override fun encodedSize(value: AdMedia): Int = value.unknownFields.size +
                    Kind.ADAPTER.encodedSizeWithTag(1, value.kind) + Controls.ADAPTER.encodedSizeWithTag(2, value.controls) +
                    MediaFile.ADAPTER.encodedSizeWithTag(3, value.mediaFile)

                // Writes the fields in tag order, then the unknown bytes.
                override fun encode(writer: ProtoWriter, value: AdMedia) {
                    Kind.ADAPTER.encodeWithTag(writer, 1, value.kind)
                    Controls.ADAPTER.encodeWithTag(writer, 2, value.controls)
                    MediaFile.ADAPTER.encodeWithTag(writer, 3, value.mediaFile)
                    writer.writeBytes(value.unknownFields)
                }

                // Each part stays null when its tag is absent; a tag that repeats replaces the
                // earlier value.
                override fun decode(reader: ProtoReader): AdMedia {
                    var kind: Kind? = null
                    var controls: Controls? = null
                    var mediaFile: MediaFile? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // A kind number without a Kind entry leaves kind null and keeps the
                            // raw number as a varint unknown field under tag 1, so encode writes
                            // it back.
                            1 -> try {
                                kind = Kind.ADAPTER.decode(reader)
                            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                            }
                            2 -> controls = Controls.ADAPTER.decode(reader)
                            3 -> mediaFile = MediaFile.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Positional arguments, so their order must follow the constructor: kind,
                    // controls, mediaFile, then unknownFields.
                    return AdMedia(kind, controls, mediaFile, unknownFields)
                }

                // Copies the three fields unchanged without running the nested adapters' redact.
                // The unknown bytes are left out because the constructor default takes their
                // place.
                override fun redact(value: AdMedia): AdMedia = AdMedia(value.kind, value.controls, value.mediaFile)
            }

            /**
             * Parcelable support from ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<AdMedia> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    /** A control of the ad screen: which icon it shows ([type]) and after how many [seconds]. */
    class Controls(
        @field:WireField(tag = 1, adapter = "io.privonor.wave.AdConfig${'$'}Controls${'$'}ControlType#ADAPTER", schemaIndex = 0)
        val type: ControlType? = null,
        @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 1)
        val seconds: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Controls, Nothing>(ADAPTER, unknownFields) {
        /**
         * Hidden in Kotlin; a call that still reaches it throws AssertionError.
         */
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * Equal when type, seconds and the unknown bytes all match.
         */
        override fun equals(other: Any?): Boolean = other === this || other is Controls &&
            unknownFields == other.unknownFields && type == other.type && seconds == other.seconds

        /**
         * List-based hash, recomputed on each call, with a null type or seconds counting as 0.
         */
        override fun hashCode(): Int = listOf(unknownFields, type, seconds).hashCode()

        /**
         * Unknown bytes, including any type number kept there, are not shown.
         */
        override fun toString(): String = "Controls{type=$type, seconds=$seconds}"

        /**
         * Numbers run from 1 to 3; 0 and anything above 3 have no entry.
         */
        enum class ControlType(override val value: Int) : WireEnum {
            SKIP(1),
            CLOSE(2),
            FASTFORWARD(3);

            companion object {
                @JvmField
                val ADAPTER: ProtoAdapter<ControlType> = object : EnumAdapter<ControlType>(ControlType::class, Syntax.PROTO_2, null) {
                    // Returns null for an unmatched number, which makes EnumAdapter throw
                    // EnumConstantNotFoundException for Controls' decode to catch.
                    override fun fromValue(value: Int): ControlType? = entries.firstOrNull { it.value == value }
                }
            }
        }

        companion object {
            /**
             * Codec for Controls. It serves both AdMedia's tag 2 and Rules' tag 2, so a change
             * here affects both places.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Controls> = object : ProtoAdapter<Controls>(
                FieldEncoding.LENGTH_DELIMITED, Controls::class, "type.googleapis.com/ssp.service.v1.UiOptions.Controls",
                Syntax.PROTO_2, null, "ssp/service/v1/service.proto",
            ) {
                // Worked size for type = CLOSE and seconds = 5: 1 + 1 bytes for tag 1 and 1 + 1
                // for tag 2, giving 4. A negative seconds value would take ten varint bytes.
                override fun encodedSize(value: Controls): Int = value.unknownFields.size +
                    ControlType.ADAPTER.encodedSizeWithTag(1, value.type) + ProtoAdapter.INT32.encodedSizeWithTag(2, value.seconds)

                // Writes type, then seconds, then the unknown bytes.
                override fun encode(writer: ProtoWriter, value: Controls) {
                    ControlType.ADAPTER.encodeWithTag(writer, 1, value.type)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.seconds)
                    writer.writeBytes(value.unknownFields)
                }

                // Both fields stay null when their tags are absent.
                override fun decode(reader: ProtoReader): Controls {
                    var type: ControlType? = null
                    var seconds: Int? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            // An unmatched type number, such as 7, leaves type null and is kept as
                            // a varint unknown field under tag 1.
                            1 -> try {
                                type = ControlType.ADAPTER.decode(reader)
                            } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                                reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                            }
                            2 -> seconds = ProtoAdapter.INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Positional arguments in constructor order: type, seconds, unknownFields.
                    return Controls(type, seconds, unknownFields)
                }

                // Copies type and seconds and drops the unknown bytes through the constructor
                // default.
                override fun redact(value: Controls): Controls = Controls(value.type, value.seconds)
            }

            /**
             * Parcelable support from ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Controls> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    /** A media file of the ad screen: its [url] and its [duration] in seconds. */
    class MediaFile(
        @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
        val url: String? = null,
        @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 1)
        val duration: Int? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<MediaFile, Nothing>(ADAPTER, unknownFields) {
        /**
         * Hidden in Kotlin; a call that still reaches it throws AssertionError.
         */
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * Equal when url, duration and the unknown bytes all match.
         */
        override fun equals(other: Any?): Boolean = other === this || other is MediaFile &&
            unknownFields == other.unknownFields && url == other.url && duration == other.duration

        /**
         * List-based hash, recomputed each call, with a null url or duration counting as 0.
         */
        override fun hashCode(): Int = listOf(unknownFields, url, duration).hashCode()

        /**
         * Prints the full url and leaves out the unknown bytes.
         */
        override fun toString(): String = "MediaFile{url=$url, duration=$duration}"

        companion object {
            /**
             * Codec for MediaFile, used by AdMedia's adapter for tag 3.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<MediaFile> = object : ProtoAdapter<MediaFile>(
                FieldEncoding.LENGTH_DELIMITED, MediaFile::class, "type.googleapis.com/ssp.service.v1.UiOptions.MediaFile",
                Syntax.PROTO_2, null, "ssp/service/v1/service.proto",
            ) {
                // A 20-character ASCII url costs 1 key byte, 1 length byte and 20 content bytes,
                // so 22. A duration of 30 costs 2 more, giving 24 in total.
                override fun encodedSize(value: MediaFile): Int = value.unknownFields.size +
                    ProtoAdapter.STRING.encodedSizeWithTag(1, value.url) + ProtoAdapter.INT32.encodedSizeWithTag(2, value.duration)

                // Writes url, then duration, then the unknown bytes.
                override fun encode(writer: ProtoWriter, value: MediaFile) {
                    ProtoAdapter.STRING.encodeWithTag(writer, 1, value.url)
                    ProtoAdapter.INT32.encodeWithTag(writer, 2, value.duration)
                    writer.writeBytes(value.unknownFields)
                }

                // Neither field is required; an empty body decodes to a MediaFile whose fields are
                // both null.
                override fun decode(reader: ProtoReader): MediaFile {
                    var url: String? = null
                    var duration: Int? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> url = ProtoAdapter.STRING.decode(reader)
                            2 -> duration = ProtoAdapter.INT32.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Positional arguments in constructor order: url, duration, unknownFields.
                    return MediaFile(url, duration, unknownFields)
                }

                // Keeps url and duration and drops the unknown bytes through the constructor
                // default.
                override fun redact(value: MediaFile): MediaFile = MediaFile(value.url, value.duration)
            }

            /**
             * Parcelable support from ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<MediaFile> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    /** The end card: whether it is left out ([enabled]) and its close control. */
    class Rules(
        @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#BOOL", schemaIndex = 0)
        val enabled: Boolean? = null,
        @field:WireField(tag = 2, adapter = "io.privonor.wave.AdConfig${'$'}Controls#ADAPTER", schemaIndex = 1)
        val closeControls: Controls? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Rules, Nothing>(ADAPTER, unknownFields) {
        /**
         * Hidden in Kotlin; a call that still reaches it throws AssertionError.
         */
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * Equal when enabled, closeControls and the unknown bytes all match; a null enabled
         * differs from false.
         */
        override fun equals(other: Any?): Boolean = other === this || other is Rules &&
            unknownFields == other.unknownFields && enabled == other.enabled && closeControls == other.closeControls

        /**
         * List-based hash, recomputed each call, with null counting as 0.
         */
        override fun hashCode(): Int = listOf(unknownFields, enabled, closeControls).hashCode()

        /**
         * Unknown bytes are not shown.
         */
        override fun toString(): String = "Rules{enabled=$enabled, closeControls=$closeControls}"

        companion object {
            /**
             * Codec for Rules, used by AdConfig's adapter for tag 2. It reuses Controls.ADAPTER
             * for the close control.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Rules> = object : ProtoAdapter<Rules>(
                FieldEncoding.LENGTH_DELIMITED, Rules::class, "type.googleapis.com/ssp.service.v1.UiOptions.Rules",
                Syntax.PROTO_2, null, "ssp/service/v1/service.proto",
            ) {
                // A set enabled costs 2 bytes whether it is true or false, one key byte and one
                // value byte; only null costs nothing.
                override fun encodedSize(value: Rules): Int = value.unknownFields.size +
                    ProtoAdapter.BOOL.encodedSizeWithTag(1, value.enabled) + Controls.ADAPTER.encodedSizeWithTag(2, value.closeControls)

                // Writes enabled, then closeControls, then the unknown bytes.
                override fun encode(writer: ProtoWriter, value: Rules) {
                    ProtoAdapter.BOOL.encodeWithTag(writer, 1, value.enabled)
                    Controls.ADAPTER.encodeWithTag(writer, 2, value.closeControls)
                    writer.writeBytes(value.unknownFields)
                }

                // enabled stays null when tag 1 is absent, so readers of Rules see three states:
                // true, false and unset.
                override fun decode(reader: ProtoReader): Rules {
                    var enabled: Boolean? = null
                    var closeControls: Controls? = null
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> enabled = ProtoAdapter.BOOL.decode(reader)
                            2 -> closeControls = Controls.ADAPTER.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // Positional arguments in constructor order: enabled, closeControls,
                    // unknownFields.
                    return Rules(enabled, closeControls, unknownFields)
                }

                // Copies both fields without redacting closeControls and drops the unknown bytes
                // through the constructor default.
                override fun redact(value: Rules): Rules = Rules(value.enabled, value.closeControls)
            }

            /**
             * Parcelable support from ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Rules> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    companion object {
        /**
         * Codec for the AdConfig root. It delegates tag 1 to AdMedia.ADAPTER and tag 2 to
         * Rules.ADAPTER, each of which writes its own length prefix.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<AdConfig> = object : ProtoAdapter<AdConfig>(
            FieldEncoding.LENGTH_DELIMITED,
            AdConfig::class,
            "type.googleapis.com/ssp.service.v1.UiOptions",
            Syntax.PROTO_2,
            null,
            "ssp/service/v1/service.proto",
        ) {
            // The total is the unknown bytes plus each nested part's key, length prefix and body;
            // an AdConfig with neither part set has size 0.
            override fun encodedSize(value: AdConfig): Int = value.unknownFields.size +
                AdMedia.ADAPTER.encodedSizeWithTag(1, value.media) + Rules.ADAPTER.encodedSizeWithTag(2, value.rules)

            // Writes media before rules and then the unknown bytes.
            override fun encode(writer: ProtoWriter, value: AdConfig) {
                AdMedia.ADAPTER.encodeWithTag(writer, 1, value.media)
                Rules.ADAPTER.encodeWithTag(writer, 2, value.rules)
                writer.writeBytes(value.unknownFields)
            }

            // Both parts stay null when their tags are absent; a repeated tag replaces the earlier
            // part.
            override fun decode(reader: ProtoReader): AdConfig {
                var media: AdMedia? = null
                var rules: Rules? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> media = AdMedia.ADAPTER.decode(reader)
                        2 -> rules = Rules.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Positional arguments in constructor order: media, rules, unknownFields.
                return AdConfig(media, rules, unknownFields)
            }

            // Keeps media and rules as they are, without running their redact, and drops only the
            // root's unknown bytes.
            override fun redact(value: AdConfig): AdConfig = AdConfig(value.media, value.rules)
        }

        /**
         * Parcelable support from ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdConfig> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * A price with an optional floating-point amount and an optional currency string. Nothing here
 * ties the amount to the currency or checks either value.
 */
class BidPrice(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#DOUBLE", schemaIndex = 0)
    val amount: Double? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val currency: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<BidPrice, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden in Kotlin; a call that still reaches it throws AssertionError.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equal when amount, currency and the unknown bytes all match.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is BidPrice &&
        unknownFields == other.unknownFields &&
        amount == other.amount &&
        currency == other.currency

    /**
     * Cached like the other chains that keep one: 0 in the inherited field means the hash has not
     * been computed yet.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (amount?.hashCode() ?: 0)
            result = result * 37 + (currency?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Unknown bytes are not shown.
     */
    override fun toString(): String = "BidPrice{amount=$amount, currency=$currency}"

    companion object {
        /**
         * Codec for BidPrice; DOUBLE uses a fixed 64-bit encoding instead of a varint.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<BidPrice> = object : ProtoAdapter<BidPrice>(
            FieldEncoding.LENGTH_DELIMITED,
            BidPrice::class,
            "type.googleapis.com/ssp.service.v1.Price",
            Syntax.PROTO_2,
            null,
            "ssp/service/v1/service.proto",
        ) {
            // A set amount always costs 9 bytes, one key byte and eight fixed bytes. A
            // three-letter ASCII currency adds 1 + 1 + 3 = 5 more, giving 14.
            override fun encodedSize(value: BidPrice): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.DOUBLE.encodedSizeWithTag(1, value.amount)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.currency)
                return size
            }

            // Writes amount, then currency, then the unknown bytes.
            override fun encode(writer: ProtoWriter, value: BidPrice) {
                ProtoAdapter.DOUBLE.encodeWithTag(writer, 1, value.amount)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currency)
                writer.writeBytes(value.unknownFields)
            }

            // Both fields stay null when their tags are absent.
            override fun decode(reader: ProtoReader): BidPrice {
                var amount: Double? = null
                var currency: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> amount = ProtoAdapter.DOUBLE.decode(reader)
                        2 -> currency = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Both values are taken as decoded, with no range or format check.
                return BidPrice(
                    amount = amount,
                    currency = currency,
                    unknownFields = unknownFields,
                )
            }

            // Copies both fields and drops the unknown bytes.
            override fun redact(value: BidPrice): BidPrice = BidPrice(
                amount = value.amount,
                currency = value.currency,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcelable support from ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<BidPrice> = AndroidMessage.newCreator(ADAPTER)
    }
}

/** The kind of creative a bid's markup holds: an MRAID page or a VAST video. */
enum class CreativeFormat(override val value: Int) : WireEnum {
    /**
     * Number 1; neither 0 nor any number above 2 has an entry.
     */
    MRAID_2(1),
    VAST(2);

    companion object {
        @JvmField
        val ADAPTER: ProtoAdapter<CreativeFormat> = object : EnumAdapter<CreativeFormat>(CreativeFormat::class, Syntax.PROTO_2, null) {
            // A null result makes EnumAdapter throw, which BidResponse's decode catches for tag
            // 15.
            override fun fromValue(value: Int): CreativeFormat? = CreativeFormat.fromValue(value)
        }

        /**
         * Scans the two entries for a matching number and returns null otherwise; for example, 2
         * gives VAST and 3 gives null.
         */
        @JvmStatic
        fun fromValue(value: Int): CreativeFormat? = entries.firstOrNull { it.value == value }
    }
}

/**
 * The billing data of a bid, sealed by the SSP for the billing tracker: the SDK hands it on as it
 * came, so its fields stay unknown fields here.
 */
class AdLoadParams(
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<AdLoadParams, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden in Kotlin; a call that still reaches it throws AssertionError.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Equality is a comparison of the raw bytes, since no known fields exist.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is AdLoadParams && unknownFields == other.unknownFields

    /**
     * Hashes only the bytes and is recomputed on each call.
     */
    override fun hashCode(): Int = unknownFields.hashCode()

    /**
     * Shows only the byte count, so logging a message that contains it never prints the bytes
     * themselves.
     */
    override fun toString(): String = "AuctionBillingEncrypted{${unknownFields.size} bytes}"

    companion object {
        /**
         * Codec that handles every tag as unknown, so the bytes pass through decode and encode in
         * the form forEachTag reads them.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<AdLoadParams> = object : ProtoAdapter<AdLoadParams>(
            FieldEncoding.LENGTH_DELIMITED,
            AdLoadParams::class,
            "type.googleapis.com/shared.billing.v1.AuctionBillingEncrypted",
            Syntax.PROTO_2,
            null,
            "shared/billing/v1/billing.proto",
        ) {
            // The size is just the kept bytes; a parent adds its own key and length prefix around
            // them.
            override fun encodedSize(value: AdLoadParams): Int = value.unknownFields.size

            // Writes the kept bytes back as they were read, with nothing added around them.
            override fun encode(writer: ProtoWriter, value: AdLoadParams) = writer.writeBytes(value.unknownFields)

            // Each tag, whatever its number, goes through readUnknownField, and forEachTag returns
            // all of them as the one ByteString this message holds.
            override fun decode(reader: ProtoReader): AdLoadParams =
                AdLoadParams(reader.forEachTag { tag -> reader.readUnknownField(tag) })

            // Kept whole: the tracker needs the sealed bytes.
            override fun redact(value: AdLoadParams): AdLoadParams = value
        }

        /**
         * Parcelable support from ADAPTER, so the kept bytes travel through a parcel unchanged.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<AdLoadParams> = AndroidMessage.newCreator(ADAPTER)
    }
}
