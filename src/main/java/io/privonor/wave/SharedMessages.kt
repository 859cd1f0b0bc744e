/*
 * Protobuf messages in proto2 form on Wire's AndroidMessage, which other requests, responses and
 * tracking nest. Each class holds its fields as constructor values, together with the bytes of any
 * fields it did not know. Its companion ADAPTER sizes, writes, reads and redacts it, and CREATOR
 * lets a Parcel carry it through that same adapter. Messages nest through each other's adapters:
 * UA holds a Timestamp, App an InstallerInfo, Placement a Reward and an AdFormat, and Experiments
 * a list of Experiment. Decoding fails on a missing field only for SDK.hash and Placement's id and
 * format.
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

// Messages of the shared proto packages that requests, responses and tracking carry.

/**
 * A moment: milliseconds since the epoch and the local offset from UTC in milliseconds.
 */
class Timestamp(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 0)
    val millis: Long? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 1)
    val offset: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Timestamp, Nothing>(ADAPTER, unknownFields) {
    /**
     * Hidden from Kotlin, and it throws if called. Instances, and changed copies, are made with
     * the constructor's named arguments.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Unknown fields count here. Two timestamps with the same millis and offset but different
     * unread bytes are not equal.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Timestamp &&
        unknownFields == other.unknownFields &&
        millis == other.millis &&
        offset == other.offset

    /**
     * The result is cached in the hashCode field that Wire's Message provides. There, 0 means "not
     * computed yet", so a hash that really is 0 is worked out again on every call, with the same
     * result.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            // Each field folds in as result * 37 plus its own hash, and an absent field adds 0.
            // With millis and offset both null, the result is unknownFields.hashCode() * 37 * 37.
            result = result * 37 + (millis?.hashCode() ?: 0)
            result = result * 37 + (offset?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * Unknown fields are left out of the text.
     */
    override fun toString(): String = "Timestamp{millis=$millis, offset=$offset}"

    companion object {
        /**
         * A static field, so Java callers can reach it, and so can WireField annotations that name
         * it as "io.privonor.wave.Timestamp#ADAPTER". Renaming the class or the field breaks those
         * string references.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Timestamp> = object : ProtoAdapter<Timestamp>(
            FieldEncoding.LENGTH_DELIMITED,
            Timestamp::class,
            "type.googleapis.com/shared.timestamp.v1.Timestamp",
            Syntax.PROTO_2,
            null,
            "shared/timestamp/v1/timestamp.proto",
        ) {
            // encodedSizeWithTag counts 0 for null, so an absent field costs nothing. The sum must
            // equal what encode writes, because an outer message such as UA writes this number as
            // the length in front of these bytes.
            override fun encodedSize(value: Timestamp): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.INT64.encodedSizeWithTag(1, value.millis)
                size += ProtoAdapter.INT32.encodedSizeWithTag(2, value.offset)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Timestamp) {
                // encodeWithTag writes nothing for null. Fields go out in tag order, and the kept
                // unknown bytes go last, so a message that is read and written again keeps fields
                // this class does not know.
                ProtoAdapter.INT64.encodeWithTag(writer, 1, value.millis)
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.offset)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Timestamp {
                var millis: Long? = null
                var offset: Int? = null
                // forEachTag reads up to the end of this message. It returns the bytes that
                // readUnknownField stored for tags not listed here. If a tag comes twice, the
                // later value wins.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> millis = ProtoAdapter.INT64.decode(reader)
                        // int32 travels as a varint, so a negative offset takes ten bytes on the
                        // wire. encodedSize counts it the same way.
                        2 -> offset = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // No field is required here. Input with neither tag decodes to a Timestamp with
                // both fields null instead of failing.
                return Timestamp(
                    millis = millis,
                    offset = offset,
                    unknownFields = unknownFields,
                )
            }

            // Neither field is marked redacted, so both values stay; only the unknown bytes are
            // dropped.
            override fun redact(value: Timestamp): Timestamp = Timestamp(
                millis = value.millis,
                offset = value.offset,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Built from ADAPTER, so a Timestamp in a Parcel travels as its encoded bytes, unknown
         * fields included.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Timestamp> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * The SDK that sends a request: its app key (hash), version and version code.
 */
class SDK(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, schemaIndex = 0)
    val hash: String,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val version: String? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 2)
    val versionCode: Long? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#BYTES", schemaIndex = 3)
    val ext: ByteString? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<SDK, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * ext is compared by its byte content, as ByteString equality works, not by identity.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is SDK &&
        unknownFields == other.unknownFields &&
        hash == other.hash &&
        version == other.version &&
        versionCode == other.versionCode &&
        ext == other.ext

    /**
     * hash cannot be null, so it folds in without the 0 fallback the optional fields use.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + hash.hashCode()
            result = result * 37 + (version?.hashCode() ?: 0)
            result = result * 37 + (versionCode?.hashCode() ?: 0)
            result = result * 37 + (ext?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "SDK{hash=$hash, version=$version, versionCode=$versionCode, ext=$ext}"

    companion object {
        /**
         * The type URL and proto path name SDK's schema. Session below shares the same proto file.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<SDK> = object : ProtoAdapter<SDK>(
            FieldEncoding.LENGTH_DELIMITED,
            SDK::class,
            "type.googleapis.com/shared.sdk.v1.SDK",
            Syntax.PROTO_2,
            null,
            "shared/sdk/v1/sdk.proto",
        ) {
            override fun encodedSize(value: SDK): Int {
                var size = value.unknownFields.size
                // hash is never null, so its size is always counted. A 10-character ASCII hash
                // takes 1 tag byte, 1 length byte and 10 bytes, 12 in all.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.hash)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.version)
                size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.versionCode)
                size += ProtoAdapter.BYTES.encodedSizeWithTag(4, value.ext)
                return size
            }

            override fun encode(writer: ProtoWriter, value: SDK) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.hash)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.versionCode)
                // An ext that is empty but not null is still written, as its tag and a zero
                // length, so a reader can tell it apart from an absent ext.
                ProtoAdapter.BYTES.encodeWithTag(writer, 4, value.ext)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): SDK {
                var hash: String? = null
                var version: String? = null
                var versionCode: Long? = null
                var ext: ByteString? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // If tag 1 comes twice, the second string replaces the first.
                        1 -> hash = ProtoAdapter.STRING.decode(reader)
                        2 -> version = ProtoAdapter.STRING.decode(reader)
                        3 -> versionCode = ProtoAdapter.INT64.decode(reader)
                        4 -> ext = ProtoAdapter.BYTES.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // If tag 1 never came, decode throws the exception that missingRequiredFields
                // builds, naming "hash". Input holding only version and versionCode therefore
                // fails rather than giving an SDK.
                return SDK(
                    hash = hash ?: throw missingRequiredFields(hash, "hash"),
                    version = version,
                    versionCode = versionCode,
                    ext = ext,
                    unknownFields = unknownFields,
                )
            }

            // All four fields, ext's raw bytes included, are kept; only the unknown bytes go.
            override fun redact(value: SDK): SDK = SDK(
                hash = value.hash,
                version = value.version,
                versionCode = value.versionCode,
                ext = value.ext,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Parcels through ADAPTER. Unparceling therefore fails the same way decode does when hash
         * is missing.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SDK> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * The SDK session that a request belongs to.
 */
class Session(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val id: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Session, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * Two sessions with null ids and the same unknown bytes are equal.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Session &&
        unknownFields == other.unknownFields &&
        id == other.id

    /**
     * A null id adds 0. If the sum happens to be 0, the cache stays empty and the hash is worked
     * out again on the next call.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (id?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "Session{id=$id}"

    companion object {
        /**
         * Its type URL sits in the same package as SDK's, and it has the same proto file,
         * "shared/sdk/v1/sdk.proto".
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Session> = object : ProtoAdapter<Session>(
            FieldEncoding.LENGTH_DELIMITED,
            Session::class,
            "type.googleapis.com/shared.sdk.v1.Session",
            Syntax.PROTO_2,
            null,
            "shared/sdk/v1/sdk.proto",
        ) {
            override fun encodedSize(value: Session): Int {
                var size = value.unknownFields.size
                // An empty id string still costs a tag byte and a zero length byte, 2 bytes; a
                // null id costs 0.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Session) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                writer.writeBytes(value.unknownFields)
            }

            // id stays null when tag 1 is absent, and nothing fails.
            override fun decode(reader: ProtoReader): Session {
                var id: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> id = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // The unknown bytes are kept, so writing this Session out again gives back the
                // fields it skipped.
                return Session(
                    id = id,
                    unknownFields = unknownFields,
                )
            }

            // The id is kept, whatever it holds.
            override fun redact(value: Session): Session = Session(
                id = value.id,
                unknownFields = ByteString.EMPTY,
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Session> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * User-acquisition parameters: where the user came from and when the app was installed.
 */
class UA(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val channel: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val network: String? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 2)
    val subId: String? = null,
    @field:WireField(tag = 4, adapter = "io.privonor.wave.Timestamp#ADAPTER", schemaIndex = 3)
    val installedAt: Timestamp? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<UA, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * installedAt is compared with Timestamp.equals, so the nested message's unknown bytes also
     * decide equality.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is UA &&
        unknownFields == other.unknownFields &&
        channel == other.channel &&
        network == other.network &&
        subId == other.subId &&
        installedAt == other.installedAt

    /**
     * installedAt adds Timestamp's own cached hash, so a nested Timestamp is hashed once and then
     * reused.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (channel?.hashCode() ?: 0)
            result = result * 37 + (network?.hashCode() ?: 0)
            result = result * 37 + (subId?.hashCode() ?: 0)
            result = result * 37 + (installedAt?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "UA{channel=$channel, network=$network, subId=$subId, installedAt=$installedAt}"

    companion object {
        /**
         * installedAt is written and read through Timestamp.ADAPTER, the adapter its WireField
         * annotation names.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<UA> = object : ProtoAdapter<UA>(
            FieldEncoding.LENGTH_DELIMITED,
            UA::class,
            "type.googleapis.com/shared.ua.v1.UA",
            Syntax.PROTO_2,
            null,
            "shared/ua/v1/ua.proto",
        ) {
            override fun encodedSize(value: UA): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.channel)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.network)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.subId)
                // For a nested message, the count is tag, length prefix and Timestamp.encodedSize
                // together. A Timestamp of 3 bytes adds 1 + 1 + 3 = 5.
                size += Timestamp.ADAPTER.encodedSizeWithTag(4, value.installedAt)
                return size
            }

            override fun encode(writer: ProtoWriter, value: UA) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.channel)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.network)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.subId)
                // Writes the nested length from Timestamp.ADAPTER.encodedSize and then the
                // message, so the two Timestamp methods must agree.
                Timestamp.ADAPTER.encodeWithTag(writer, 4, value.installedAt)
                writer.writeBytes(value.unknownFields)
            }

            // Each field starts null and is set only when its tag is read.
            override fun decode(reader: ProtoReader): UA {
                var channel: String? = null
                var network: String? = null
                var subId: String? = null
                var installedAt: Timestamp? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> channel = ProtoAdapter.STRING.decode(reader)
                        2 -> network = ProtoAdapter.STRING.decode(reader)
                        3 -> subId = ProtoAdapter.STRING.decode(reader)
                        // The nested message is read whole. A second tag 4 replaces the first
                        // rather than merging field by field.
                        4 -> installedAt = Timestamp.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                return UA(
                    channel = channel,
                    network = network,
                    subId = subId,
                    installedAt = installedAt,
                    unknownFields = unknownFields,
                )
            }

            // The nested Timestamp is redacted too, which drops its unknown bytes as well. A null
            // installedAt stays null.
            override fun redact(value: UA): UA = UA(
                channel = value.channel,
                network = value.network,
                subId = value.subId,
                installedAt = value.installedAt?.let(Timestamp.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A parceled UA carries its nested Timestamp inside the same encoded bytes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<UA> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * The engine wrapper around the SDK ("native" when none), with its version.
 */
class Wrapper(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val name: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val version: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Wrapper, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * name and version are compared as strings, and unknown bytes must match too.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Wrapper &&
        unknownFields == other.unknownFields &&
        name == other.name &&
        version == other.version

    /**
     * Two null fields add 0 each, so an empty Wrapper's hash comes from its unknown bytes alone.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (name?.hashCode() ?: 0)
            result = result * 37 + (version?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "Wrapper{name=$name, version=$version}"

    companion object {
        /**
         * The type URL and proto path name Wrapper's schema, apart from the others here.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Wrapper> = object : ProtoAdapter<Wrapper>(
            FieldEncoding.LENGTH_DELIMITED,
            Wrapper::class,
            "type.googleapis.com/shared.wrapper.v1.Wrapper",
            Syntax.PROTO_2,
            null,
            "shared/wrapper/v1/wrapper.proto",
        ) {
            override fun encodedSize(value: Wrapper): Int {
                var size = value.unknownFields.size
                // Both strings are optional. A Wrapper with neither field and no unknown bytes
                // sizes to 0 + 0 + 0 = 0 and encodes to no bytes.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.version)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Wrapper) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
                // version is written whether or not name is set; each is skipped only when it is
                // null.
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.version)
                writer.writeBytes(value.unknownFields)
            }

            // Fields may arrive in any order; each is set when its tag is seen.
            override fun decode(reader: ProtoReader): Wrapper {
                var name: String? = null
                var version: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> name = ProtoAdapter.STRING.decode(reader)
                        2 -> version = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Both fields may come back null, and nothing here fails.
                return Wrapper(
                    name = name,
                    version = version,
                    unknownFields = unknownFields,
                )
            }

            // Both strings stay as they are; only the unknown bytes go.
            override fun redact(value: Wrapper): Wrapper = Wrapper(
                name = value.name,
                version = value.version,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A parceled Wrapper comes back through ADAPTER's decode.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Wrapper> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * The app that shows the ads.
 */
class App(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val sdkName: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val packageName: String? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT64", schemaIndex = 2)
    val versionCode: Long? = null,
    @field:WireField(tag = 4, adapter = "io.privonor.wave.InstallerInfo#ADAPTER", schemaIndex = 3)
    val installerInfo: InstallerInfo? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<App, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * installerInfo is compared with InstallerInfo.equals, so its unknown bytes count too.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is App &&
        unknownFields == other.unknownFields &&
        sdkName == other.sdkName &&
        packageName == other.packageName &&
        versionCode == other.versionCode &&
        installerInfo == other.installerInfo

    /**
     * installerInfo adds InstallerInfo's cached hash, and a null one adds 0.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (sdkName?.hashCode() ?: 0)
            result = result * 37 + (packageName?.hashCode() ?: 0)
            result = result * 37 + (versionCode?.hashCode() ?: 0)
            result = result * 37 + (installerInfo?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "App{sdkName=$sdkName, packageName=$packageName, versionCode=$versionCode, installerInfo=$installerInfo}"

    companion object {
        /**
         * installerInfo is sized, written and read through InstallerInfo.ADAPTER, the adapter its
         * WireField annotation names.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<App> = object : ProtoAdapter<App>(
            FieldEncoding.LENGTH_DELIMITED,
            App::class,
            "type.googleapis.com/shared.app.v1.App",
            Syntax.PROTO_2,
            null,
            "shared/app/v1/app.proto",
        ) {
            override fun encodedSize(value: App): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.sdkName)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.packageName)
                size += ProtoAdapter.INT64.encodedSizeWithTag(3, value.versionCode)
                // The nested InstallerInfo counts its tag, its length prefix and its own
                // encodedSize.
                size += InstallerInfo.ADAPTER.encodedSizeWithTag(4, value.installerInfo)
                return size
            }

            override fun encode(writer: ProtoWriter, value: App) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.sdkName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.packageName)
                ProtoAdapter.INT64.encodeWithTag(writer, 3, value.versionCode)
                // InstallerInfo.ADAPTER writes the nested length first, so its encodedSize and
                // encode must agree.
                InstallerInfo.ADAPTER.encodeWithTag(writer, 4, value.installerInfo)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): App {
                var sdkName: String? = null
                var packageName: String? = null
                var versionCode: Long? = null
                var installerInfo: InstallerInfo? = null
                // Tags other than 1 to 4 are kept as unknown bytes instead of being dropped.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> sdkName = ProtoAdapter.STRING.decode(reader)
                        2 -> packageName = ProtoAdapter.STRING.decode(reader)
                        3 -> versionCode = ProtoAdapter.INT64.decode(reader)
                        // A second tag 4 replaces the first InstallerInfo instead of merging into
                        // it.
                        4 -> installerInfo = InstallerInfo.ADAPTER.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // No field is required, so an empty message decodes to an App with all fields
                // null.
                return App(
                    sdkName = sdkName,
                    packageName = packageName,
                    versionCode = versionCode,
                    installerInfo = installerInfo,
                    unknownFields = unknownFields,
                )
            }

            // The nested InstallerInfo is redacted too, so its unknown bytes go as well.
            override fun redact(value: App): App = App(
                sdkName = value.sdkName,
                packageName = value.packageName,
                versionCode = value.versionCode,
                installerInfo = value.installerInfo?.let(InstallerInfo.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A parceled App carries its nested InstallerInfo inside the same encoded bytes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<App> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * Who installed the app, as the package manager tells it.
 */
class InstallerInfo(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val installingPackageName: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val initiatingPackageName: String? = null,
    @field:WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 2)
    val originatingPackageName: String? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32", schemaIndex = 3)
    val packageSource: Int? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<InstallerInfo, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * All four installer fields and the unknown bytes must match.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is InstallerInfo &&
        unknownFields == other.unknownFields &&
        installingPackageName == other.installingPackageName &&
        initiatingPackageName == other.initiatingPackageName &&
        originatingPackageName == other.originatingPackageName &&
        packageSource == other.packageSource

    /**
     * Each null field adds 0. packageSource adds its Int value as its hash.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (installingPackageName?.hashCode() ?: 0)
            result = result * 37 + (initiatingPackageName?.hashCode() ?: 0)
            result = result * 37 + (originatingPackageName?.hashCode() ?: 0)
            result = result * 37 + (packageSource?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "InstallerInfo{installingPackageName=$installingPackageName, initiatingPackageName=$initiatingPackageName, originatingPackageName=$originatingPackageName, packageSource=$packageSource}"

    companion object {
        /**
         * The type URL names InstallerInfo in the same proto file as App,
         * "shared/app/v1/app.proto".
         */
        @JvmField
        val ADAPTER: ProtoAdapter<InstallerInfo> = object : ProtoAdapter<InstallerInfo>(
            FieldEncoding.LENGTH_DELIMITED,
            InstallerInfo::class,
            "type.googleapis.com/shared.app.v1.InstallerInfo",
            Syntax.PROTO_2,
            null,
            "shared/app/v1/app.proto",
        ) {
            override fun encodedSize(value: InstallerInfo): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.installingPackageName)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.initiatingPackageName)
                size += ProtoAdapter.STRING.encodedSizeWithTag(3, value.originatingPackageName)
                // An int32 varint: a packageSource of 1 takes 1 tag byte and 1 value byte, 2 in
                // all.
                size += ProtoAdapter.INT32.encodedSizeWithTag(4, value.packageSource)
                return size
            }

            override fun encode(writer: ProtoWriter, value: InstallerInfo) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.installingPackageName)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.initiatingPackageName)
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.originatingPackageName)
                // A null packageSource writes nothing, so a reader cannot tell it from a field
                // that was never set.
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.packageSource)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): InstallerInfo {
                var installingPackageName: String? = null
                var initiatingPackageName: String? = null
                var originatingPackageName: String? = null
                var packageSource: Int? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> installingPackageName = ProtoAdapter.STRING.decode(reader)
                        2 -> initiatingPackageName = ProtoAdapter.STRING.decode(reader)
                        3 -> originatingPackageName = ProtoAdapter.STRING.decode(reader)
                        // Read as a plain int32. No range check is made, so any number decodes.
                        4 -> packageSource = ProtoAdapter.INT32.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Fields whose tags did not come stay null.
                return InstallerInfo(
                    installingPackageName = installingPackageName,
                    initiatingPackageName = initiatingPackageName,
                    originatingPackageName = originatingPackageName,
                    packageSource = packageSource,
                    unknownFields = unknownFields,
                )
            }

            // All three package names and the source number are kept; only the unknown bytes go.
            override fun redact(value: InstallerInfo): InstallerInfo = InstallerInfo(
                installingPackageName = value.installingPackageName,
                initiatingPackageName = value.initiatingPackageName,
                originatingPackageName = value.originatingPackageName,
                packageSource = value.packageSource,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A parceled InstallerInfo comes back through ADAPTER's decode.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InstallerInfo> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * An ad placement: its id, its format and, for rewarded placements, the reward.
 */
class Placement(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, schemaIndex = 0)
    val id: String,
    @field:WireField(tag = 2, adapter = "io.privonor.wave.AdFormat#ADAPTER", label = WireField.Label.REQUIRED, schemaIndex = 1)
    val format: AdFormat,
    @field:WireField(tag = 3, adapter = "io.privonor.wave.Reward#ADAPTER", schemaIndex = 2)
    val reward: Reward? = null,
    @field:WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 3)
    val name: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Placement, Nothing>(ADAPTER, unknownFields) {
    /**
     * With no builder, a Placement always needs an id and a format given to its constructor.
     */
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * format is compared as an enum constant, and reward with Reward.equals.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Placement &&
        unknownFields == other.unknownFields &&
        id == other.id &&
        format == other.format &&
        reward == other.reward &&
        name == other.name

    /**
     * id and format cannot be null, so they fold in directly; reward and name add 0 when absent.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + id.hashCode()
            result = result * 37 + format.hashCode()
            result = result * 37 + (reward?.hashCode() ?: 0)
            result = result * 37 + (name?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    /**
     * The reward is printed through Reward's own toString.
     */
    override fun toString(): String = "Placement{id=$id, format=$format, reward=$reward, name=$name}"

    /**
     * The reward of a placement, as an amount and a currency. Both are optional, and it is read
     * and written as field 3 of Placement.
     */
    class Reward(
        @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#FLOAT", schemaIndex = 0)
        val amount: Float? = null,
        @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
        val currency: String? = null,
        unknownFields: ByteString = ByteString.EMPTY,
    ) : AndroidMessage<Reward, Nothing>(ADAPTER, unknownFields) {
        @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
        override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

        /**
         * amount is compared as a nullable Float, and currency as a string.
         */
        override fun equals(other: Any?): Boolean =
            other === this || other is Reward &&
            unknownFields == other.unknownFields &&
            amount == other.amount &&
            currency == other.currency

        /**
         * Both fields may be null; each adds 0 then.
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

        override fun toString(): String = "Reward{amount=$amount, currency=$currency}"

        companion object {
            /**
             * The type URL names Reward inside Placement, in the same proto file.
             */
            @JvmField
            val ADAPTER: ProtoAdapter<Reward> = object : ProtoAdapter<Reward>(
                FieldEncoding.LENGTH_DELIMITED,
                Reward::class,
                "type.googleapis.com/shared.placement.v1.Placement.Reward",
                Syntax.PROTO_2,
                null,
                "shared/placement/v1/placement.proto",
            ) {
                override fun encodedSize(value: Reward): Int {
                    var size = value.unknownFields.size
                    // FLOAT is fixed32, so an amount that is set always takes 1 tag byte and 4
                    // bytes, 5 in all, whatever its value.
                    size += ProtoAdapter.FLOAT.encodedSizeWithTag(1, value.amount)
                    size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.currency)
                    return size
                }

                override fun encode(writer: ProtoWriter, value: Reward) {
                    // Written as 4 fixed bytes, never as a varint.
                    ProtoAdapter.FLOAT.encodeWithTag(writer, 1, value.amount)
                    ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currency)
                    writer.writeBytes(value.unknownFields)
                }

                override fun decode(reader: ProtoReader): Reward {
                    var amount: Float? = null
                    var currency: String? = null
                    // Tags other than 1 and 2 are kept as unknown bytes.
                    val unknownFields = reader.forEachTag { tag ->
                        when (tag) {
                            1 -> amount = ProtoAdapter.FLOAT.decode(reader)
                            2 -> currency = ProtoAdapter.STRING.decode(reader)
                            else -> reader.readUnknownField(tag)
                        }
                    }
                    // No field is required, so an empty Reward decodes without failing.
                    return Reward(
                        amount = amount,
                        currency = currency,
                        unknownFields = unknownFields,
                    )
                }

                // amount and currency stay; only the unknown bytes go.
                override fun redact(value: Reward): Reward = Reward(
                    amount = value.amount,
                    currency = value.currency,
                    unknownFields = ByteString.EMPTY,
                )
            }

            /**
             * A parceled Reward comes back through its own ADAPTER.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Reward> = AndroidMessage.newCreator(ADAPTER)
        }
    }

    companion object {
        /**
         * Sizes, writes and reads id, format, reward and name; decode fails when id or format is
         * missing.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Placement> = object : ProtoAdapter<Placement>(
            FieldEncoding.LENGTH_DELIMITED,
            Placement::class,
            "type.googleapis.com/shared.placement.v1.Placement",
            Syntax.PROTO_2,
            null,
            "shared/placement/v1/placement.proto",
        ) {
            override fun encodedSize(value: Placement): Int {
                var size = value.unknownFields.size
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.id)
                // format is a varint of its value: BANNER is 1, so the field takes 1 tag byte and
                // 1 value byte, 2 in all.
                size += AdFormat.ADAPTER.encodedSizeWithTag(2, value.format)
                size += Reward.ADAPTER.encodedSizeWithTag(3, value.reward)
                size += ProtoAdapter.STRING.encodedSizeWithTag(4, value.name)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Placement) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.id)
                AdFormat.ADAPTER.encodeWithTag(writer, 2, value.format)
                // A null reward writes nothing; a Reward that is set is written with its tag and
                // length prefix.
                Reward.ADAPTER.encodeWithTag(writer, 3, value.reward)
                ProtoAdapter.STRING.encodeWithTag(writer, 4, value.name)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Placement {
                var id: String? = null
                var format: AdFormat? = null
                var reward: Reward? = null
                var name: String? = null
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> id = ProtoAdapter.STRING.decode(reader)
                        // AdFormat.ADAPTER throws when the number has no AdFormat constant. For a
                        // value of 7, that happens here.
                        2 -> try {
                            format = AdFormat.ADAPTER.decode(reader)
                        } catch (e: ProtoAdapter.EnumConstantNotFoundException) {
                            // The raw number is stored among the unknown fields under tag 2, and
                            // format stays null.
                            reader.addUnknownField(tag, FieldEncoding.VARINT, e.value.toLong())
                        }
                        // A second tag 3 replaces the first Reward.
                        3 -> reward = Reward.ADAPTER.decode(reader)
                        4 -> name = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // A missing or unknown format, such as the 7 above, makes this throw, naming
                // "format". A missing id throws the same way, naming "id".
                return Placement(
                    id = id ?: throw missingRequiredFields(id, "id"),
                    format = format ?: throw missingRequiredFields(format, "format"),
                    reward = reward,
                    name = name,
                    unknownFields = unknownFields,
                )
            }

            // The nested Reward is redacted too; id, format and name are kept.
            override fun redact(value: Placement): Placement = Placement(
                id = value.id,
                format = value.format,
                reward = value.reward?.let(Reward.ADAPTER::redact),
                name = value.name,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * Unparceling fails just as decode does when id or format is missing.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Placement> = AndroidMessage.newCreator(ADAPTER)
    }
}

/** The format of a placement. INTERSTITIAL and REWARDED are the video formats under their short names. */
enum class AdFormat(override val value: Int) : WireEnum {
    /**
     * Each constant's number is what travels on the wire. No constant has the number 0.
     */
    BANNER(1),
    VIDEO_INTERSTITIAL(2),
    VIDEO_REWARDED(3);

    companion object {
        /**
         * The same instance as VIDEO_INTERSTITIAL, not an extra entry, so == and when branches
         * treat the two alike, and entries still holds three constants.
         */
        @JvmField
        val INTERSTITIAL = VIDEO_INTERSTITIAL
        
        /**
         * The same instance as VIDEO_REWARDED.
         */
        @JvmField
        val REWARDED = VIDEO_REWARDED
        
        /**
         * EnumAdapter writes value as a varint. When reading, it calls fromValue, and a null
         * result makes it throw EnumConstantNotFoundException, the case Placement's decode
         * catches.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<AdFormat> = object : EnumAdapter<AdFormat>(AdFormat::class, Syntax.PROTO_2, null) {
            override fun fromValue(value: Int): AdFormat? = AdFormat.fromValue(value)
        }

        /**
         * Searches the three entries in order. It returns null for any number other than 1, 2 or
         * 3, such as 0 or 4.
         */
        @JvmStatic
        fun fromValue(value: Int): AdFormat? = entries.firstOrNull { it.value == value }
    }
}

/**
 * An experiment the user takes part in, and its group.
 */
class Experiment(
    @field:WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 0)
    val name: String? = null,
    @field:WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING", schemaIndex = 1)
    val group: String? = null,
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Experiment, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * name and group must both match, as must the unknown bytes.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Experiment &&
        unknownFields == other.unknownFields &&
        name == other.name &&
        group == other.group

    /**
     * Two nulls add 0 each, so an empty Experiment's hash comes from its unknown bytes alone.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + (name?.hashCode() ?: 0)
            result = result * 37 + (group?.hashCode() ?: 0)
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "Experiment{name=$name, group=$group}"

    companion object {
        /**
         * The type URL and proto path name Experiment's own schema, apart from Experiments.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Experiment> = object : ProtoAdapter<Experiment>(
            FieldEncoding.LENGTH_DELIMITED,
            Experiment::class,
            "type.googleapis.com/shared.experiment.v1.Experiment",
            Syntax.PROTO_2,
            null,
            "shared/experiment/v1/experiment.proto",
        ) {
            override fun encodedSize(value: Experiment): Int {
                var size = value.unknownFields.size
                // Both strings are optional; each costs nothing when it is null.
                size += ProtoAdapter.STRING.encodedSizeWithTag(1, value.name)
                size += ProtoAdapter.STRING.encodedSizeWithTag(2, value.group)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Experiment) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.name)
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.group)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Experiment {
                var name: String? = null
                var group: String? = null
                // Tags other than 1 and 2 are kept as unknown bytes.
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        1 -> name = ProtoAdapter.STRING.decode(reader)
                        2 -> group = ProtoAdapter.STRING.decode(reader)
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Absent fields stay null, and nothing fails.
                return Experiment(
                    name = name,
                    group = group,
                    unknownFields = unknownFields,
                )
            }

            // name and group stay; only the unknown bytes go.
            override fun redact(value: Experiment): Experiment = Experiment(
                name = value.name,
                group = value.group,
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A parceled Experiment comes back through its own ADAPTER.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Experiment> = AndroidMessage.newCreator(ADAPTER)
    }
}

/**
 * A list of Experiment messages, sent as repeated field 1. The list is empty when none are given.
 */
class Experiments(
    @field:WireField(tag = 1, adapter = "io.privonor.wave.Experiment#ADAPTER", label = WireField.Label.REPEATED, schemaIndex = 0)
    val experiments: List<Experiment> = emptyList(),
    unknownFields: ByteString = ByteString.EMPTY,
) : AndroidMessage<Experiments, Nothing>(ADAPTER, unknownFields) {
    @Deprecated(message = "Shouldn't be used in Kotlin", level = DeprecationLevel.HIDDEN)
    override fun newBuilder(): Nothing = throw AssertionError("Builders are deprecated and only available in a javaInterop build")

    /**
     * List equality depends on order: the same experiments in another order are not equal.
     */
    override fun equals(other: Any?): Boolean =
        other === this || other is Experiments &&
        unknownFields == other.unknownFields &&
        experiments == other.experiments

    /**
     * The list hash combines each Experiment's cached hash in order. An empty list still
     * contributes its own fixed hash.
     */
    override fun hashCode(): Int {
        var result = hashCode
        if (result == 0) {
            result = unknownFields.hashCode()
            result = result * 37 + experiments.hashCode()
            hashCode = result
        }
        return result
    }

    override fun toString(): String = "Experiments{experiments=$experiments}"

    companion object {
        /**
         * The type URL and proto path name the Experiments schema.
         */
        @JvmField
        val ADAPTER: ProtoAdapter<Experiments> = object : ProtoAdapter<Experiments>(
            FieldEncoding.LENGTH_DELIMITED,
            Experiments::class,
            "type.googleapis.com/shared.experiments.v1.Experiments",
            Syntax.PROTO_2,
            null,
            "shared/experiments/v1/experiments.proto",
        ) {
            override fun encodedSize(value: Experiments): Int {
                var size = value.unknownFields.size
                // asRepeated gives each element its own tag-1 record with its own length prefix,
                // since messages cannot be packed. Two experiments of 4 bytes each take (1 + 1 +
                // 4) * 2 = 12 bytes.
                size += Experiment.ADAPTER.asRepeated().encodedSizeWithTag(1, value.experiments)
                return size
            }

            override fun encode(writer: ProtoWriter, value: Experiments) {
                // Elements are written in list order, and an empty list writes nothing.
                Experiment.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.experiments)
                writer.writeBytes(value.unknownFields)
            }

            override fun decode(reader: ProtoReader): Experiments {
                // Collects elements as their tags arrive, so the order on the wire is kept.
                val experiments = mutableListOf<Experiment>()
                val unknownFields = reader.forEachTag { tag ->
                    when (tag) {
                        // Each tag-1 record adds one Experiment; none replaces another.
                        1 -> experiments.add(Experiment.ADAPTER.decode(reader))
                        else -> reader.readUnknownField(tag)
                    }
                }
                // Input with no tag 1 gives an empty list, not null.
                return Experiments(
                    experiments = experiments,
                    unknownFields = unknownFields,
                )
            }

            // Redacts each element, which drops every Experiment's unknown bytes, and keeps the
            // list order.
            override fun redact(value: Experiments): Experiments = Experiments(
                experiments = value.experiments.map(Experiment.ADAPTER::redact),
                unknownFields = ByteString.EMPTY,
            )
        }

        /**
         * A parceled Experiments carries every element inside the same encoded bytes.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Experiments> = AndroidMessage.newCreator(ADAPTER)
    }
}
